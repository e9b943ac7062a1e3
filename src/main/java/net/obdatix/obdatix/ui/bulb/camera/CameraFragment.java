/*
 * Lets the user pick a colour by pointing the camera. The play/pause button asks for the camera
 * permission, opens and sizes the camera on a background task, and adds a preview view that
 * reports sampled colours through OnColorSelectedListener. Each RGB sample tints the pointer
 * views, is sent to the host activity as an RGB command, and is saved for every bulb in
 * BulbStudioActivity's static list. isPreviewColor marks whether the preview is meant to run and
 * gates both colour callbacks. stop() cancels a pending open, releases the camera and removes the
 * preview. Pausing records the state in resumePreview so onResume can restart it, while hiding or
 * destroying the fragment stops it.
 */
package net.obdatix.obdatix.ui.bulb.camera;

import android.Manifest;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tbruyelle.rxpermissions2.Permission;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBLightOpenHelper;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.util.Cameras;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.RxPermissionsUtil;
import net.obdatix.obdatix.view.CameraColorPickerPreview;

public class CameraFragment extends BaseFragment implements CameraColorPickerPreview.OnColorSelectedListener, View.OnClickListener {
    private FrameLayout mPreviewContainer;
    private CameraAsyncTask mCameraAsyncTask;
    private CameraColorPickerPreview mCameraPreview;
    private Camera mCamera;
    private View mPointerRing, mPointerCycle;
    private AppCompatImageView camera_lock, camera_bg;
    private AppCompatTextView camera_color;
    /**
     * Set as soon as a start is requested, before the permission answer and before the camera
     * opens.
     */
    private boolean isPreviewColor = false;
    // Whether the preview was running when the fragment paused, so it can start again on resume.
    private boolean resumePreview = false;
    private OnFrag2ActInteraction actInteraction;
    private long LastCheckTime;
    /**
     * True from view inflation until onDestroy, so visibility changes arriving outside that span
     * don't reach stopPreviewer, which touches camera_lock.
     */
    private boolean isCreate = false;
    private DBLightOpenHelper dbLightOpenHelper;
    private SQLiteDatabase lightDatabase;
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreate = true;
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        mPreviewContainer = (FrameLayout) view.findViewById(R.id.camera_container);
        mPointerRing = view.findViewById(R.id.pointer_ring);
        mPointerCycle = view.findViewById(R.id.pointer_cycle);
        camera_lock = (AppCompatImageView) view.findViewById(R.id.camera_lock);
        camera_color = (AppCompatTextView) view.findViewById(R.id.camera_color);
        camera_bg = (AppCompatImageView) view.findViewById(R.id.camera_bg);
        // The helper opened here is closed in onDestroyView; a recreated view opens a new one.
        dbLightOpenHelper = new DBLightOpenHelper(getContext());
        lightDatabase = dbLightOpenHelper.getWritableDatabase();
        dbLightStateService = new DBLightStateService(getContext());
    }

    @Override
    public void bindListener(View view) {
        camera_lock.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The host activity must implement OnFrag2ActInteraction, or this cast throws
        // ClassCastException.
        actInteraction = (OnFrag2ActInteraction) mActivity;
        LastCheckTime = System.currentTimeMillis();
    }

    // stop the camera preview when the fragment is no longer visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isCreate)
            return;
        if (!isVisibleToUser) {
            if (isPreviewColor) {
                stopPreviewer();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("testCamera", "--CAMERA--onResume---");
        if (resumePreview) {
            // Cleared first so a later resume without a paused preview does not start the camera
            // again.
            resumePreview = false;
            startPreviewer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read before stopPreviewer, because stopPreviewer resets isPreviewColor to false.
        resumePreview = isPreviewColor;
        if (isPreviewColor) {
            stopPreviewer();
        }
    }

    private void startPreviewer() {
        // The pause icon and the flag change before the permission result; the refusal callbacks
        // are empty, so a denied permission leaves the button showing pause with no preview.
        camera_lock.setImageResource(R.drawable.ic_pause_circle_filled_white_48dp);
        isPreviewColor = true;

        RxPermissionsUtil.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, new RxPermissionsUtil.OnRequestPermissionListener() {
            @Override
            public void onShouldShowRequestPermissionRationale() {

            }

            @Override
            public void onPermissionsAgree(Permission permission) {
                // A new task for each start; stop() cancels whichever task was started last.
                mCameraAsyncTask = new CameraAsyncTask();
                mCameraAsyncTask.execute();
            }

            @Override
            public void onPermissionsFailCloseAsk() {

            }
        });

    }

    private void stopPreviewer() {
        camera_lock.setImageResource(R.drawable.ic_play_circle_filled_white_48dp);
        isPreviewColor = false;
        stop();
    }


    @Override
    public void onColorSelected(int newcolor) {
        // Samples that arrive while isPreviewColor is false are ignored.
        if (!isPreviewColor)
            return;
        mPointerRing.getBackground().setColorFilter(newcolor, PorterDuff.Mode.SRC_ATOP);
        // Masking drops the alpha byte and %06X pads to six digits, e.g. 0xFF0000FF becomes
        // "#0000FF".
        String rgb = String.format("#%06X", 0xFFFFFF & newcolor);
        camera_color.setText(rgb);
        LogUtil.d("ColorSelected", "------newColor：" + newcolor);
    }

    @Override
    public void onRGBSelected(int mR, int mG, int mB) {
        if (!isPreviewColor)
            return;
        // Color.rgb gives an opaque colour, e.g. (255, 0, 0) becomes 0xFFFF0000.
        int newcolor = Color.rgb(mR, mG, mB);
        mPointerRing.getBackground().setColorFilter(newcolor, PorterDuff.Mode.SRC_ATOP);
        mPointerCycle.getBackground().setColorFilter(newcolor, PorterDuff.Mode.SRC_ATOP);
        if (actInteraction != null && System.currentTimeMillis() - LastCheckTime > 200) {
            LastCheckTime = System.currentTimeMillis();
        }
        if (actInteraction != null) {
            // Sent on every sample; the loop below then writes one state row per bulb for each
            // sample, using BulbStudioActivity's static list rather than anything the host passes
            // in.
            actInteraction.onControlSendCmd(CMD.cmd_rgb(mR, mG, mB, 0, 0));
            //manage color
            if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                for (MyBulb myBulb : BulbStudioActivity.bulbList) {
                    // Stores the same command string that was just sent, keyed by the bulb's
                    // device id.
                    dbLightState = new DBLightState(myBulb.getDevice_id(), myBulb.getDevice_name(), CMD.cmd_rgb(mR, mG, mB,0,0));
                    dbLightStateService.update(dbLightState);
                }
            }
        }
        // Shows the channel values, replacing the hex text set by onColorSelected.
        camera_color.setText("R:" + mR + " G:" + mG + " B:" + mB);
        LogUtil.d("ColorSelected", "------onRGBSelected：R:" + mR + " G:" + mG + " B:" + mB);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_lock://(Pause/Play)

                // Toggles the preview; camera_bg covers the preview area while paused and is
                // hidden while running.
                if (isPreviewColor) {
                    //停止预览
                    stopPreviewer();
                    camera_bg.setVisibility(View.VISIBLE);
                } else {
                    camera_bg.setVisibility(View.GONE);
                    startPreviewer();
                }
                break;
        }
    }

    /**
     * Opens camera 0; any failure is caught and yields null, which makes the task skip all setup.
     */
    private static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    private class CameraAsyncTask extends AsyncTask<Void, Void, Camera> {
        /**
         * Built on the background thread and read in onPostExecute; it stays null when no camera
         * opened, and in that case it is never used.
         */
        protected FrameLayout.LayoutParams mPreviewParams;

        @Override
        protected Camera doInBackground(Void... params) {
            Camera c = getCameraInstance();
            if (c != null) {
                Camera.Parameters parameters = c.getParameters();
                // Sizes the preview from the container's current width and height, read from the
                // background thread.
                Camera.Size previewSize = Cameras.getBestPreviewSize(parameters.getSupportedPreviewSizes(),
                        mPreviewContainer.getWidth(), mPreviewContainer.getHeight(), true);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                c.setParameters(parameters);
                Cameras.setCameraDisplayOrientation(mActivity, c);
                // Uses the width and height pair returned here as the preview view's size, centred
                // in the container.
                int[] previewXY = Cameras.getProportionalDimension(previewSize,
                        mPreviewContainer.getWidth(), mPreviewContainer.getHeight(), true);
                mPreviewParams = new FrameLayout.LayoutParams(previewXY[0], previewXY[1]);
                mPreviewParams.gravity = Gravity.CENTER;
            }
            return c;
        }

        @Override
        protected void onPostExecute(Camera result) {
            super.onPostExecute(result);
            // A cancelled task delivers its camera to onCancelled instead, which releases it.
            if (isCancelled()) {
                return;
            }
            mCamera = result;
            if (mCamera != null) {
                mCameraPreview = new CameraColorPickerPreview(mActivity, mCamera,
                        mPreviewContainer.getWidth(), mPreviewContainer.getHeight());
                mCameraPreview.setOnColorSelectedListener(CameraFragment.this);
                // Index 0 places the preview first among the container's children, so it is drawn
                // beneath the others.
                mPreviewContainer.addView(mCameraPreview, 0, mPreviewParams);
            }
        }

        @Override
        protected void onCancelled(Camera result) {
            super.onCancelled(result);
            // Releases a camera that opened after stop() cancelled the task, so it is not left
            // held.
            if (result != null) {
                result.release();
            }
        }

    }

    private void stop() {
        // cancel(true) may interrupt a running open; it has no effect on a task that already
        // finished.
        if (mCameraAsyncTask != null) {
            mCameraAsyncTask.cancel(true);
        }

        if (mCamera != null) {
            // Call stopPreview() to stop updating the preview surface.
            mCamera.stopPreview();
            // The callback is cleared before release so no further frames are handed to the
            // preview view.
            mCamera.setPreviewCallback(null);

            // Release the camera for use by other applications.
            mCamera.release();

            // Nulled so a second stop(), such as onPause followed by onDestroy, does not release
            // the camera twice.
            mCamera = null;

        }

        // mCameraPreview is not nulled, so a repeated stop() calls removeView on a view that is no
        // longer a child, which removes nothing.
        if (mCameraPreview != null) {
            mPreviewContainer.removeView(mCameraPreview);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d("testCamera", "--CAMERA--onDestroyView---");
        if (dbLightOpenHelper != null) {
            dbLightOpenHelper.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("testCamera", "--CAMERA--onDestroy---");
        // Clearing the flags makes any later visibility call return early and keeps colour samples
        // from being handled.
        isCreate = false;
        isPreviewColor = false;
        stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("testCamera", "--CAMERA--onDetach---");
    }
}

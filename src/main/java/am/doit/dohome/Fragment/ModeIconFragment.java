/*
 * Shows a mode icon that spins one turn every 8 seconds while the fragment is visible, and opens
 * MusicActivity when the icon is tapped. onAttach keeps the host, onActivityCreated takes the
 * device from it and builds the animator, and HandleFragmentVisible starts or ends the spin. The
 * null checks there mean a visibility call before onActivityCreated does nothing.
 */
package am.doit.dohome.Fragment;

import am.doit.dohome.Activity.BaseFragmentActivity;
import am.doit.dohome.Device.BaseDevice;
import am.doit.dohome.R;
import am.doit.dohome.Service.Music.MusicActivity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ModeIconFragment extends BaseFragment implements View.OnClickListener {


    private BaseFragmentActivity activity;
    private BaseDevice device;
    private ObjectAnimator mAnimation;
    private ImageView mModeIcon;

    private Drawable mModeBg = null; //图标


    public ModeIconFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must extend BaseFragmentActivity, or this cast throws.
        activity = (BaseFragmentActivity) context;

    }

    @Override
    protected void HandleFragmentVisible(boolean on) {
        // The spin is started when the fragment becomes visible and ended when it is hidden.
        if(on){
            // The isStarted check keeps a repeated visible call from restarting the spin.
            if (mAnimation != null && !mAnimation.isStarted())
                mAnimation.start();
        } else {
            if (mAnimation != null)
                mAnimation.end();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_mode_icon, null);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        device = activity.getDevice();
        mModeIcon = (ImageView) mRootView.findViewById(R.id.iv_mode_icon);
        mModeIcon.setOnClickListener(this);

        // Rotates from 0 to 360 degrees over 8000 ms at constant speed and repeats forever; both
        // repeat-count calls set the same infinite value.
        mAnimation = ObjectAnimator.ofFloat(mModeIcon, "rotation", 0f, 360f);
        mAnimation.setDuration(8000);
        mAnimation.setRepeatCount(-1);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimation.setRepeatMode(ObjectAnimator.RESTART);

    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mode_icon: {
                Intent intent = new Intent();
                intent.setClass(activity, MusicActivity.class);
                Bundle bundle = new Bundle();
                // The device id travels under "devId" in a nested bundle stored as extra "bundle",
                // the same layout used by the mode grid.
                bundle.putString("devId", device.getDevice_id());
                intent.putExtra("bundle", bundle);
                activity.startActivity(intent);
                break;
            }
        }
    }

}

/*
 * Presents a grid of eight lighting modes for the host activity's device, remembers the chosen
 * mode per device in shared preferences, and spins the chosen mode's icon in a header panel. When
 * the fragment is shown, handlePreSend reads the power state (skipped for the OTP host), restores
 * the stored index, shows the icon and re-sends the command for modes above index 3. When it is
 * hidden, the spin ends and the index is saved. Tapping a cell updates mLastIndex, dims the old
 * cell and asks the host to run the mode's action. mLastIndex is shared by the binding, the click
 * handler and the save/restore steps, and -1 means no mode while the light is off.
 */
package am.doit.dohome.Fragment;

import am.doit.dohome.Activity.BaseFragmentActivity;
import am.doit.dohome.Activity.Ui4_DeviceControlActivity;
import am.doit.dohome.Activity.Ui4_OTPControlActivity;
import am.doit.dohome.Adapter.BaseViewHolder;
import am.doit.dohome.Adapter.MyBaseAdapter;
import am.doit.dohome.Bean.BaseItemBean;
import am.doit.dohome.Device.BaseDevice;
import am.doit.dohome.Global.Globals;
import am.doit.dohome.R;
import am.doit.dohome.Service.Music.MusicActivity;
import am.doit.dohome.Utilities.MySpUtil;
import am.doit.dohome.Utilities.ToastUtil;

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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ModeFragment4_old extends Fragment implements View.OnClickListener {

    private View rootView;
    private BaseFragmentActivity activity;
    private BaseDevice device;
    private RecyclerView mRecyclerView;
    private MyBaseAdapter<BaseItemBean> mAdapter;
    private ObjectAnimator mAnimation;
    private ImageView mModeIcon;

    private boolean isPowerOn = false;
    /**
     * Tracks whether the fl_mode_layout panel is hidden; it starts true, so the panel stays gone
     * until a mode is restored or picked.
     */
    private boolean IsModeHide = true;
    /**
     * Set in onAttach from the host's type; when true, handlePreSend skips the power check and
     * does not re-send the restored mode.
     */
    private boolean IsOtp = false;//默认为非OTP
    private Drawable mModeBg = null; //图标

    /**
     * Position in ID and ICON of the selected mode; it starts at 7 (the last mode) and is -1 while
     * the light is off. The adapter draws only this position fully opaque.
     */
    private int mLastIndex = 7;
    private static final float ALPHA_SELECT = 1;
    private static final float ALPHA_UN_SELECT = 0.5f;



    /**
     * ICON and ID are parallel by position: grid cell i shows ICON[i] and sends ID[i] to doAction,
     * so cell 4 sends 68.
     */
    public int ICON[] = {R.drawable.ui4_mode_mic, R.drawable.ui4_mode_music, R.drawable.ui4_mode_shake, R.drawable.ui4_mode_custom,
            R.drawable.ui4_mode_relaxa, R.drawable.ui4_mode_colorfu,
            R.drawable.ui4_mode_night,R.drawable.ui4_mode_read};

    public int ID[] = {64, 65, 66, 67,
            68, 69,
            70, 71};

    private int mTab_Icon[] = {R.drawable.ui4_tab_timer_selector, R.drawable.ui4_tab_delayer_selector, R.drawable.ui4_tab_timezone_selector};

    public void resetDevice(BaseDevice mDevice) {
        device = mDevice;
    }

    public void setPowerOn(boolean on) {
        this.isPowerOn = on;
    }

    public int getLastIndex() {
        return mLastIndex;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The host is notified on both hide and show, before either branch runs.
        activity.handleFragShow();
        if (hidden) {
            if (mAnimation != null)
                mAnimation.end();
            // Without a device id the preference key cannot be built, so nothing is saved.
            if (device == null || device.getDevice_id() == null)
                return;
            // Stored under the device id plus "__Key_Mode_Index" in the "StateOn" store and read
            // back in handlePreSend. A -1 saved while the light was off is out of range on
            // restore, so it becomes 7.
            MySpUtil.putInt(activity, "StateOn", device.getDevice_id() + "__Key_Mode_Index", mLastIndex);
        } else {
            handlePreSend();
        }
    }

    public ModeFragment4_old() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must extend BaseFragmentActivity, or this cast throws ClassCastException.
        activity = (BaseFragmentActivity) getActivity();
        device = activity.getDevice();
        IsOtp = activity instanceof Ui4_OTPControlActivity;
    }

    /**
     * Puts the title in the arguments bundle under "title".
     */
    public static ModeFragment4_old newInstance(String title) {
        ModeFragment4_old fragment = new ModeFragment4_old();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.ui4_fragment_mode_old, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Ends the endlessly repeating animator so it does not keep running after its view is
        // gone.
        if (mAnimation != null)
            mAnimation.end();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initView needs rootView from onCreateView and activity from onAttach.
        initView();
    }

    private void initView() {
        rootView.findViewById(R.id.for_test).setOnClickListener(this);
        rootView.findViewById(R.id.fl_mode_layout).setOnClickListener(this);
        rootView.findViewById(R.id.fl_mode_layout).setVisibility(IsModeHide ? View.GONE : View.VISIBLE);
        mModeIcon = (ImageView) rootView.findViewById(R.id.iv_mode_icon);
        // One full turn every 8000 ms at constant speed, restarting forever; setRepeatCount(-1)
        // and INFINITE give the same value.
        mAnimation = ObjectAnimator.ofFloat(mModeIcon, "rotation", 0f, 360f);
        mAnimation.setDuration(8000);
        mAnimation.setRepeatCount(-1);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimation.setRepeatMode(ObjectAnimator.RESTART);
        // The adapter is built before handlePreSend, so the notifyDataSetChanged calls there can
        // refresh the grid.
        initRecyclerView();
        handlePreSend();
    }


    /**
     * 开启该page，获取状态、匹配Mode并发送命令
     */
    private void handlePreSend() {

        // With no device, nothing is restored and the panel keeps its current visibility.
        if (device == null) {
            return;
        }

        if(!IsOtp){
            // A non-OTP host must be a Ui4_DeviceControlActivity for this cast to succeed.
            isPowerOn = ((Ui4_DeviceControlActivity)activity).isPowerOn();
            if (!isPowerOn) {
                if (Globals.DEBUG) {
                    ToastUtil.showToast(activity, "当前灯处于熄灭状态 ");
                }
                // An index of -1 matches no cell, so after the refresh every cell is drawn at half
                // alpha.
                mLastIndex = -1;
                IsModeHide = true;
                rootView.findViewById(R.id.fl_mode_layout).setVisibility(View.GONE);
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }

                return;
            }
        }
        // When nothing is stored, the default is ID.length - 1, which is 7.
        mLastIndex = MySpUtil.getInt(activity, "StateOn", device.getDevice_id() + "__Key_Mode_Index", ID.length - 1);
        // Clamps bad stored values; for example a stored -1 becomes 7.
        if (mLastIndex < 0 || mLastIndex >= ID.length) {
            mLastIndex = ID.length - 1;
        }

        IsModeHide = false;
        if (Globals.DEBUG) {
            ToastUtil.showToast(activity, "灯打开，同步模式命令 ");
        }
        rootView.findViewById(R.id.fl_mode_layout).setVisibility(View.VISIBLE);
        // Index 3 is the custom mode. Its icon comes from Globals.CUSTOM_ICON at the stored custom
        // index, or falls back to ICON[3] when none is stored (-1).
        if (mLastIndex == 3) {
            int customIndex = MySpUtil.getInt(activity, "StateOn", device.getDevice_id() + "__Custom_Mode_Index", -1);
            if (customIndex == -1) {
                mModeBg = activity.getResources().getDrawable(ICON[mLastIndex]);
            } else {
                mModeBg = activity.getResources().getDrawable(Globals.CUSTOM_ICON[customIndex]);
            }
        } else {
            mModeBg = activity.getResources().getDrawable(ICON[mLastIndex]);
        }

        mModeIcon.setImageDrawable(mModeBg);
        mAnimation.start();

        // Only indexes 4 to 7 (ids 68 to 71) are re-sent on show; a stored 5 calls doAction(69),
        // while 0 to 3 only refresh the icon.
        if(!IsOtp){
            if (mLastIndex > 3) {
                activity.doAction(ID[mLastIndex]);
            }
        }
        if(mAdapter !=null){
            mAdapter.notifyDataSetChanged();
        }
    }


    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_mode_list);
        // Four columns, so the eight modes form two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        List<BaseItemBean> mList = new ArrayList<>();
        // Items must follow the same order as ID and ICON, because selection compares the grid
        // position with mLastIndex.
        mList.add(BaseItemBean.builder(activity).setId(ID[0]).setKey(R.string.mic).setLogo(ICON[0]).build());
        mList.add(BaseItemBean.builder(activity).setId(ID[1]).setKey(R.string.music).setLogo(ICON[1]).build());
        mList.add(BaseItemBean.builder(activity).setId(ID[2]).setKey(R.string.shake).setLogo(ICON[2]).build());
        mList.add(BaseItemBean.builder(activity).setId(ID[3]).setKey(R.string.custom_mode).setLogo(ICON[3]).build());
        mList.add(BaseItemBean.builder(activity).setId(ID[4]).setKey(getString(R.string.mode_free)).setLogo(ICON[4]).build());
        mList.add(BaseItemBean.builder(activity).setId(ID[5]).setKey(getString(R.string.mode_corlorful)).setLogo(ICON[5]).build());
        mList.add(BaseItemBean.builder(activity).setId(ID[6]).setKey(getString(R.string.mode_night)).setLogo(ICON[6]).build());
        mList.add(BaseItemBean.builder(activity).setId(ID[7]).setKey(getString(R.string.mode_read)).setLogo(ICON[7]).build());

        mAdapter = new MyBaseAdapter<BaseItemBean>(R.layout.item_dev_mode, activity, mList, true) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean item, int pos) {
                holder.setImageView(R.id.item_dev_mode_image, item.Logo);
                holder.setTextView(R.id.item_dev_mode_text, item.Key);
                // Only the cell at mLastIndex is opaque; the others are drawn at half alpha.
                holder.setViewAlpha(R.id.item_dev_mode_root, (mLastIndex == pos) ? ALPHA_SELECT : ALPHA_UN_SELECT);
                holder.setClickListener(R.id.item_dev_mode_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dims the previous cell directly. Its holder is null when it is off
                        // screen, and a later rebind then draws it from mLastIndex anyway.
                        if(mLastIndex != -1){
                            BaseViewHolder lastHolder = (BaseViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mLastIndex);
                            if (lastHolder != null)
                                lastHolder.setViewAlpha(R.id.item_dev_mode_root, ALPHA_UN_SELECT);
                        }
                        // pos is the position captured when this cell was bound.
                        mLastIndex = pos;
                        if (IsModeHide) {
                            IsModeHide = false;
                            rootView.findViewById(R.id.fl_mode_layout).setVisibility(IsModeHide?View.GONE:View.VISIBLE);
                        }
                        mModeBg = item.Logo;
                        // The icon is replaced and the spin started only when doAction returns
                        // false; on true the panel keeps its previous icon.
                        if (!activity.doAction((Integer) item.Id)) {
                            mModeIcon.setImageDrawable(item.Logo);
                            mAnimation.start();
                        }
                        holder.setViewAlpha(R.id.item_dev_mode_root, ALPHA_SELECT);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the panel are consumed with no action.
            case R.id.fl_mode_layout: {
                break;
            }

            // Opens MusicActivity with the device id under "devId" inside a nested bundle stored
            // as extra "bundle".
            case R.id.for_test: {
                Intent intent = new Intent();
                intent.setClass(activity, MusicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("devId", device.getDevice_id());
                intent.putExtra("bundle", bundle);
                activity.startActivity(intent);
                break;
            }
        }
    }

}

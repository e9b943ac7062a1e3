/*
 * Watches the accelerometer and, on a strong shake while the page flag is set, plays a short shake
 * effect and sends a random RGB color to the bulbs. A worker thread posts START_SHAKE, sleeps one
 * second, posts END_SHAKE, then sends the color command through the hosting activity and writes
 * the same command into the saved state of each bulb in the activity's static list. MyHandler runs
 * the vibration, sound and split-panel animation on the thread that created it. isShake is set
 * when a shake is detected and cleared only by END_SHAKE, so one shake burst gives one color
 * change.
 */
package net.obdatix.obdatix.ui.bulb.shake;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Random;

import net.obdatix.obdatix.HiBulbConstans;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBLightOpenHelper;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.util.LogUtil;

public class ShakeFragment extends BaseFragment implements SensorEventListener {
    private static final String TAG = "ShakeFragment";

    private LinearLayout mTopLayout;
    private LinearLayout mBottomLayout;
    private ImageView mTopLine;
    private ImageView mBottomLine;

    /**
     * Created in initData on the thread that builds the fragment; the worker thread posts messages
     * to it rather than touching views itself.
     */
    private MyHandler mHandler;
    /**
     * Sound ID returned by SoundPool.load; START_SHAKE plays it.
     */
    private int mWeiChatAudio;
    private Vibrator mVibrator;

    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;

    private SoundPool mSoundPool;

    private static final int START_SHAKE = 1;
    private static final int AGAIN_SHAKE = 2;
    private static final int END_SHAKE = 3;

    /**
     * Page visibility is actually read from the static HiBulbConstans.isVisiable, which
     * setUserVisibleHint writes.
     */
    private boolean isVisibleToUser = false; //fragment是否可见
    /**
     * Guards against overlapping shakes; set in onSensorChanged and cleared in the END_SHAKE
     * branch, both on the main thread.
     */
    private boolean isShake = false; //手机是否摇动
    /**
     * Reused by the worker thread to build one state record per bulb before each update call.
     */
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;


    private OnFrag2ActInteraction actInteraction;
    private DBLightOpenHelper dbLightOpenHelper;
    private SQLiteDatabase lightDatabase;


    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shake, container, false);
    }

    @Override
    public void bindListener(View view) {

    }

    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        mTopLayout = view.findViewById(R.id.main_linear_top);
        mBottomLayout = view.findViewById(R.id.main_linear_bottom);
        mTopLine = view.findViewById(R.id.main_shake_top_line);
        mBottomLine = view.findViewById(R.id.main_shake_bottom_line);

        dbLightOpenHelper = new DBLightOpenHelper(mActivity);
        dbLightStateService = new DBLightStateService(mActivity);

        mTopLine.setVisibility(View.GONE);
        mBottomLine.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

        // Throws ClassCastException if the host activity does not implement OnFrag2ActInteraction.
        actInteraction = (OnFrag2ActInteraction) mActivity;
        //--不能横屏显示--
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mHandler = new MyHandler(mActivity);
        // Allows one stream at a time, so a new play replaces any sound still playing.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        mWeiChatAudio = mSoundPool.load(getActivity(), R.raw.weichat_audio, 1);
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onStart() {
        super.onStart();
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (mAccelerometerSensor != null) {
                // Registered on every onStart and onResume and removed in onPause, so readings
                // arrive only while the fragment is in the foreground.
                mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are ignored unless this page has been reported visible, so shaking on another
        // page sends nothing.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && HiBulbConstans.isVisiable) {
            float[] values = event.values;
            float X = values[0];
            float Y = values[1];
            float Z = values[2];
            // Android reports acceleration in m/s² including gravity, so a phone at rest shows
            // about 9.8 on one axis; 17 on any axis needs a sharp movement.
            if ((Math.abs(X) > 17 || Math.abs(Y) > 17 || Math.abs(Z) > 17) && !isShake) { //---isShake 判断执行频率
                isShake = true;
                //----dataChangeProcess--- start ----
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // Expands the panels at once; END_SHAKE one second later collapses
                            // them and re-arms detection.
                            mHandler.obtainMessage(START_SHAKE).sendToTarget();
                            Thread.sleep(1000);
                            mHandler.obtainMessage(END_SHAKE).sendToTarget();
                        } catch (
                                InterruptedException e) {
                            e.printStackTrace();
                        }
                        Random random = new Random();
                        // nextInt(255) yields 0..254, so each channel is 1..255 and is never 0; a
                        // draw of 0 becomes 1, and 254 becomes 255.
                        int r = random.nextInt(255) + 1;
                        int g = random.nextInt(255) + 1;
                        int b = random.nextInt(255) + 1;
                        if (actInteraction != null) {
                            // The last two arguments of cmd_rgb are always 0 here; the same
                            // command object is rebuilt below for the stored state.
                            actInteraction.onControlSendCmd(CMD.cmd_rgb(r, g, b, 0, 0));

                            //---更新设备列表bulbList rgb状态--start ----
                            if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                                for (MyBulb myBulb : BulbStudioActivity.bulbList) {
                                    // The stored state is keyed by device id and name, and every
                                    // bulb in the list gets the same color command.
                                    dbLightState = new DBLightState(myBulb.getDevice_id(), myBulb.getDevice_name(), CMD.cmd_rgb(r, g, b, 0, 0));
                                    dbLightStateService.update(dbLightState);
                                }
                            }
                            //---------更新状态store database-----end ----
                        }

                        LogUtil.d(TAG, r + "  " + g + "  " + b);
                    }
                }.start();
                //----dataChangeProcess--- over ---
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Written to a static flag so onSensorChanged can check visibility without a reference to
        // this fragment.
        HiBulbConstans.isVisiable = isVisibleToUser;
    }

    private class MyHandler extends Handler {

        public MyHandler(Context context){
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case START_SHAKE: //---动画启动事件----
                    // Vibrates for 300 ms.
                    mVibrator.vibrate(300);
                    // Full left and right volume, priority 0, no loop, normal rate.
                    mSoundPool.play(mWeiChatAudio, 1,1,0,0,1);
                    // The lines are shown before the panels part so they appear in the gap the
                    // animation opens.
                    mTopLine.setVisibility(View.VISIBLE);
                    mBottomLine.setVisibility(View.VISIBLE);
                    startAnimation(false);
                    break;
                case AGAIN_SHAKE:
                    mVibrator.vibrate(300);
                    break;
                case END_SHAKE:
                    // Re-arms shake detection before the closing animation, once the one-second
                    // sleep in the worker has passed.
                    isShake = false;
                    startAnimation(true);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * @param isAgain： is true : 收回动画，结束后隐藏线条,false：展开动画
     */
    private void startAnimation(boolean isAgain) {
        // Y offsets are fractions of each panel's own height, because RELATIVE_TO_SELF is used.
        float fromYTop;//动画开始点
        float toYTop; //动画结束点的位置
        float fromYBottom; //动画开始点
        float toYBottom; //动画结束点的位置

        if (isAgain) { //设置动画的起始点坐标
            // Closing moves the top panel back from half its height above (-0.5) and the bottom
            // panel from half below (0.5) to their resting place (0).
            fromYTop = -0.5f;
            toYTop = 0.0f;
            fromYBottom = 0.5f;
            toYBottom = 0.0f;
        } else {
            // Opening moves the top panel up by half its height and the bottom panel down by half,
            // which reveals the lines between them.
            fromYTop = 0f;
            fromYBottom = 0f;
            toYTop = -0.5f;
            toYBottom = 0.5f;
        }

        Animation mAnimationTop = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,//Type 动画类型
                0f,//开始点 fromX 的位置
                TranslateAnimation.RELATIVE_TO_SELF,//结束点 toX 的类型
                0f,//结束点 toX 的坐标
                TranslateAnimation.RELATIVE_TO_SELF,//开始点 fromY 的类型
                fromYTop,//开始点 fromY 的坐标
                TranslateAnimation.RELATIVE_TO_SELF,//结束点 toY 的类型
                toYTop);//结束点 toY 的坐标
        mAnimationTop.setDuration(200);
        // Keeps each panel at its end offset after the animation; without it the open panels would
        // snap back before END_SHAKE.
        mAnimationTop.setFillAfter(true);

        Animation mAnimationBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,//Type 动画类型
                0f,//开始点 fromX 的位置
                TranslateAnimation.RELATIVE_TO_SELF,//结束点 toX 的类型
                0f,//结束点 toX 的坐标
                TranslateAnimation.RELATIVE_TO_SELF,//开始点 fromY 的类型
                fromYBottom,//开始点 fromY 的坐标
                TranslateAnimation.RELATIVE_TO_SELF,//结束点 toY 的类型
                toYBottom);//结束点 toY 的坐标
        mAnimationBottom.setDuration(200);
        mAnimationBottom.setFillAfter(true);
        //动画结束后,线条消失
        if (isAgain) {
            // Only the bottom animation gets a listener; both run for 200 ms, so its end also
            // marks the end of the top one.
            mAnimationBottom.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTopLine.setVisibility(View.GONE);
                    mBottomLine.setVisibility(View.GONE);
                }
            });
        }
        //播放动画
        mTopLayout.startAnimation(mAnimationTop);
        mBottomLayout.startAnimation(mAnimationBottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSensorManager != null && mAccelerometerSensor != null) {
            // Registers again in case onPause removed the listener; a listener already registered
            // for this sensor is not added twice.
            mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        if (mSensorManager != null) {
            // Stops readings while the fragment is paused, so shakes in the background send no
            // colors.
            mSensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (mSoundPool != null) {
            // Frees the loaded sound; mSoundPool must not be used after this.
            mSoundPool.release();
        }
    }
}

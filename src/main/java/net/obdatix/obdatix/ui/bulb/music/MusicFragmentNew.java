/*
 * Drives the bulb music screen. It keeps a play queue of local tracks loaded from DBManager, then
 * starts and binds BulbMusicService. It forwards play, pause, next, previous and seek actions to
 * the service binder, and mirrors the result in the title, time labels, seek bar and a rotating
 * cover animation. Once bound, the service calls back with visualizer levels. BulbColorUtil turns
 * each level into an RGB colour, which is sent to the host activity and saved per bulb while
 * playing. Click handlers and service callbacks share queue, queueIndex, isPlay and state, and a
 * Timer refreshes progress every 50 ms on the UI thread.
 */
package net.obdatix.obdatix.ui.bulb.music;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.Permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBLightOpenHelper;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.mediaplay.BulbMediaPlayer;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.LocalTrack;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.service.BulbMusicService;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.util.BulbColorUtil;
import net.obdatix.obdatix.util.DialogManager;
import net.obdatix.obdatix.util.LocalMusic;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.RxPermissionsUtil;

/**
 * 音乐 fragment
 */
public class MusicFragmentNew extends BaseFragment implements View.OnClickListener,
        BulbMusicService.OnMusicVisualizerCallBack,SeekBar.OnSeekBarChangeListener{

    private TextView musicname;
    private ImageView playpause;
    private ImageView next;
    private ImageView previous;
    private ObjectAnimator mAnimation;

    private AppCompatSeekBar mSeekBar;
    private TextView musicTitle,musicLong,timeCur;

    /**
     * Every track LocalMusic finds on the device; filled only after storage permission is granted,
     * and used as the choice list in showMusicList.
     */
    private List<LocalTrack> localTracks;
    /**
     * Tracks picked for playback, persisted through DBManager; the whole list is passed to the
     * binder with each call, so its order defines the indices used below.
     */
    private List<LocalTrack> queue = new ArrayList<>();
    /**
     * Must stay within 0..queue.size()-1 whenever queue is non-empty, which next and previous keep
     * by wrapping.
     */
    private int queueIndex = 0;   //当前index 播放歌曲

    /**
     * Last brightness supplied by the visualizer callback; here it is only written to the log.
     */
    private double brightness = 1.0;
    /**
     * Colour state stepped by rgb(); each channel is clamped to 0..255.
     */
    private int r = 0,g = 0,b = 0;
    /**
     * Direction per channel for rgb(): 1 rising, -1 falling, 0 idle; only the first non-zero one
     * in r, g, b order moves on a call.
     */
    private int r_plus = 1,g_plus = 1,b_plus = 1;

    private DBLightOpenHelper dbLightOpenHelper;
    private SQLiteDatabase lightDatabase;
    /**
     * Reused for each bulb when colorfulGradualChange records the colour sent.
     */
    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;

    private OnFrag2ActInteraction actInteraction;

    /**
     * Null until the service connection completes and again after onDestroy; every service call
     * checks it, so actions taken before binding only change the UI.
     */
    private BulbMusicService.BulbMusicBinder bulbMusicBinder;
    private BulbConnection bulbMusicConnection;
    /**
     * Starts as a local instance so seekTo has a target; onMusicPrepared replaces it with the
     * player the service prepared, whose position the timer then reads.
     */
    private BulbMediaPlayer bulbMediaPlayer;
    private Timer timer;
    private AppCompatImageView musicImage;
    private DBManager dbManager;

    /**
     * STOP means the animation must be started from zero, PAUSE that it can be resumed where it
     * halted.
     */
    public static final int STATE_PLAYING = 1; //播放状态
    public static final int STATE_PAUSE = 2; //暂停状态
    public static final int STATE_STOP = 3; //停止状态

    /**
     * Set to STATE_STOP in initHolder, so the first play starts the animation rather than resuming
     * it.
     */
    public int state = STATE_PAUSE;

    /**
     * Decides whether a play/pause click is treated as pause, and whether visualizer colours are
     * sent to the bulbs.
     */
    private boolean isPlay =false;

    /**
     * setUserVisibleHint can arrive before the view is inflated; this flag, cleared in onDestroy,
     * keeps it from touching null widgets.
     */
    private boolean isCreate = false;

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreate = true;
        return inflater.inflate(R.layout.fragment_music, container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @SuppressLint("ObjectAnimatorBinding")
    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        musicname = (TextView) view.findViewById(R.id.musicname);
        playpause = (ImageView) view.findViewById(R.id.playpause);
        musicImage = (AppCompatImageView) view.findViewById(R.id.music_bg);
        next = (ImageView) view.findViewById(R.id.next);
        previous = (ImageView) view.findViewById(R.id.previous);
        musicLong = (TextView) view.findViewById(R.id.music_long_text);
        musicTitle = (TextView) view.findViewById(R.id.music_name);
        timeCur = (TextView) view.findViewById(R.id.music_cur_text);
        mSeekBar = (AppCompatSeekBar) view.findViewById(R.id.music_seekBar);

        state = STATE_STOP;
        // Rotates the cover 0 to 360 degrees in 10 s with linear timing and endless RESTART
        // repeats, so the spin keeps a constant speed across the seam.
        mAnimation = ObjectAnimator.ofFloat(musicImage, "rotation", 0, 360);
        mAnimation.setDuration(10000);
        mAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(ValueAnimator.RESTART);

        bulbMediaPlayer = new BulbMediaPlayer();
        // Helpers for the per-bulb light state table written in colorfulGradualChange.
        dbLightOpenHelper = new DBLightOpenHelper(getContext());
        dbLightStateService = new DBLightStateService(getContext());
    }

    @Override
    public void bindListener(View view) {
        musicname.setOnClickListener(this);
        playpause.setOnClickListener(this);
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void initData() {
        // The host activity must implement OnFrag2ActInteraction, or this cast throws
        // ClassCastException.
        actInteraction = (OnFrag2ActInteraction) mActivity;
        dbManager = DBManager.getInstance(mActivity);
        // A null result becomes an empty list so later size checks and queue.clear() work.
        queue = dbManager.queryMusicList();
        if (queue == null){
            queue = new ArrayList<>();
        }

        // A saved queue is shown with a play icon but not started; the user must press play.
        if (queue.size() > 0){
            musicname.setText(queue.get(0).getTitle());
            musicTitle.setText(queue.get(queueIndex).getTitle());
            timeCur.setText("00:00");
            // Duration is in milliseconds: 215000 % 3600000 / 60000 = 3 minutes and 215000 % 60000
            // / 1000 = 35 seconds, shown as 03:35. Hours are dropped, so 3700000 ms shows 01:40.
            int minute = (int) (queue.get(queueIndex).getDuration() % (1000 * 60 * 60)/(1000 * 60));//分钟数
            int second = (int) (queue.get(queueIndex).getDuration() % (1000 * 60) / 1000);//秒数
            String timeShow = unitFormat(minute)+":"+unitFormat(second);
            musicLong.setText(timeShow);
            playpause.setImageResource(R.drawable.ic_play_circle_filled_white_48dp);
            playpause.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.VISIBLE);

            queueIndex = 0;
        }

        // Starts the service even with an empty queue; the connection then registers this fragment
        // for callbacks.
        bindStartMusicService();
    }

    /**
     * Touches views, so it is posted to the UI thread by the timer; the seek bar max was set to
     * the track length in onMusicPrepared, so the raw millisecond position fits it.
     */
    Runnable updateUI = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            int minute = bulbMediaPlayer.getCurrentPosition() % ( 1000 * 60 * 60) /( 1000 * 60);//分钟数
            int second = bulbMediaPlayer.getCurrentPosition() % (1000 * 60) / 1000;//秒数
            String timeShow = unitFormat(minute)+":"+unitFormat(second);
            timeCur.setText(timeShow);
            mSeekBar.setProgress(bulbMediaPlayer.getCurrentPosition());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("testGzj","-MUSIC--onResume---");
    }

    private void bindStartMusicService(){
        // startService before bindService keeps the service alive independently of the binding;
        // onDestroy stops it explicitly.
        if (bulbMusicBinder == null){
            Intent musicIntent = new Intent(getActivity(), BulbMusicService.class);
            bulbMusicConnection = new BulbConnection();
            mActivity.startService(musicIntent);
            mActivity.bindService(musicIntent, bulbMusicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Receives the binder asynchronously; only after onServiceConnected does the service know
     * where to send visualizer, preparation and completion callbacks.
     */
    private class BulbConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only if the service's onBind returns a BulbMusicBinder.
            bulbMusicBinder = (BulbMusicService.BulbMusicBinder) service;
            //注册方法
            bulbMusicBinder.setOnMusicVisualizerCallBack(MusicFragmentNew.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    }

    /**
     * 显示波形回调
     * @param visualizer
     */
    @Override
    public void onMusicVisualizerCallBack(final int visualizer,double brightness) {
        // The level is turned into a colour and sent by colorfulGradualChange.
        this.brightness = brightness;
        colorfulGradualChange(visualizer);
    }

    /**
     *  音乐初始化完毕回调
     * @param bulbMediaPlayer
     */
    @Override
    public void onMusicPrepared(BulbMediaPlayer bulbMediaPlayer) {
        // Playback may begin while the controls are hidden, so they are revealed here.
        if(playpause.getVisibility() == View.GONE){
            playpause.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.VISIBLE);
        }

        // Duration and title are read from queue, not the player, so they rely on queueIndex
        // already pointing at the track the service prepared.
        if(queue != null && queue.size() >0){

            int minute = (int) (queue.get(queueIndex).getDuration() % (1000 * 60 * 60)/(1000 * 60));//分钟数
            int second = (int) (queue.get(queueIndex).getDuration() % (1000 * 60) / 1000);//秒数
            String timeShow = unitFormat(minute)+":"+unitFormat(second);
            musicLong.setText(timeShow);
            musicTitle.setText(queue.get(queueIndex).getTitle());
            // Seek bar range equals the track length in ms, so updateUI can set progress straight
            // from the player position.
            mSeekBar.setMax((int)queue.get(queueIndex).getDuration());

        }

        // Preparation means playback has begun, so the icon switches to pause and isPlay to true.
        playpause.setImageResource(R.drawable.ic_pause_circle_filled_white_48dp);
        isPlay = true;
        // From here seeks and progress reads use the player the service prepared.
        this.bulbMediaPlayer = bulbMediaPlayer;

    }

    @Override
    public void onMusicCompletion(int position) {
        /**
         * 歌曲播放完毕，发送来下一首歌曲的下标
         */
        setMusicPlayPauseState(position);
        // The labels were refreshed for the index the service sent; storing it makes later
        // play/pause, next and previous continue from that track.
        queueIndex = position;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("testGzj","-MUSIC--setUserVisibleHint---"+isVisibleToUser);
        // When the page is hidden after the view exists and audio is playing, sends the same
        // toggle a play/pause click sends and resets icon and animation.
        if (!isVisibleToUser && isCreate){
            if (isPlay){
                if (bulbMusicBinder != null){
                    bulbMusicBinder.pauseOrPlayer(queue, queueIndex);
                }
                if(queue != null && queue.size() >0){
                    musicname.setText(queue.get(queueIndex).getTitle());

                    int minute = (int) (queue.get(queueIndex).getDuration() % (1000 * 60 * 60)/(1000 * 60));//分钟数
                    int second = (int) (queue.get(queueIndex).getDuration() % (1000 * 60) / 1000);//秒数
                    String timeShow = unitFormat(minute)+":"+unitFormat(second);
                    musicLong.setText(timeShow);
                    musicTitle.setText(queue.get(queueIndex).getTitle());
                }
                isPlay = false;
                playpause.setImageResource(R.drawable.ic_play_circle_filled_white_white_48dp);
                if (state == STATE_PLAYING) {
                    mAnimation.pause();
                    // STOP rather than PAUSE, so the next play restarts the spin from zero.
                    state = STATE_STOP;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.musicname:
                // The list opens only when the granted permission reported is
                // READ_EXTERNAL_STORAGE, so a RECORD_AUDIO grant alone does nothing here.
                RxPermissionsUtil.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, new RxPermissionsUtil.OnRequestPermissionListener() {
                    @Override
                    public void onPermissionsAgree(Permission p) {
                        if (p.name.equals(Manifest.permission.READ_EXTERNAL_STORAGE) ){
                            LocalMusic localMusic =new LocalMusic(mActivity);
                            localTracks= localMusic.getLocalSongs();
                            showMusicList();
                        }

                    }

                    @Override
                    public void onShouldShowRequestPermissionRationale() {
                        // Closes the screen when the user declined and the system would show a
                        // rationale.
                        mActivity.finish();
                    }

                    @Override
                    public void onPermissionsFailCloseAsk() {
                        //没有访问权限，权限被关闭
                        showTip();
                    }
                });
                break;
            case R.id.playpause:
                if (bulbMusicBinder != null){
                    // The binder toggles playback itself; the branch below only mirrors that in
                    // the UI by isPlay, so the two must stay in step. With an empty queue the
                    // toggle is still sent, but nothing else changes.
                    bulbMusicBinder.pauseOrPlayer(queue, queueIndex);
                }
                if(queue != null && queue.size() >0){
                    musicname.setText(queue.get(queueIndex).getTitle());

                    if (isPlay) {
                        // Pausing cancels the progress timer so labels stop updating; it is
                        // recreated on the next play.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        //暂停状态
                        isPlay = false;
                        playpause.setImageResource(R.drawable.ic_play_circle_filled_white_white_48dp);
                        state = STATE_PAUSE;
                        mAnimation.pause();
                    } else {
                        playpause.setImageResource(R.drawable.ic_pause_circle_filled_white_48dp);
                        isPlay = true;
                        // STOP restarts the spin from 0 degrees, PAUSE continues from the held
                        // angle.
                        if (state == STATE_STOP) {
                            //重新播放
                            mAnimation.start();
                            state = STATE_PLAYING;
                        } else if(state == STATE_PAUSE){
                            //继续播放
                            mAnimation.resume();
                            state = STATE_PLAYING;
                        }

                        if (timer == null){
                            setTimer();
                        }
                    }
                }


                break;
            case R.id.next:
                if(queue != null && queue.size() >0){
                    // Wraps past the end: with 3 tracks, index 2 becomes 3, which is greater than
                    // 2, so it returns to 0.
                    queueIndex = queueIndex + 1;
                    if (queueIndex > queue.size()-1){
                        queueIndex = 0;
                    }

                    // The timer starts only when the service is bound and can play the new index.
                    if (bulbMusicBinder != null) {
                        bulbMusicBinder.playMusicByPos(queue, queueIndex);
                        if (timer == null) {
                            setTimer();
                        }
                    }
                    // Skipping leaves the animation running; one already spinning is not
                    // restarted.
                    if (state == STATE_STOP || state == STATE_PAUSE) {
                        //下一曲开启播放动画
                        mAnimation.start();
                        state = STATE_PLAYING;
                    }
                    // Also sets the play icon; the pause icon returns only when onMusicPrepared
                    // runs.
                    setMusicPlayPauseState(queueIndex);
                }

                break;
            case R.id.previous:
                if(queue != null && queue.size() >0){
                    // Wraps before the start: index 0 becomes -1, so with 3 tracks it jumps to 2.
                    queueIndex = queueIndex  - 1;
                    if (queueIndex < 0){
                        queueIndex = queue.size() - 1;
                    }
                    if (bulbMusicBinder != null) {
                        bulbMusicBinder.playMusicByPos(queue, queueIndex);
                        if (timer == null) {
                            setTimer();
                        }
                    }
                    if (state == STATE_STOP || state == STATE_PAUSE) {
                        //上一曲开启播放动画
                        mAnimation.start();
                        state = STATE_PLAYING;
                    }
                    setMusicPlayPauseState(queueIndex);
                }

                break;
        }
    }

    /**
     * Shows title and mm:ss duration of the track at the given index, which shadows the field;
     * reveals hidden controls and sets the play icon. With an empty queue only controls and icon
     * change.
     */
    private void setMusicPlayPauseState(int queueIndex){
        if(queue != null && queue.size() >0){
            musicname.setText(queue.get(queueIndex).getTitle());

            int minute = (int) (queue.get(queueIndex).getDuration() % (1000 * 60 * 60)/(1000 * 60));//分钟数
            int second = (int) (queue.get(queueIndex).getDuration() % (1000 * 60) / 1000);//秒数
            String timeShow = unitFormat(minute)+":"+unitFormat(second);
            musicLong.setText(timeShow);
            musicTitle.setText(queue.get(queueIndex).getTitle());
        }
        if(playpause.getVisibility() == View.GONE){
            playpause.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.VISIBLE);
        }

        playpause.setImageResource(R.drawable.ic_play_circle_filled_white_48dp);
    }

    /**
     * Pads 0..9 with a leading zero: 7 gives "07", 12 gives "12"; negatives print as is, so -3
     * gives "-3".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * Needs localTracks loaded first. Ticks tracks whose music_id already appears in queue; on
     * confirm the queue is rebuilt from the ticks, saved, given to the service and played from
     * index 0, while an empty choice stops playback and shows the placeholder title.
     */
    public void showMusicList(){
        final String[] items = new String[localTracks.size()];
        final boolean[] selected = new boolean[localTracks.size()];
        for(int i=0;i<localTracks.size();i++){
            items[i] = localTracks.get(i).getTitle();
            selected[i] = false;
            if (queue!=null && queue.size() > 0){
                for(LocalTrack entryQueue : queue){
                    if (entryQueue.getMusic_id() == localTracks.get(i).getMusic_id()){
                        selected[i] = true;
                    }
                }
            }
        }

        DialogManager.showMultiChoiceItemDialog(mActivity, R.string.choosemusic, "",
                items, selected, new DialogManager.IDialogMultiChoiceListener() {
                    @Override
                    public void onPositiveClickListener() {
                        // Clearing first drops unticked tracks; the new order follows localTracks,
                        // not the old queue.
                        queue.clear();
                        for (int i=0;i<selected.length;i++){
                            if (selected[i]){
                                queue.add(localTracks.get(i));
                            }
                        }
                        queueIndex = 0;
                        // Saved before playing so the next initData restores this selection.
                        dbManager.updateMusicList(queue);
                        if (bulbMusicBinder != null){
                            // The service gets the new list before play(0), since play takes only
                            // an index.
                            bulbMusicBinder.initMusics(queue);
                            if (queue.size() > 0){
                                if (timer == null){
                                    setTimer();
                                }
                                bulbMusicBinder.play(queueIndex);
                                mAnimation.start();
                            }
                        }
                        // Runs even for an empty queue, where it only shows controls and icon; the
                        // branch below then sets the placeholder text.
                        setMusicPlayPauseState(queueIndex);
                        if (queue.size() == 0){
                            if (bulbMusicBinder != null) {
                                bulbMusicBinder.stop();
                                mAnimation.end();//动画停留在起始位置
                            }
                            musicname.setText(getString(R.string.selectmusic));
                            musicTitle.setText(getString(R.string.selectmusic));
                        }
                    }
                });

    }

    /**
     * BulbColorUtil turns the level into its static r, g, b. Only while isPlay is true and a host
     * is attached is that colour sent as an RGB command, and the same command is recorded for
     * every bulb in BulbStudioActivity.bulbList, so stored state matches what was sent.
     */
    public void colorfulGradualChange(int visualizer) {
        BulbColorUtil.colorfulGradualChangeByVisualizer(visualizer);

        if(isPlay){
            if (actInteraction != null){
                actInteraction.onControlSendCmd(CMD.cmd_rgb(BulbColorUtil.r, BulbColorUtil.g, BulbColorUtil.b,
                        0, 0));

                if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                    for (MyBulb bulb : BulbStudioActivity.bulbList) {
                        dbLightState = new DBLightState(bulb.getDevice_id(),bulb.getDevice_name(),
                                CMD.cmd_rgb(BulbColorUtil.r,BulbColorUtil.g,BulbColorUtil.b,0,0));
                        dbLightStateService.update(dbLightState);
                    }
                }
            }
        }

        // The r, g, b logged next are this fragment's fields, not the BulbColorUtil values sent
        // above.
        LogUtil.d("visualizer","---visualizer"+visualizer+"---srcVisualizer:"+visualizer*10);
        LogUtil.d("rgb","--r:"+r+"  --g:"+g+"  --b:"+b+"  --brightness:"+brightness);
    }

    //循环颜色变化
    private void rgb(int plus){
        // A clamped rising channel makes the next one fall, a clamped falling channel makes the
        // next one rise, cycling r, g, b, r. From 0,0,0 with every direction 1, r moves first
        // because it is checked first.
        if (r_plus != 0) {
            if (r_plus == 1) {
                // 从0-255 渐变
                r = r + plus;
                // With plus 100 from 0: 100, 200, then 300 clamps to 255 and hands over to g.
                // Since g is still 0 when told to fall, its first step clamps at once and passes
                // on to b.
                if (r > 255) {
                    r = 255;
                    r_plus = 0;
                    g_plus = -1;//下次循环需要渐变的 颜色
                }
            } else {
                // 从255-0 渐变
                r = r - plus;
                if (r < 0) {
                    r = 0;
                    r_plus = 0;
                    g_plus = 1;
                }
            }
        } else if (g_plus != 0) {
            if (g_plus == 1) {
                // 从0-255 渐变
                g = g + plus;
                if (g > 255) {
                    g = 255;
                    g_plus = 0;
                    b_plus = -1;
                }
            } else {
                // 从255-0 渐变
                g = g - plus;
                if (g < 0) {
                    g = 0;
                    g_plus = 0;
                    b_plus = 1;
                }
            }
        } else if (b_plus != 0) {
            if (b_plus == 1) {
                b = b + plus;
                if (b > 255) {
                    b = 255;
                    b_plus = 0;
                    r_plus = -1;
                }
            } else {
                b = b - plus;
                if (b < 0) {
                    b = 0;
                    b_plus = 0;
                    r_plus = 1;
                }
            }
        }
    }

    //拖动改变进度时
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by the 50 ms timer also fires this callback; without the check every tick
        // would issue a seek.
        if (fromUser){
            //只有用户操作会相应
            bulbMediaPlayer.seekTo(progress);
        }
    }

    //提示框
    private void showTip(){
        // Not cancelable, so the only way out is the button, which closes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("DoHome");
        builder.setMessage(R.string.permission_tip);

        builder.setPositiveButton(R.string.know_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //结束当前界面
                mActivity.finish();
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);//点击对话框以外的区域是否让对话框消失
        builder.show();
    }

    /**
     * Schedules updateUI every 50 ms with no initial delay. Each caller shown checks timer for
     * null first, because a second call would start another Timer and lose the reference to the
     * first.
     */
    private void setTimer(){
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view update is handed to the UI
                // thread.
                mActivity.runOnUiThread(updateUI);
            }
        }, 0,50);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d("testGzj","-MUSIC--onDestroyView---");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("testGzj","-MUSIC--onDestroy---");
        // bulbMusicConnection is set only when binding was attempted. The service is then stopped,
        // so playback ends with the fragment.
        if (bulbMusicConnection != null) {
            mActivity.unbindService(bulbMusicConnection);
        }
        mActivity.stopService(new Intent(mActivity, BulbMusicService.class));
        isCreate = false;
        // Resets state and flags so a recreated fragment starts from a stopped animation with no
        // binder.
        if (state == STATE_PLAYING) {
            mAnimation.pause();
            state = STATE_STOP;
        }
        // Cancelling stops further updateUI posts once the fragment is gone.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        if (bulbMusicBinder != null){
            bulbMusicBinder = null;
        }
        isPlay = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("testGzj","-MUSIC--onDetach---");
    }


}

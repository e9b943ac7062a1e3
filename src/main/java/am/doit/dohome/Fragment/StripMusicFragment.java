/*
 * Shows the current track on a strip control screen: its name, artist, length, a seek bar,
 * play/pause/next/previous buttons and a spinning cover image. The hosting StripControlActivity
 * drives it. It pushes a LocalTrack through onMusicPlayerd-style calls such as onMusicPrepared,
 * ReloadMusicInfo and setPlayOrPauseState, and pushes positions through setPlayProgress. Button
 * taps go back to the activity's playback methods, while seek-bar drags go straight to the
 * MusicPlayerManager singleton. PauseMusicPlay and ResumeMusicPlay share flagPause, so a resume
 * toggles playback only after this fragment did the pausing.
 */
package am.doit.dohome.Fragment;

import am.doit.dohome.Activity.StripControlActivity;
import am.doit.dohome.MyView.TextView.FocusTextView;
import am.doit.dohome.R;
import am.doit.dohome.Service.Music.MusicMediaManager;
import am.doit.dohome.Service.Music.MusicPlayerManager;
import am.doit.dohome.Utilities.LocalTrack;
import am.doit.dohome.Utilities.LogUtil;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class StripMusicFragment extends BaseFragmentNew implements View.OnClickListener {
    /**
     * Host activity, taken from mActivity in initData; the cast throws ClassCastException if the
     * fragment is attached to any other activity.
     */
    private StripControlActivity parent;

    private FocusTextView musicname;
    private TextView musicArtist;
    private ImageView musicImage, playpause;
    private ImageView next, previous;
    private TextView musicLong, timeCur;

    private SeekBar mSeekBar;
    /**
     * Length of the current track as reported by LocalTrack, rewritten on every ReloadMusicInfo
     * call.
     */
    private long mDuration;
    private ObjectAnimator mAnimation;

    private boolean isPlay = false;
    /**
     * Set only by PauseMusicPlay when it paused a playing track, and cleared by ResumeMusicPlay,
     * so an unrelated resume cannot toggle playback.
     */
    private boolean flagPause = false;
    private boolean IsFristLoad;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, that is, while a finger is on the
     * seek bar.
     */
    private boolean isChanging;


    public View getPlayOrPauseBtn() {
        return playpause;
    }

    public void setPlayOrPauseSelected(boolean selected) {
        playpause.setSelected(selected);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_media_music;
    }

    @Override
    protected void HandleFragmentVisible(boolean visible) {

    }

    @Override
    protected void initData() {
        parent = (StripControlActivity) mActivity;
    }

    @Override
    protected void initView() {

        musicname = (FocusTextView) mRootView.findViewById(R.id.media_player_music_name);
        musicArtist = (TextView) mRootView.findViewById(R.id.media_player_music_artist);
        musicImage = (ImageView) mRootView.findViewById(R.id.media_player_music_image);
        playpause = (ImageView) mRootView.findViewById(R.id.media_player_play_or_pause);
        next = (ImageView) mRootView.findViewById(R.id.media_player_next);
        previous = (ImageView) mRootView.findViewById(R.id.media_player_previous);
        musicLong = (TextView) mRootView.findViewById(R.id.media_player_music_duration);
        timeCur = (TextView) mRootView.findViewById(R.id.media_player_music_flow);
        mSeekBar = (SeekBar) mRootView.findViewById(R.id.media_player_seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags seek the player; setProgress calls from setPlayProgress report
                // fromUser as false, so they do not loop back into the player. Progress uses the
                // same units as the max taken from the track duration.
                if (fromUser)
                    MusicPlayerManager.getInstance().SeekTo(progress);  //修改播放进度
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { isChanging = true; }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { isChanging = false; }
        });

        playpause.setOnClickListener(this);
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        musicImage.setOnClickListener(this);

        // One full turn every 10000 ms at constant speed; a repeat count of -1 means forever, and
        // RESTART jumps back to 0 degrees each cycle. It is started at once, so the cover turns
        // even before any track is prepared.
        mAnimation = ObjectAnimator.ofFloat(musicImage, "rotation", 0f, 360f);
        mAnimation.setDuration(10000);
        mAnimation.setRepeatCount(-1);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(ObjectAnimator.RESTART);
        mAnimation.start();
    }


    /**
     * Clamped by the seek bar to the max set in ReloadMusicInfo; the elapsed label is formatted by
     * the host.
     */
    public void setPlayProgress(int progress){
        mSeekBar.setProgress(progress);
        timeCur.setText(parent.formatTimeStr(progress));
    }

    @Override
    public void onClick(View view) {
        // musicImage is also registered as a click source but falls through to default, so taps on
        // the cover do nothing.
        switch (view.getId()) {
            case R.id.media_player_play_or_pause:
                parent.PlayOrPause(view);
                break;
            case R.id.media_player_next:
                parent.PlayNextMusic();
                break;
            case R.id.media_player_previous:
                parent.PlayPreMusic();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the view is torn down stops the animator from updating a detached
        // image view.
        setAnimation(false);
        super.onDestroyView();
    }

    public void onMusicPrepared(LocalTrack track) {
        ReloadMusicInfo(track);
        // start() restarts the rotation from 0 degrees for the new track.
        mAnimation.start();
    }

    /**
     * Expects a non-null track. The duration is cast to int for the seek bar max, so lengths above
     * Integer.MAX_VALUE would wrap. The button's selected state mirrors the host's playing flag.
     */
    public void ReloadMusicInfo(LocalTrack track) {
        musicname.setText(track.getTitle());
        musicArtist.setText(track.getArtist());
        mDuration = track.getDuration();
        mSeekBar.setMax((int) track.getDuration());
        musicLong.setText(parent.formatTimeStr(track.getDuration()));
        playpause.setSelected(parent.IsPlaying());
    }

    public void setPlayOrPauseState(LocalTrack track){
        ReloadMusicInfo(track);
        // When the host is playing, only player state 2 resumes the animator at its current angle;
        // any other state restarts it from 0. When the host is not playing, pause() keeps the
        // angle so that a later resume() continues from it.
        if(parent.IsPlaying()){
            int playState=MusicPlayerManager.getInstance().getPlayState();
            // 3 = playing, 2 = paused
            if(playState== 3){
                mAnimation.start();
            }else if(playState== 2){
                mAnimation.resume();
            }else {
                mAnimation.start();
            }
        }else {
            mAnimation.pause();
        }
    }

    public void setPlayPreOrNextState(LocalTrack track, boolean isNext) {
        // A null track leaves the displayed info unchanged.
        if(track!=null) ReloadMusicInfo(track);
    }

    public void setAnimation(boolean start) {
        // Guards calls made before initView creates the animator.
        if(mAnimation==null){
            return;
        }
        if (start) {
            mAnimation.start();
        } else {
            mAnimation.cancel();
        }
    }

    private void tryToLoadMusicFrist(){
        if(IsFristLoad){
            return;
        }
        MusicMediaManager.getLocalTracks().size();
    }

    public void ResumeMusicPlay(){
        if(flagPause) {
            LogUtil.e(LogUtil.Music,"=== ResumeMusicPlay==> "+" 暂停播放时 显示 --- 重新播放");
            // PlayOrPause toggles, so calling it while paused restarts playback. Clearing the flag
            // stops a second call from toggling again, and the host's power state is turned on.
            parent.PlayOrPause(playpause);
            flagPause=false;
            parent.setPowerOn(true);
        }

    }
    public void PauseMusicPlay(){
        if(parent.IsPlaying()) {
            LogUtil.e(LogUtil.Music,"=== PauseMusicPlay==> "+" 播放过程中 隐藏 --- 暂停");
            // The same toggle pauses here; flagPause records that this pause came from the
            // fragment.
            parent.PlayOrPause(playpause);
            flagPause=true;

        }
    }
}

/*
 * Bound Android service that plays a list of local tracks in a loop and turns the live audio
 * spectrum into a brightness value. Clients use BulbMusicBinder to hand over the list, play a
 * track by index, toggle pause and stop. The service owns one BulbMediaPlayer, created in
 * onCreate, and receives its prepared and completion events. Each play attaches a new Visualizer
 * to the player's audio session. Its FFT callback sums spectrum magnitudes into a brightness and
 * reports both through the registered OnMusicVisualizerCallBack. On completion, currentPos
 * advances with wrap-around and the next track is played through the same binder.
 */
package net.obdatix.obdatix.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mediaplay.BulbMediaPlayer;
import net.obdatix.obdatix.model.LocalTrack;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.StringUtil;
import net.obdatix.obdatix.util.ToastUtil;

public class BulbMusicService extends Service implements BulbMediaPlayer.MediaPlayerListener {

    private static final String TAG = "BulbMusicService";

    //当前播放位置
    private int currentPos = 0;
    /**
     * Created once in onCreate and reused for every track; onDestroy stops it.
     */
    private BulbMediaPlayer bulbMediaPlayer;
    /**
     * Set in onBind and used by onCompletion to start the next track, so it is null until a client
     * has bound.
     */
    private BulbMusicBinder bulbMusicBinder;
    /**
     * Holds the caller's list by reference. Null means no list has been set, and pauseOrPlayer and
     * playMusicByPos use that to decide whether to adopt the list they are given.
     */
    private List<LocalTrack> mMusicList;

    private Visualizer visualizer;
    private OnMusicVisualizerCallBack visualizerCallBack;

    /**
     * Starts at 1; once the FFT callback runs while playing, it is kept between 0.5 and 1.
     */
    private double brightness = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "----onCreate---");
        bulbMediaPlayer = new BulbMediaPlayer();
        bulbMediaPlayer.setMediaPlayerListener(this);
    }


    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(TAG, "----onBind---");
        bulbMusicBinder = new BulbMusicBinder();
        return bulbMusicBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "----onStartCommand---");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (visualizerCallBack != null) {
            // Forwards the wrapper player, not the raw MediaPlayer passed to this method.
            visualizerCallBack.onMusicPrepared(bulbMediaPlayer);
        }
    }

    @Override
    public void onCompletion() {
        if (mMusicList != null && mMusicList.size() > 0) {
            // Wraps to the first track after the last. With 3 tracks, currentPos 2 becomes 3,
            // which is greater than size - 1 = 2, so it resets to 0.
            currentPos++;
            if (currentPos > mMusicList.size() - 1) {
                currentPos = 0;
            }
            if (visualizerCallBack != null) {
                // The client gets the new index before play runs. If that file is missing, play
                // only shows a toast, but currentPos keeps the advanced value.
                visualizerCallBack.onMusicCompletion(currentPos);
            }
            bulbMusicBinder.play(currentPos);
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.d(TAG, "----onUnbind---");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The visualizer is released and the callback cleared before the player is stopped, so no
        // later FFT result reaches a client.
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        visualizerCallBack = null;
        bulbMediaPlayer.stop();
        LogUtil.d(TAG, "----onDestroy---");
    }

    /**
     * Client callbacks: the spectrum sum and brightness while playing, the next track's index
     * after a completion, and the prepared player.
     */
    public interface OnMusicVisualizerCallBack {
        void onMusicVisualizerCallBack(int sum, double brightness);

        void onMusicCompletion(int currentPos);

        void onMusicPrepared(BulbMediaPlayer bulbMediaPlayer);
    }

    public class BulbMusicBinder extends Binder {

        /**
         * 初始化歌曲列表
         *
         * @param musics List<LocalTrack>
         */
        public void initMusics(List<LocalTrack> musics) {
            mMusicList = musics;
        }

        /**
         * 播放
         */
        public void play(int position) {
            // An absent or empty list only shows a toast. The position must still lie inside the
            // list, because get is called without a range check.
            if ((mMusicList == null) || (mMusicList.size() == 0)) {
                ToastUtil.showToast(getApplicationContext(), R.string.music_service_file_no_exist);
                return;
            }
            //获取当前播放位置的音乐路径
            String path = mMusicList.get(position).getPath();
            // currentPos only changes when the path is non-empty and the file exists, so a failed
            // play keeps the earlier position.
            if (!StringUtil.isEmpty(path) && new File(mMusicList.get(position).getPath()).exists()) {
                currentPos = position;
                bulbMediaPlayer.setDataSource(path);
                // Preparation is asynchronous; onPrepared reports when it has finished.
                bulbMediaPlayer.prepareAsync();


                // The previous track's visualizer is released before a new one is bound to the
                // current audio session id.
                if (visualizer != null) {
                    visualizer.release();
                    visualizer = null;
                }

                visualizer = new Visualizer(bulbMediaPlayer.getMediaPlayer().getAudioSessionId());
                // Uses the smallest capture size the device supports.
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
                // Only FFT data is requested (waveform false, FFT true), at a rate of 5000
                // millihertz, which is about five captures a second.
                visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

                        //仅在播放时根据频谱幅值计算亮度
                        if (bulbMediaPlayer.isPlaying()) {
                            // FFT bytes come as real and imaginary pairs, so n bytes give n/2
                            // magnitudes. Bytes 0 and 1 are the real-only end terms, and
                            // abs(bytes[1]) goes into slot 0.
                            int[] magnitudes = new int[bytes.length / 2];
                            magnitudes[0] = Math.abs(bytes[1]);
                            // i walks the pairs from index 2 while e counts from 1. The pair
                            // (bytes[2], bytes[3]) fills magnitudes[1], and the last pair fills
                            // the last slot.
                            for (int i = 2, e = 1; i < bytes.length; i += 2, e++) {
                                magnitudes[e] = (int) Math.hypot(bytes[i], bytes[i + 1]);
                            }

                            int a = 0;
                            for (int i = 0; i < magnitudes.length; i++) {
                                a += magnitudes[i];
                            }

                            // Example: a sum of 300 gives 300 / 1000 + 0.5 = 0.8. Any sum of 500
                            // or more reaches 1 and is capped.
                            brightness = a / 1000.0 + 0.5;
                            if (brightness > 1) {
                                brightness = 1;
                            }
                            if (visualizerCallBack != null) {
                                LogUtil.d("", "");
                                // The reported sum uses integer division, so 305 becomes 30.
                                visualizerCallBack.onMusicVisualizerCallBack(a / 10, brightness);
                            }
                        }
                    }
                }, 5000, false, true);
                visualizer.setEnabled(true);
            } else {
                ToastUtil.showToast(getApplicationContext(), R.string.music_service_file_no_exist);
            }
        }

        /**
         * 暂停/播放
         */
        public void pauseOrPlayer(List<LocalTrack> tracks, int position) {
            // A null list means nothing is loaded yet, so the given tracks are adopted and played.
            // Otherwise tracks and position are ignored and only the play state is toggled.
            if (mMusicList == null) {
                initMusics(tracks);
                play(position);
            } else {
                bulbMediaPlayer.switchPlayState();
            }
        }

        public void playMusicByPos(List<LocalTrack> tracks, int position) {
            // An existing list is kept and tracks is ignored, so position indexes the kept list.
            if (mMusicList == null) {
                initMusics(tracks);
            }
            play(position);
        }

        public void stop() {
            // Empties the same list object given to initMusics, so the caller's list is emptied
            // too. mMusicList is set to null afterwards.
            if (mMusicList != null) {
                mMusicList.clear();
            }
            mMusicList = null;
            currentPos = 0;
            bulbMediaPlayer.stop();
        }

        public void setOnMusicVisualizerCallBack(OnMusicVisualizerCallBack callBack) {
            visualizerCallBack = callBack;
        }

    }

}

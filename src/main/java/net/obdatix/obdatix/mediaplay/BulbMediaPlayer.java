/*
 * Wraps a single Android MediaPlayer that plays local audio or video loaded from an app asset or a
 * path. Callers pick a source with setDataSource, then call prepareAsync. The wrapper registers
 * itself as the player's completion, error, buffering, prepared, seek and video-size listener, so
 * onPrepared starts playback and sets bePlaying. Completion or error tears the player down through
 * stop and notifies the optional MediaPlayerListener. Because stop releases and nulls the player,
 * a new setDataSource is needed before prepareAsync does anything again.
 */
package net.obdatix.obdatix.mediaplay;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import net.obdatix.obdatix.util.LogUtil;

/**
 * description: 本地多媒体播放器，包括音频、视频
 */

public class BulbMediaPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {
    protected final String TAG = "BulbMediaPlayer";

    protected MediaPlayer mediaPlayer;

    /**
     * Set to true only in onPrepared and to false only in stop. Because switchPlayState does not
     * touch it, it can differ from mediaPlayer.isPlaying().
     */
    private boolean bePlaying = false;

    private MediaPlayerListener playerListener;

    public BulbMediaPlayer() {

    }

    public void setMediaPlayerListener(MediaPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * Reports the wrapper's flag rather than the player's state, so a paused player still reads as
     * playing.
     */
    public boolean isPlaying() {
        return bePlaying;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Returns 0 while paused as well as when there is no player, not the paused position.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Seeks are dropped while paused or before playback starts, because the guard requires
     * isPlaying.
     */
    public void seekTo(int msec) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * Toggles between pause and start on the current player and leaves bePlaying unchanged. With
     * no player it does nothing.
     */
    public void switchPlayState() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
            LogUtil.d(TAG, "--switchPlayState--");
        }
    }

    public void stop() {
        LogUtil.d(TAG, "--stop--");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Nulling the field after release makes every null guard in this class treat the
            // wrapper as empty until setDataSource runs again.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        bePlaying = false;
    }

    /**
     * Preparation is asynchronous and playback begins in onPrepared. Each of the three caught
     * exceptions releases the player through stop, so a retry needs a new data source.
     */
    public void prepareAsync() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                stop();
                e.printStackTrace();
                LogUtil.d(TAG, "prepareAsync--异常" + e.getMessage());
            } catch (SecurityException e) {
                stop();
                e.printStackTrace();
                LogUtil.d(TAG, "prepareAsync--异常" + e.getMessage());
            } catch (IllegalStateException e) {
                stop();
                e.printStackTrace();
                LogUtil.d(TAG, "prepareAsync--异常" + e.getMessage());
            }
        }
    }

    /**
     * 从assets里播放
     *
     * @param assetName eg:"Oceans.mp3", eg:"appRaw/Oceans.mp3"
     */
    public BulbMediaPlayer setDataSource(String assetName, Context context) {
        LogUtil.d(TAG, "setDataSource--assetName" + assetName);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // A player that is not playing is reused here, reset to idle so that setDataSource is
        // allowed. This differs from the path overload, which always builds a fresh one.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.reset();
        // Each callback is routed back to this object, so preparation, completion and errors reach
        // the handlers below.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            // openFd only works for assets stored uncompressed in the APK. The start offset and
            // length then select this asset's bytes inside that shared file.
            assetFileDescriptor = context.getAssets().openFd(assetName);
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            LogUtil.d(TAG, "setDataSource--fileLength:" + assetFileDescriptor.getLength());
        } catch (IOException e) {
            // After a failure the player is released and nulled, yet the method still returns
            // this, so a following prepareAsync does nothing.
            stop();
            e.printStackTrace();
            LogUtil.d(TAG, "setDataSource--异常" + e.toString());

        } finally {
            // MediaPlayer needs the descriptor only during setDataSource, so closing it here on
            // both paths does not cut playback short.
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return this;
    }

    /**
     * Loads a path or URI string into a fresh player. The previous player, playing or not, is
     * released first, which discards any earlier source and state.
     */
    public BulbMediaPlayer setDataSource(String targetPath) {
        LogUtil.d(TAG, "setDataSource--路径" + targetPath);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(targetPath);
        } catch (IOException e) {
            // Every caught failure type is handled the same way: the player is released and this
            // is still returned.
            stop();
            e.printStackTrace();
            LogUtil.d(TAG, "setDataSource--异常" + e.toString());
        } catch (IllegalArgumentException e) {
            stop();
            e.printStackTrace();
            LogUtil.d(TAG, "setDataSource--异常" + e.toString());
        } catch (SecurityException e) {
            stop();
            e.printStackTrace();
            LogUtil.d(TAG, "setDataSource--异常" + e.toString());
        } catch (IllegalStateException e) {
            stop();
            e.printStackTrace();
            LogUtil.d(TAG, "setDataSource--异常" + e.toString());
        }
        return this;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.d(TAG, "onCompletion");
        // The player is released before the listener runs, so inside the listener's onCompletion
        // getMediaPlayer returns null and isPlaying is false.
        stop();
        if (playerListener != null) {
            playerListener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.d(TAG, "onError" + what + ",extra" + extra);
        // Unlike completion, the listener is told before stop, so it can still read the player.
        // Returning false marks the error as not handled here.
        if (playerListener != null) {
            playerListener.onError();
        }
        stop();
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogUtil.d(TAG, "onBufferingUpdate" + percent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.d(TAG, "onPrepared" + mp.getDuration());
        // The listener receives the prepared player before start, and playback then begins
        // automatically without any further call.
        if (playerListener != null) {
            playerListener.onPrepared(mp);
        }
        mp.start();
        bePlaying = true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogUtil.d(TAG, "onSeekComplete--" + mp.getCurrentPosition());
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogUtil.d(TAG, "onVideoSizeChanged--");
    }

    /**
     * Optional observer set through setMediaPlayerListener. Each callback is skipped while it is
     * null.
     */
    public interface MediaPlayerListener {
        /**
         * 播放完毕
         */
        void onCompletion();

        /**
         * 播放出错
         */
        void onError();

        /**
         * mediaPlayer初始化后回调
         */
        void onPrepared(MediaPlayer mediaPlayer);
    }
}

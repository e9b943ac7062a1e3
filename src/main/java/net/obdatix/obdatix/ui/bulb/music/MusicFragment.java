/*
 * Plays a user-chosen queue of local tracks and turns the live audio spectrum into a cycling RGB
 * colour for a bulb. Tapping the title requests storage and microphone permission, loads local
 * songs and opens a multi-choice dialog; the chosen tracks become the queue, which DBManager
 * stores and initData reloads. playMusic creates one MediaPlayer and a Visualizer on its audio
 * session the first time it runs. Each FFT capture sums bin magnitudes into an intensity that sets
 * the brightness and the step size of qicaijianbian, which reports the colour to the activity as a
 * background and as a command.
 */
package net.obdatix.obdatix.ui.bulb.music;

import android.Manifest;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.LocalTrack;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.util.DialogManager;
import net.obdatix.obdatix.util.LocalMusic;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.RxPermissionsUtil;

public class MusicFragment extends BaseFragment implements View.OnClickListener {

    private OnFrag2ActInteraction actCallBack;
    private DBManager dbManager;
    private List<LocalTrack> localTracks;
    /**
     * Starts empty; initData replaces it with the stored list and falls back to an empty list, so
     * later size checks never see null.
     */
    private List<LocalTrack> queue = new ArrayList<LocalTrack>();
    /**
     * Can briefly fall outside the queue after next or previous; playMusic wraps it back into
     * range.
     */
    private int queue_index = 0;
    private TextView musicname;
    private ImageView playpause;
    private ImageView next;
    private ImageView previous;
    private MediaPlayer mediaPlayer;
    private Visualizer visualizer;
    /**
     * Scale factor for every channel, kept between 0.5 and 1.0 by the FFT handler; it stays 1
     * until the first capture.
     */
    private double brightness = 1;

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreate = true;
        return inflater
                .inflate(R.layout.fragment_music, container, false);
    }

    @Override
    public void initHolder(View parentView) {
        super.initHolder(parentView);

        musicname = (TextView) parentView.findViewById(R.id.musicname);
        playpause = (ImageView) parentView.findViewById(R.id.playpause);
        next = (ImageView) parentView.findViewById(R.id.next);
        previous = (ImageView) parentView.findViewById(R.id.previous);
    }

    @Override
    public void bindListener(View parentView) {
        musicname.setOnClickListener(this);
        playpause.setOnClickListener(this);
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The host activity must implement OnFrag2ActInteraction, or this cast throws
        // ClassCastException.
        actCallBack = (OnFrag2ActInteraction) mActivity;
        dbManager = DBManager.getInstance(mActivity);
        queue = dbManager.queryMusicList();
        if (queue == null) {
            queue = new ArrayList<LocalTrack>();
        }

        // Shows the first stored title and a play icon without starting playback; mediaPlayer is
        // still null, so the first play tap goes through playMusic(queue_index).
        if (queue.size() > 0) {
            musicname.setText(queue.get(0).getTitle());
            playpause.setImageResource(R.drawable.ic_play_circle_filled_white_48dp);
            playpause.setVisibility(View.VISIBLE);
            queue_index = 0;
        }

    }

    /**
     * True from view creation until onDestroy. setUserVisibleHint can run before the view exists,
     * so this flag gates the pause.
     */
    private boolean isCreate = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("testGzj", "---setUserVisibleHint--" + isVisibleToUser + "-fragment-" + this);
        // Pauses when the fragment is hidden but does not resume when it becomes visible again.
        if (!isVisibleToUser && isCreate) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Requires localTracks, which the permission callback in onClick fills just before calling
     * this method.
     */
    public void showMusicList() {
        final String[] binitems = new String[localTracks.size()];
        final boolean[] selected = new boolean[localTracks.size()];
        for (int i = 0; i < localTracks.size(); ++i) {
            binitems[i] = localTracks.get(i).getTitle();

            Log.i("gzj", "----showMusicList:----" + binitems[i]);

            selected[i] = false;
        }
        DialogManager.showMultiChoiceItemDialog(mActivity, R.string.choosemusic, "", binitems, selected, new DialogManager.IDialogMultiChoiceListener() {
            @Override
            public void onPositiveClickListener() {
                // The positive handler reads back the same selected array that was given to the
                // dialog and rebuilds the queue in list order. If nothing is selected, playMusic
                // hides the play button and an empty list is saved.
                queue.clear();
                for (int i = 0; i < selected.length; i++) {
                    Log.d("MainActivity", "selected[i]:" + selected[i]);
                    if (selected[i]) {
                        queue.add(localTracks.get(i));
                    }
                }
                playMusic(0);
                dbManager.updateMusicList(queue);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.musicname) {
            // Storage access reads the songs, and RECORD_AUDIO is needed by the Visualizer
            // attached in playMusic.
            RxPermissionsUtil.requestPermissions(mActivity, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO},
                    new RxPermissionsUtil.OnRequestPermissionListener() {
                        @Override
                        public void onPermissionsAgree(Permission permission) {
                            LocalMusic localMusic = new LocalMusic(mActivity);
                            localTracks = localMusic.getLocalSongs();
                            showMusicList();
                        }

                        @Override
                        public void onShouldShowRequestPermissionRationale() {

                        }

                        @Override
                        public void onPermissionsFailCloseAsk() {

                        }
                    });
        } else if (v.getId() == R.id.playpause) {
            playOrPause();
        } else if (v.getId() == R.id.next) {
            // No bounds check here: in a three-track queue, next from index 2 gives 3, which
            // playMusic wraps to 0; previous from 0 gives -1, which becomes 2.
            queue_index++;
            playMusic(queue_index);
        } else if (v.getId() == R.id.previous) {
            queue_index--;
            playMusic(queue_index);
        }
    }

    public void playMusic(int index) {
        // The player, its completion listener and the visualizer are created only once; later
        // tracks reuse the player through reset.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer arg0) {
                            // Auto-advance wraps past the last track to the first, so the queue
                            // loops.
                            queue_index++;
                            playMusic(queue_index);
                        }
                    });
            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            // Uses the smallest allowed capture size, which gives the fewest FFT bins per
            // callback.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    if (mediaPlayer.isPlaying()) {
                        LogUtil.d("ttf", new Gson().toJson(bytes));
                        // magnitude of each FFT bin from its real and imaginary parts
                        int[] mFFTPoints = new int[bytes.length / 2];
                        // Bin 0 takes the absolute value of the second byte. Each later pair is
                        // treated as real and imaginary parts, so bytes 3 and 4 give a magnitude
                        // of 5.
                        mFFTPoints[0] = Math.abs(bytes[1]);
                        for (int i = 2, j = 1; i < bytes.length; i += 2, j++) {
                            mFFTPoints[j] = (int) Math.hypot(bytes[i], bytes[i + 1]);
                        }
                        int intensity = 0;
                        for (int i = 0; i < mFFTPoints.length; i++) {
                            intensity += mFFTPoints[i];
                        }
                        // Magnitudes are never negative, so brightness starts at 0.5. For example,
                        // an intensity of 300 gives a brightness of 0.8 and a colour step of 30,
                        // and any intensity of 500 or more clamps brightness to 1.0.
                        brightness = 0.5 + (intensity / 1000.0);
                        if (brightness > 1.0) {
                            brightness = 1.0;
                        }
                        qicaijianbian(intensity / 10);
                    }
                }
            }, 5000, false, true);
            visualizer.setEnabled(true);
        }
        // With an empty queue nothing plays, and the play button is hidden.
        if (queue.size() > 0) {
            if (index >= queue.size()) {
                index = 0;
            }
            if (index < 0) {
                index = queue.size() - 1;
            }
            this.queue_index = index;
            try {
                musicname.setText(queue.get(index).getTitle());
                // A player that has already played must be reset before it accepts a new data
                // source.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(queue.get(index).getPath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                playpause.setImageResource(R.drawable.ic_pause_circle_filled_white_48dp);
                playpause.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            playpause.setVisibility(View.INVISIBLE);
        }
    }


    public void playOrPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                playpause.setImageResource(R.drawable.ic_play_circle_filled_white_48dp);
                mediaPlayer.pause();
            } else {
                playpause.setImageResource(R.drawable.ic_pause_circle_filled_white_48dp);
                mediaPlayer.start();
            }
        } else {
            // If no player exists yet, playback starts at the stored index.
            playMusic(queue_index);
        }
    }

    // Steps one colour channel at a time up or down, cycling through the colour wheel
    public void qicaijianbian(int procent) {
        // Only the channel picked by the first nonzero flag moves. Starting with every flag at 1,
        // red climbs to 255, then green is set to fall, but from 0 it clamps at once and hands off
        // to blue. Blue rises to 255, red falls to 0, green rises, blue falls, and then red rises
        // again, so the cycle repeats.
        if (r_plus != 0) {
            if (r_plus == 1) {
                r += procent;
                if (r > 255) {
                    r = 255;
                    r_plus = 0;
                    g_plus = -1;
                }
            } else {
                r -= procent;
                if (r < 0) {
                    r = 0;
                    r_plus = 0;
                    g_plus = 1;
                }
            }
        } else if (g_plus != 0) {
            if (g_plus == 1) {
                g += procent;
                if (g > 255) {
                    g = 255;
                    g_plus = 0;
                    b_plus = -1;
                }
            } else {
                g -= procent;
                if (g < 0) {
                    g = 0;
                    g_plus = 0;
                    b_plus = 1;
                }
            }
        } else if (b_plus != 0) {
            if (b_plus == 1) {
                b += procent;
                if (b > 255) {
                    b = 255;
                    b_plus = 0;
                    r_plus = -1;
                }
            } else {
                b -= procent;
                if (b < 0) {
                    b = 0;
                    b_plus = 0;
                    r_plus = 1;
                }
            }
        }
        // Each channel is scaled by brightness and truncated, so red 255 at brightness 0.8 becomes
        // 204.
        actCallBack.onControlLayoutBg(Color.rgb((int) (r * brightness), (int) (g * brightness), (int) (b * brightness)));
        // The same scaled colour is sent to the device, with the last two arguments fixed at 0.
        actCallBack.onControlSendCmd(CMD.cmd_rgb((int) (r * brightness), (int) (g * brightness), (int) (b * brightness), 0, 0));
    }

    /**
     * Colour and direction flags are fields, so the cycle carries on across tracks instead of
     * restarting.
     */
    private int r = 0, g = 0, b = 0, r_plus = 1, g_plus = 1, b_plus = 1;

    @Override
    public void onDestroy() {
        super.onDestroy();
        isCreate = false;
        // The visualizer is released before the player whose audio session it is attached to.
        if (visualizer != null) {
            visualizer.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
}

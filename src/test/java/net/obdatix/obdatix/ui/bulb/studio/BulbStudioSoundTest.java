package net.obdatix.obdatix.ui.bulb.studio;

import static net.obdatix.obdatix.AppHarness.wire;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.answerPermissions;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.await;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.field;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mediaplay.BulbMediaPlayer;
import net.obdatix.obdatix.service.BulbMicrophoneService;
import net.obdatix.obdatix.service.BulbMusicService;
import net.obdatix.obdatix.ui.bulb.more.MoreActivity;
import net.obdatix.obdatix.util.BulbColorUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import bulb.BulbStandIn;

/** Colour bulb screen: microphone mode and music mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = BulbStudioSoundTest.PhoneVisualizer.class)
public class BulbStudioSoundTest {

    /** Robolectric's visualizer, plus the capture sizes a phone's reports (its stand-in returns none). */
    @Implements(Visualizer.class)
    public static class PhoneVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Index 0 is the smallest capture size and index 1 the largest, as Visualizer's
            // contract lays the pair out.
            return new int[]{128, 1024};
        }
    }

    /**
     * A new StudioScreen for each test, since JUnit builds a fresh instance per test method.
     */
    private final StudioScreen s = new StudioScreen();
    private BulbStandIn led;
    private BulbMusicService music;
    /** Amplitude of the microphone's samples. */
    private volatile short loudness = 3000;

    @Before
    public void setUp() throws Exception {
        // Both services are registered before open(), so that a binding made while the screens
        // start finds a service; the music one is kept for reflection and for replacing later.
        StudioScreen.bindable(BulbMicrophoneService.class);
        music = StudioScreen.bindable(BulbMusicService.class);
        // Every read fills the requested span with the current loudness; volatile on that field
        // makes a change from the test thread visible to a read on another thread.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, loudness);
                // Returning size reports a full read, so the recorder never sees a short or failed
                // buffer.
                return size;
            }
        });
        led = s.open().led;
    }

    @After
    public void tearDown() {
        s.close();
    }

    @Test
    public void microphoneLoudnessDrivesTheColour() throws Exception {
        // Granted up front, so the start tap records at once instead of asking.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Index 3 is the Mic tab in the default order Switch, Color, Sun, Mic, More.
        s.tab(3);
        View start = s.view(R.id.iv_start_mic);
        start.performClick();
        // 3000 gives 69 dB: volume 49, brightness 0.59 of red 255.
        assertTrue(led.lastCommand(), await(() -> led.r == wire(150) && led.g > 0 && led.b == 0));
        loudness = 10;
        // 20 dB: brightness 0.1.
        assertTrue(led.lastCommand(), await(() -> led.r == wire(25)));

        // The second tap on the same button stops the microphone.
        start.performClick();
        // Lets commands already on their way land before the record is cleared, so the next check
        // sees only what comes after the stop.
        idle(300);
        led.clearCommands();
        // 600 ms with no command 6 shows that sending has ended.
        idle(600);
        assertFalse("stopped", s.got(6));
    }

    @Test
    public void microphoneRefusedSendsNothing() throws Exception {
        s.tab(3);
        s.view(R.id.iv_start_mic).performClick();
        // No grant was made, so the tap raised a permission request; answering false returns -1
        // for each name.
        answerPermissions(s.studio, false);
        led.clearCommands();
        idle(700);
        assertFalse(s.got(6));
    }

    /** The phone's songs, as the media store lists them. */
    public static class Songs extends ContentProvider {
        /**
         * Title and path per song, set by musicScreen before the provider is registered, because
         * query reads it.
         */
        static String[][] rows;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so addRow needs four values per row or
            // MatrixCursor throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.length; i++) {
                // Row i gets id i + 1, its title and path, and a duration of 180000 + i * 1000 ms;
                // for i = 2: id 3, "Charlie", 182000.
                cursor.addRow(new Object[]{i + 1, rows[i][0], rows[i][1], 180000 + i * 1000});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Three songs on the phone; opens More, Music. */
    private ActivityController<MoreActivity> musicScreen() throws Exception {
        String[] titles = {"Alpha", "Bravo", "Charlie"};
        Songs.rows = new String[3][];
        for (int i = 0; i < 3; i++) {
            // Empty files, so each path exists on disk.
            File file = new File(AppHarness.app().getFilesDir(), titles[i] + ".mp3");
            file.createNewFile();
            Songs.rows[i] = new String[]{titles[i], file.getPath()};
            // Tells the shadowed player the length (180000 ms) and preparation delay (10 ms) for
            // each path, so setting any of them as a data source succeeds.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 10));
        }
        // Registered under the "media" authority, which is MediaStore's, so the app's song query
        // lands in Songs.
        Robolectric.setupContentProvider(Songs.class, "media");
        return s.more(R.string.music);
    }

    /** Taps the song name, ticks these songs in the list, OK. */
    private void pick(MoreActivity screen, int... songs) {
        screen.findViewById(R.id.musicname).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Lets the list lay out, since getChildAt below returns only rows already built.
        idle(100);
        ListView rows = list.getListView();
        // Position and id are both the index; each click ticks one song.
        for (int i : songs) rows.performItemClick(rows.getChildAt(i), i, i);
        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void musicPlaysPicksAndFollowsTheVisualizer() throws Exception {
        ActivityController<MoreActivity> more = musicScreen();
        MoreActivity screen = more.get();
        TextView name = screen.findViewById(R.id.musicname);
        // Queue Alpha, Charlie; the first pick plays.
        pick(screen, 0, 2);
        assertEquals("Alpha", name.getText().toString());
        assertTrue(playing(Songs.rows[0][1]));

        led.clearCommands();
        // Needs the service's visualizer to exist, since shadowOf is taken on the field's value.
        capture();
        assertTrue("colour follows the music", await(() -> s.got(6) && led.r == wire(BulbColorUtil.r)
                && led.g == wire(BulbColorUtil.g) && led.b == wire(BulbColorUtil.b)));

        // Pauses the player; a capture while paused must then yield no command 6 within 500 ms.
        screen.findViewById(R.id.playpause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player().getMediaPlayer()).getState());
        led.clearCommands();
        capture();
        idle(500);
        assertFalse("paused: no colour", s.got(6));
        screen.findViewById(R.id.playpause).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player().getMediaPlayer()).getState());

        // In a queue of two, next from Alpha is Charlie.
        screen.findViewById(R.id.next).performClick();
        idle(100);
        assertEquals("Charlie", name.getText().toString());
        assertTrue(playing(Songs.rows[2][1]));
        led.clearCommands();
        capture();
        assertTrue("next song's colour", await(() -> s.got(6)));

        // From Charlie, one previous gives Alpha and the second wraps to the last, Charlie again.
        screen.findViewById(R.id.previous).performClick();
        screen.findViewById(R.id.previous).performClick();
        idle(100);
        assertEquals("wraps to the last", "Charlie", name.getText().toString());
        assertTrue(playing(Songs.rows[2][1]));
        more.pause().stop().destroy();
    }

    @Test
    public void musicQueueIsKeptForNextTime() throws Exception {
        ActivityController<MoreActivity> more = musicScreen();
        // Bravo and Charlie are queued, with Bravo first.
        pick(more.get(), 1, 2);
        more.pause().stop().destroy();
        // Stopped and unbound, the service ends; the next binding gets a new one.
        music.onDestroy();
        // Replaces the registration, so the reopened More screen binds the new service and must
        // read the queue back, not keep it in memory.
        music = StudioScreen.bindable(BulbMusicService.class);

        // The name shows Bravo before anything plays, and play starts Bravo's path.
        more = s.more(R.string.music);
        assertEquals("Bravo", ((TextView) more.get().findViewById(R.id.musicname)).getText().toString());
        more.get().findViewById(R.id.playpause).performClick();
        idle(100);
        assertTrue(playing(Songs.rows[1][1]));
        more.pause().stop().destroy();
    }

    private BulbMediaPlayer player() throws Exception {
        // The player the music service holds; its MediaPlayer may still be null before a song is
        // set.
        return field(music, "bulbMediaPlayer");
    }

    private boolean playing(String path) throws Exception {
        // True only when a player exists, its source is this path and its state is STARTED, so a
        // paused or other song fails.
        return player().getMediaPlayer() != null
                && shadowOf(player().getMediaPlayer()).getDataSource().equals(DataSource.toDataSource(path))
                && shadowOf(player().getMediaPlayer()).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** The visualizer hands the service one FFT frame of loud music. */
    private void capture() throws Exception {
        Visualizer visualizer = field(music, "visualizer");
        ShadowVisualizer shadow = shadowOf(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Every byte 40 is the loud frame; returning 0 is Visualizer.SUCCESS.
                Arrays.fill(fft, (byte) 40);
                return 0;
            }
        });
        // Delivers the frame to the listener the service set on the visualizer.
        shadow.triggerDataCapture();
    }
}

/*
 * Opens modes from the More list of the colour bulb screen and checks what the device receives.
 * setUp registers a back camera and an accelerometer with Robolectric before s.open(), so the
 * camera and shake modes have hardware to find. Each test keeps the controller that s.more returns
 * for its mode's string in more, which tearDown passes to s.close. The camera tests feed a preview
 * frame or refuse the permission, the shake test sends accelerometer events, and the flow test
 * taps every scene cell.
 */
package net.obdatix.obdatix.ui.bulb.studio;

import static net.obdatix.obdatix.AppHarness.touch;
import static net.obdatix.obdatix.AppHarness.wire;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.answerPermissions;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.await;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.idle;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.bulb.more.MoreActivity;
import net.obdatix.obdatix.view.CameraColorPickerPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

import bulb.BulbStandIn;

/** Colour bulb screen, modes under More: camera colour pick, shake, flow scenes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BulbStudioMoreModesTest {

    private final StudioScreen s = new StudioScreen();
    private BulbStandIn led;
    /**
     * Set by each test; a test that fails before setting it leaves null for tearDown.
     */
    private ActivityController<MoreActivity> more;

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registered as camera 0, facing back with orientation 90, before the screen opens.
        ShadowCamera.addCameraInfo(0, back);
        SensorManager sensors = (SensorManager) AppHarness.app().getSystemService(Context.SENSOR_SERVICE);
        // accelerate asks getDefaultSensor for this type, so the sensor has to be added here
        // first.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        led = s.open().led;
    }

    @After
    public void tearDown() {
        s.close(more);
    }

    /**
     * Returns the first direct child that is a CameraColorPickerPreview, or null while none has
     * been added.
     */
    private CameraColorPickerPreview preview(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof CameraColorPickerPreview) {
                return (CameraColorPickerPreview) container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void cameraSendsTheColourUnderThePointer() throws Exception {
        // Granted up front, so tapping camera_lock needs no permission answer.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.CAMERA);
        more = s.more(R.string.camera);
        ViewGroup container = more.get().findViewById(R.id.camera_container);
        more.get().findViewById(R.id.camera_lock).performClick();
        // The preview is added to the container later, so this waits up to 5000 ms for it.
        assertTrue(AppHarness.await(() -> preview(container) != null, 5000));
        CameraColorPickerPreview preview = preview(container);
        // Android creates the preview's surface.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        // Reads the preview's camera through StudioScreen.field under the name mCamera.
        Camera camera = StudioScreen.field(preview, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        // A frame of pure blue (Y 41, U 240, V 110).
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21, Android's default preview format: width × height luma bytes, then half as many
        // chroma bytes in pairs with V first; a 640 × 480 preview would give 307200 + 153600
        // bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 41);
        for (int i = size.width * size.height; i < frame.length; i += 2) {
            frame[i] = (byte) 110;
            frame[i + 1] = (byte) 240;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Only r, g and b are checked, and blue must reach 255.
        assertTrue(led.lastCommand(), await(() -> led.r == 0 && led.g == 0 && led.b == wire(255)));

        more.get().findViewById(R.id.camera_lock).performClick();
        // A second tap on camera_lock pauses the mode and releases the camera.
        assertTrue("paused: camera released", shadowOf(camera).isReleased());
    }

    @Test
    public void cameraRefusedOpensNothing() throws Exception {
        more = s.more(R.string.camera);
        ViewGroup container = more.get().findViewById(R.id.camera_container);
        // Taken before the tap, so an unchanged id afterwards shows that no camera was opened.
        int opened = ShadowCamera.getLastOpenedCameraId();
        more.get().findViewById(R.id.camera_lock).performClick();
        // Answers the permission request that the tap raised with a refusal.
        answerPermissions(more.get(), false);
        idle(500);
        assertEquals(null, preview(container));
        assertEquals(opened, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void shakeOverTheThresholdSendsOneColour() throws Exception {
        more = s.more(R.string.shake_more);
        // Cleared so that only what shaking sends is counted below.
        led.clearCommands();
        // 16.9 on y stays under the 17 m/s² the message names.
        accelerate(3f, 16.9f, 9.8f);
        idle(1500);
        assertFalse("under 17 m/s²", s.got(6));

        // One reading over the threshold, then a swing the other way; the pair has to produce
        // exactly one colour command.
        accelerate(3f, 18f, 9.8f);
        accelerate(-20f, 2f, 9.8f);
        assertTrue(await(() -> s.got(6)));
        // A colour, not white: power on, with w and m both at 0.
        assertTrue("a colour", led.power == 1 && led.w == 0 && led.m == 0);
        idle(1500);
        // The comma after 6 stops cmd 60 and similar commands from being counted.
        assertEquals("one colour per shake", 1, led.commands().stream().filter(c -> c.contains("\"cmd\":6,")).count());
    }

    private void accelerate(float... xyz) {
        SensorManager sensors = (SensorManager) more.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), xyz).build());
    }

    @Test
    public void eachFlowSceneIsSentWithTheBarsSpeed() throws Exception {
        more = s.more(R.string.flow);
        SeekBar speed = more.get().findViewById(R.id.seekbar_scene);
        slide(speed, 0.3);
        // The speed sent is 1050 less ten per step of progress; progress 30 gives 750.
        int freq = 1050 - speed.getProgress() * 10;
        RecyclerView grid = more.get().findViewById(R.id.recycler_view);
        assertEquals(24, grid.getAdapter().getItemCount());
        for (int p = 0; p < 24; p++) {
            // Scrolls each cell into view so that findViewByPosition can return it, since
            // off-screen positions have no view.
            grid.scrollToPosition(p);
            idle(20);
            View cell = grid.getLayoutManager().findViewByPosition(p);
            // Touches the grid at the cell's centre rather than clicking the cell, so the grid's
            // own touch handling picks the item.
            touch(grid, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
            // Scene indexes on the device count from 1, one more than the position.
            int index = p + 1;
            assertTrue("scene " + index + ": " + led.lastCommand(),
                    await(() -> led.sceneIndex == index && led.sceneFreq == freq && led.mode == 2));
        }
    }
}

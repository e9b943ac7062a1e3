/*
 * Helpers for the legacy android.hardware.Camera API. They pick a preview size matching a view's
 * aspect ratio, scale the view so the preview fills it without distortion, and rotate the preview
 * to match the display. All members are static, and the private constructor blocks instantiation.
 */
package net.obdatix.obdatix.util;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

public final class Cameras {

    public static Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int width, int height, boolean isLandscape) {
        // Swaps width and height in one expression. Example: width 1080, height 1920 evaluates to
        // 1920 + 1080 - 1080, giving width 1920 and height 1080.
        if (isLandscape)
            width = height + width - (height = width);
        double expectedRatio = width / (double) height;

        double minRatioDiff = ASPECT_TOLERANCE;
        double maxPixelArea = 0;
        Camera.Size target = null;
        for (Camera.Size size : sizes) {
            double ratio = size.width / (double) size.height;
            double area = size.width * size.height;
            // A size qualifies if its ratio is within ASPECT_TOLERANCE of the target, and the
            // largest one wins. Example: for 16:9 (1.778), 1280x720 passes with diff 0, while
            // 640x480 (1.333, diff 0.444) is rejected.
            if (Math.abs(ratio - expectedRatio) < minRatioDiff && area > maxPixelArea) {
                target = size;
                maxPixelArea = area;
            }
        }
        if (target != null)
            return target;


        // Fallback when no size is close enough: the largest area regardless of ratio. An empty
        // list returns null.
        maxPixelArea = 0;
        for (Camera.Size size : sizes) {
            double area = size.width * size.height;
            if (area > maxPixelArea) {
                target = size;
                maxPixelArea = area;
            }
        }
        return target;
    }

    /**
     * Returns {width, height} covering the whole view at the preview's ratio, so one side may
     * overflow. Example: a 1080x1920 view with a 1920x1080 preview in landscape gives ratio
     * 0.5625, which is not greater than 1080/1920, so the result is {1080, 1920}.
     */
    public static int[] getProportionalDimension(Camera.Size previewSize, int width, int height, boolean isLandscape) {
        double previewRatio;
        if (isLandscape)
            previewRatio = previewSize.height / (double) previewSize.width;
        else
            previewRatio = previewSize.width / (double) previewSize.height;

        int[] dim = new int[2];
        if (width / (double) height > previewRatio) {
            dim[0] = width;
            dim[1] = (int) (dim[0] / previewRatio);
        } else {
            dim[1] = height;
            dim[0] = (int) (dim[1] * previewRatio);
        }
        return dim;
    }

    public static void setCameraDisplayOrientation(Context context, Camera camera) {
        //noinspection deprecation
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Always reads camera id 0.
        Camera.getCameraInfo(0, info);

        //noinspection deprecation
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }

        int result;
        // Example: a front camera with orientation 270 and display rotation 90 gives (270 + 90) %
        // 360 = 0, then 0 after mirroring. A back camera with orientation 90 at rotation 0 gives
        // 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degree) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degree + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
    private static final double ASPECT_TOLERANCE = 0.15;

    private Cameras() {
    }
}

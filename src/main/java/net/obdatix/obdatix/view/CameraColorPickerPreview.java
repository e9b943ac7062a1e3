package net.obdatix.obdatix.view;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview and reports, for every preview frame, the mean colour of a small
 * square at the centre of the frame (under the pointer drawn on top). The owner stops the preview
 * and releases the camera.
 */
public class CameraColorPickerPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Half the side of the sampled square, in preview pixels. */
    private static final int SAMPLE_RADIUS = 5;

    private Camera mCamera;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private OnColorSelectedListener mOnColorSelectedListener;

    /**
     * width and height are the container's; the preview size is the camera's (NV21 frames).
     */
    public CameraColorPickerPreview(Context context, Camera camera, int width, int height) {
        super(context);
        mCamera = camera;
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;
        getHolder().addCallback(this);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mOnColorSelectedListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mOnColorSelectedListener == null) {
            return;
        }
        int sumR = 0, sumG = 0, sumB = 0, count = 0;
        int cx = mPreviewWidth / 2;
        int cy = mPreviewHeight / 2;
        for (int y = cy - SAMPLE_RADIUS; y <= cy + SAMPLE_RADIUS; y++) {
            for (int x = cx - SAMPLE_RADIUS; x <= cx + SAMPLE_RADIUS; x++) {
                int rgb = nv21ToRgb(data, x, y);
                sumR += Color.red(rgb);
                sumG += Color.green(rgb);
                sumB += Color.blue(rgb);
                count++;
            }
        }
        int r = sumR / count;
        int g = sumG / count;
        int b = sumB / count;
        mOnColorSelectedListener.onColorSelected(Color.rgb(r, g, b));
        mOnColorSelectedListener.onRGBSelected(r, g, b);
    }

    /**
     * NV21: a full-size Y plane, then V,U pairs for each 2×2 block.
     */
    private int nv21ToRgb(byte[] data, int x, int y) {
        int frameSize = mPreviewWidth * mPreviewHeight;
        int yValue = (data[y * mPreviewWidth + x] & 0xFF) - 16;
        int uvIndex = frameSize + (y >> 1) * mPreviewWidth + (x & ~1);
        int v = (data[uvIndex] & 0xFF) - 128;
        int u = (data[uvIndex + 1] & 0xFF) - 128;
        if (yValue < 0) {
            yValue = 0;
        }
        int r = (int) (1.164f * yValue + 1.596f * v);
        int g = (int) (1.164f * yValue - 0.813f * v - 0.391f * u);
        int b = (int) (1.164f * yValue + 2.018f * u);
        return Color.rgb(clamp(r), clamp(g), clamp(b));
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);

        void onRGBSelected(int r, int g, int b);
    }
}

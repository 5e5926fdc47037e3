// Stand-in for code-scanner's CodeScanner: there is no camera, so the "frame" is the picture file named by
// the system property codescanner.frame. startPreview() decodes it on a background thread with zxing
// (RGBLuminanceSource + HybridBinarizer + MultiFormatReader limited to `formats`, also trying the inverted
// picture, since the app shows its own codes light on dark) and reports the Result or
// the reason it failed through the callbacks, off the main thread. SINGLE mode: one decode per startPreview().
// releaseResources() stops the preview: a decode still under way then reports nothing.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;
import java.util.Map;

public class CodeScanner {
    public static final int CAMERA_BACK = -1;
    public static final List<BarcodeFormat> ALL_FORMATS = List.of(BarcodeFormat.values());

    private int camera = CAMERA_BACK;
    private List<BarcodeFormat> formats = ALL_FORMATS;
    private AutoFocusMode autoFocusMode = AutoFocusMode.SAFE;
    private ScanMode scanMode = ScanMode.SINGLE;
    private boolean autoFocusEnabled = true;
    private boolean flashEnabled;
    private volatile DecodeCallback decodeCallback;
    private volatile ErrorCallback errorCallback;
    private volatile int preview;

    /**
     * The context and view are ignored here; the library's scanner binds itself to the view and
     * runs a camera preview in it.
     */
    public CodeScanner(Context context, CodeScannerView view) {
    }

    /**
     * Camera, focus, scan mode and flash settings are only stored here and decode never reads
     * them, while the library applies them to the camera.
     */
    public int getCamera() { return camera; }
    public void setCamera(int camera) { this.camera = camera; }
    public List<BarcodeFormat> getFormats() { return formats; }
    public void setFormats(List<BarcodeFormat> formats) { this.formats = formats; }
    public AutoFocusMode getAutoFocusMode() { return autoFocusMode; }
    public void setAutoFocusMode(AutoFocusMode mode) { this.autoFocusMode = mode; }
    public ScanMode getScanMode() { return scanMode; }
    public void setScanMode(ScanMode mode) { this.scanMode = mode; }
    public boolean isAutoFocusEnabled() { return autoFocusEnabled; }
    public void setAutoFocusEnabled(boolean enabled) { this.autoFocusEnabled = enabled; }
    public boolean isFlashEnabled() { return flashEnabled; }
    public void setFlashEnabled(boolean enabled) { this.flashEnabled = enabled; }
    public DecodeCallback getDecodeCallback() { return decodeCallback; }
    public void setDecodeCallback(DecodeCallback callback) { this.decodeCallback = callback; }
    public ErrorCallback getErrorCallback() { return errorCallback; }
    public void setErrorCallback(ErrorCallback callback) { this.errorCallback = callback; }

    public void startPreview() {
        String path = System.getProperty("codescanner.frame");
        List<BarcodeFormat> wanted = formats;
        // Each start or release bumps this count, and a decode thread reports only while the count
        // still equals its own value, so a second startPreview also silences the first one's
        // decode: with starts 1 and 2 both running, only 2 reports.
        int started = ++preview;
        new Thread(() -> {
            Result result;
            try {
                result = decode(path, wanted);
            } catch (Exception e) {
                if (preview != started) {
                    return;
                }
                ErrorCallback error = errorCallback;
                if (error != null) {
                    error.onError(e);
                }
                return;
            }
            DecodeCallback decode = decodeCallback;
            if (decode != null && preview == started) {
                decode.onDecoded(result);
            }
        }, "CodeScanner").start();
    }

    public void releaseResources() {
        preview++;
    }

    private static Result decode(String path, List<BarcodeFormat> formats) throws Exception {
        if (path == null || path.isEmpty()) {
            throw new IllegalStateException("No camera: system property codescanner.frame is not set");
        }
        Bitmap frame = BitmapFactory.decodeFile(path);
        if (frame == null) {
            throw new IllegalStateException("No camera: cannot read a picture from " + path);
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(image, Map.of(DecodeHintType.POSSIBLE_FORMATS, formats,
                    DecodeHintType.ALSO_INVERTED, Boolean.TRUE));
        } catch (ReaderException e) {
            String why = e instanceof NotFoundException ? "No code found in " : "Unreadable code in ";
            throw new IllegalStateException(why + path, e);
        }
    }
}

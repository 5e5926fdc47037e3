// Stand-in for SimpleCropView's CropImageView: an ImageView showing the picked picture (loaded through the
// ContentResolver) whose cropAsync() cuts the centred square of it on a background thread and answers on
// the main thread.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;

import java.io.InputStream;

public class CropImageView extends ImageView {
    private volatile Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        Bitmap loaded = null;
        if (uri != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                loaded = in == null ? null : BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                loaded = null;
            }
        }
        setImageBitmap(loaded);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        if (bm == null) {
            setImageDrawable(null);
        } else {
            super.setImageBitmap(bm);
        }
    }

    /**
     * Always cuts the centred square of the whole bitmap; the library's CropImageView crops the
     * frame the user set instead.
     */
    public void cropAsync(CropCallback callback) {
        Bitmap source = bitmap;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                if (source == null) {
                    throw new IllegalStateException("No picture to crop");
                }
                int side = Math.min(source.getWidth(), source.getHeight());
                Bitmap cropped = Bitmap.createBitmap(source,
                        (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
                main.post(() -> callback.onSuccess(cropped));
            } catch (Throwable e) {
                main.post(() -> callback.onError(e));
            }
        }, "CropImageView").start();
    }
}

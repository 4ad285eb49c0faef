package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes bitmaps as PNG files: the user's avatar in its three sizes, or any image.
 */
public class BitmapHelper {
    private static Logger logger = LoggerFactory.getLogger(BitmapHelper.class);

    private BitmapHelper() {
    }

    public static String create1xAvatar(Bitmap bitmap) {
        return createAvatar(bitmap, 64, "_1x.png");
    }

    public static String create2xAvatar(Bitmap bitmap) {
        return createAvatar(bitmap, 128, "_2x.png");
    }

    public static String create4xAvatar(Bitmap bitmap) {
        return createAvatar(bitmap, 256, "_4x.png");
    }

    /**
     * Scales the bitmap to a size x size square and saves it in the temp folder; null on failure.
     */
    private static String createAvatar(Bitmap bitmap, int size, String suffix) {
        String dir = ApplicationDelegate.getTempFolder();
        if (bitmap == null || bitmap.isRecycled() || StringUtils.isEmpty(dir)) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        String path = saveImage(scaled, new File(dir, UUID.randomUUID().toString() + suffix));
        // The source belongs to the caller; only a new scaled copy is recycled here.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return path;
    }

    /**
     * Writes the bitmap as PNG and returns the file's absolute path; null on failure.
     */
    public static String saveImage(Bitmap bitmap, File file) {
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            logger.warn("saveImage, can't create {}", parent);
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                logger.warn("saveImage, compress failed for {}", file);
                return null;
            }
        } catch (IOException e) {
            logger.warn("saveImage failed", e);
            return null;
        }
        return file.getAbsolutePath();
    }
}

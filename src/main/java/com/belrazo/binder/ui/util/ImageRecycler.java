/*
 * Recycles a bitmap but skips null and already recycled ones, so repeat calls do nothing.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;

public class ImageRecycler {

    private ImageRecycler() {
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bitmap.recycle();
    }
}

package com.km.cropperlibrary;

import android.graphics.Bitmap;

/**
 * Carries the cut photo from CropperLibMainActivity back to the screen that started it. Set on
 * Done, just before the cropper returns RESULT_OK.
 */
public class CropResultHolder {
    public static Bitmap croppedBitmap;
}

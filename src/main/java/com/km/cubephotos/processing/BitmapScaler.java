/*
 * Draws a source bitmap into a new ARGB_8888 bitmap, picking the source and target rectangles by
 * mode. CROP takes a centered slice of the source whose aspect ratio matches the target and fills
 * the full target size. FIT keeps the whole source and shrinks one side of the target to keep the
 * aspect ratio, so the output is no larger than requested.
 */
package com.km.cubephotos.processing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {

    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScaleMode mode) {
        Rect srcR = getSourceRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, mode);
        Rect dstR = getDestRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, mode);

        // Sized from dstR, so in FIT mode a 1000x500 source asked for 400x400 yields a 400x200
        // bitmap.
        Bitmap dst = Bitmap.createBitmap(dstR.width(), dstR.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);

        // The filter flag smooths pixels when the slice is resized.
        canvas.drawBitmap(src, srcR, dstR, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dst;
    }

    public static Rect getSourceRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScaleMode mode) {
        if (mode == ScaleMode.CROP) {
            float ratio = (float) dstWidth / dstHeight;
            float srcRatio = (float) srcWidth / srcHeight;
            if (srcRatio > ratio) { // crop left / right
                // Example: 1000x500 into 400x400 gives ratio 1, offset 500 and margin 250, so the
                // source rect is (250, 0, 750, 500).
                int offset = (int) (srcHeight * ratio);
                int margin = (srcWidth - offset) / 2;
                return new Rect(margin, 0, margin + offset, srcHeight);
            } else { // crop top / bottom
                int offset = (int) (srcWidth / ratio);
                int margin = (srcHeight - offset) / 2;
                return new Rect(0, margin, srcWidth, margin + offset);
            }
        } else {
            return new Rect(0, 0, srcWidth, srcHeight);
        }
    }

    public static Rect getDestRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScaleMode mode) {
        if (mode == ScaleMode.FIT) {
            float ratio = (float) srcWidth / srcHeight;
            if (ratio > (float) dstWidth / dstHeight) {
                return new Rect(0, 0, dstWidth, (int) (dstWidth / ratio));
            } else {
                return new Rect(0, 0, (int) (ratio * dstHeight), dstHeight);
            }
        } else {
            return new Rect(0, 0, dstWidth, dstHeight);
        }
    }

    public enum ScaleMode {
        CROP,
        FIT
    }
}

package com.km.cubephotos.processing;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Loads image files at a reduced size for a target display area and rotates them upright using the
 * EXIF orientation tag.
 */
public class ImageLoader {

    /**
     * Returns the subsampling factor for BitmapFactory, taken as the smaller of the height and
     * width ratios and then rounded down to 1, 2, 4, 8 or 16. For example, a 4000x3000 image on a
     * 1000x800 area gives ratios 4 and 4, so the factor is 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int displayWidth, int displayHeight, int orientation) {
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        boolean rotated = orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_ROTATE_90;

        // Unrotated images, and rotated images that already fit inside the swapped area, take this
        // branch. Only the unrotated case can subsample here, because a rotated image that fits is
        // never larger than the area.
        if ((height <= displayWidth && width <= displayHeight) || !rotated) {
            if (height > displayHeight || width > displayWidth) {

                // Calculate ratios of height and width to requested height and width
                final int heightRatio = Math.round((float) height / (float) displayHeight);
                final int widthRatio = Math.round((float) width / (float) displayWidth);

                // Choose the smallest ratio as inSampleSize value
                inSampleSize = Math.min(heightRatio, widthRatio);
            }
        } else {
            // rotated image: compare against swapped display dimensions
            final int heightRatio = Math.round((float) height / (float) displayWidth);
            // A rotated image is compared against swapped display sides, so its height is measured
            // against the display width and its width against the display height.
            final int widthRatio = Math.round((float) width / (float) displayHeight);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        // Round down to a power of 2, capped at 16.
        if (inSampleSize >= 16) {

            // Values above 16 all become 16, so a ratio of 40 still samples at 16.
            inSampleSize = 16;
        } else if (inSampleSize >= 8) {

            inSampleSize = 8;
        } else if (inSampleSize >= 4) {

            inSampleSize = 4;
        } else if (inSampleSize > 2) {

            // A ratio of 3 falls to 2. Zero or 1 is returned unchanged.
            inSampleSize = 2;
        }

        return inSampleSize;
    }

    /**
     * Decodes twice, first for the bounds alone and then for the pixels at the chosen sample size.
     * A null filePath is first resolved from the URI, either through the MediaStore DATA column or
     * the URI path; null is returned when the URI gives no path.
     */
    public static Bitmap loadScaledBitmap(Context context, int displayWidth,
                                          int displayHeight, boolean isContentUri, Uri imageUri,
                                          String filePath) {
        if (filePath == null) {

            if (isContentUri) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = context.getContentResolver().query(imageUri,
                        filePathColumn, null, null, null);
                // Move to first row
                if (cursor.moveToFirst()) {
                    // If the cursor has no rows, filePath stays null and no bitmap is returned.
                    filePath = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            } else {

                filePath = imageUri.getPath();
            }
            if (filePath == null) {
                return null;
            }
        }
        // Decode image dimensions only
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Extract orientation according to EXIF tag
        int orientation;

        try {
            ExifInterface exif = new ExifInterface(filePath);

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {

            // When EXIF cannot be read, the value is 0, which is neither 90 nor 270, so the image
            // is treated as unrotated.
            orientation = 0;
        }

        // Calculate sample size for the target dimensions
        options.inSampleSize = calculateInSampleSize(options, displayWidth,
                displayHeight, orientation);
        // This must be reset before the second decode, or it would again return only the bounds
        // and no bitmap.
        options.inJustDecodeBounds = false;
        // Decode full image with calculated sample size

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        bitmap = correctOrientation(bitmap, filePath);
        return bitmap;
    }

    /**
     * Rotates by 90, 180 or 270 degrees to match the EXIF tag. Other tag values, such as the
     * flips, leave the bitmap as it is. Any exception returns the input unchanged.
     */
    public static Bitmap correctOrientation(Bitmap bitmap, String imagePath) {
        // Adjust orientation using EXIF info.
        try {
            int exifOrientation =
                    (new ExifInterface(imagePath)).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }

            if (!matrix.isIdentity()) {
                // Width and height swap for 90 and 270 degrees. The input is recycled once the
                // copy exists, so callers must use only the returned bitmap.
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = newBitmap;
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

}

/*
 * Saves a bitmap as a JPEG into a folder under external storage picked by wallpaper and sphere
 * flags. It creates the folder and a .nomedia marker first, then writes through a stream that is
 * closed once opened.
 */
package com.km.cubephotos.processing;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {


    /**
     * Writes bitmap as a JPEG at quality 100 into one of four folders under external storage, chosen by
     * the two flags. A file with the same name is overwritten. Returns false only when opening or
     * compressing throws.
     */
    static public boolean saveBitmap(Bitmap bitmap, String name, boolean isWallpaper, boolean isSphere) {
        File externalStorage = null;
        // The four conditions cover every flag pair, so exactly one assigns externalStorage.
        if (isWallpaper && !isSphere)
            externalStorage = new File(Environment.getExternalStorageDirectory() + "/cubewallpaper");
        if (!isWallpaper && !isSphere)
            externalStorage = new File(Environment.getExternalStorageDirectory() + "/alwaysoncube");
        if (isWallpaper && isSphere)
            externalStorage = new File(Environment.getExternalStorageDirectory() + "/sphere3Dwallpaper");
        if (!isWallpaper && isSphere)
            externalStorage = new File(Environment.getExternalStorageDirectory() + "/alwayson3Dsphere");
        if (!externalStorage.exists())
            externalStorage.mkdirs();

        // An empty .nomedia file tells the media scanner to skip this folder; failing to create it
        // does not stop the save.
        File mediaFile = new File(externalStorage.getPath(), ".nomedia");
        if (!mediaFile.exists()) {
            try {
                mediaFile.createNewFile();
            } catch (IOException e) {

            }
        }
        File file = new File(externalStorage, name);
        FileOutputStream outputStream = null;

        boolean result = true;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (Exception e) {
            Log.v("SaveCroppedImage", "Error while saving to gallery", e);
            result = false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}

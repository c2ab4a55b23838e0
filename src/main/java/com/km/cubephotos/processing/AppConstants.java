/*
 * Keeps process-wide static state reachable from anywhere: bitmap lists for cube and sphere, each
 * in a plain and a wallpaper variant, lists of file names and paths, background drawable ids,
 * foreground action strings and a mode number.
 */
package com.km.cubephotos.processing;

import android.graphics.Bitmap;

import com.km.cubephotos.R;

import java.util.ArrayList;

public class AppConstants {

    public static ArrayList<Bitmap> cubeBitmaps = new ArrayList<Bitmap>();
    public static ArrayList<Bitmap> cubeWallpaperBitmaps = new ArrayList<Bitmap>();
    public static ArrayList<Bitmap> sphereBitmaps = new ArrayList<Bitmap>();
    public static ArrayList<Bitmap> sphereWallpaperBitmaps = new ArrayList<Bitmap>();
    /**
     * Unlike the bitmap lists, these start as null and must be assigned before use.
     */
    public static ArrayList<String> fileNames;
    public static ArrayList<String> filePaths;
    /**
     * Six entries; the first two ids repeat in the last two slots.
     */
    public static int[] backgroundIds = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg1, R.drawable.bg2};
    public static String stopForegroundAction = "com.km.cubephotos.drawoverapps.service.action.stopforeground";
    public static String startForegroundAction = "com.km.cubephotos.drawoverapps.service.action.startforeground";
    public static String stopSphereForegroundAction = "com.km.cubephotos.drawoverapps.service.action.stopsphereforeground";
    public static String startSphereForegroundAction = "com.km.cubephotos.drawoverapps.service.action.startsphereforeground";
    public static int currentMode = 1;
}

/*
 * Reads and writes single values in one private SharedPreferences file named by the app_name
 * string resource, so every setter and getter here shares that file. Each setter opens an editor,
 * puts one key and commits. Each getter returns a default when the key is absent: 0 for styles and
 * ratios, 2 for sizes. Cube, wallpaper and sphere variants use separate keys, so changing one
 * never touches another.
 */
package com.km.cubephotos.processing;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.cubephotos.R;

/**
 * This Class is Responsible For Storing and Fetching Data of Various Cube or Sphere Parameters
 */
public class Settings {

    /**
     * Sphere style lives under its own key, apart from the cube style at "selected_style", so the
     * two can differ.
     */
    public static void setSelectedSphereStyle(Context c, int style) {
        SharedPreferences.Editor editor = c
                .getSharedPreferences(c.getString(R.string.app_name),
                        Context.MODE_PRIVATE).edit();
        editor.putInt("selected_sphere_style", style);
        // commit writes synchronously and reports success, but the result is dropped here, as in
        // every setter below.
        editor.commit();
    }

    public static int getSelectedSphereStyle(Context c) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                c.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Returns 0 until a sphere style has been stored.
        return sharedPref.getInt("selected_sphere_style", 0);
    }

    public static void setSelectedStyle(Context c, int style) {
        SharedPreferences.Editor editor = c
                .getSharedPreferences(c.getString(R.string.app_name),
                        Context.MODE_PRIVATE).edit();
        editor.putInt("selected_style", style);
        editor.commit();
    }

    public static int getSelectedStyle(Context c) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                c.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Same 0 default as the sphere style, so a fresh install starts both at style 0.
        return sharedPref.getInt("selected_style", 0);
    }


    /**
     * Stored with putFloat; reading this key through getInt would throw ClassCastException, so the
     * matching getter must use getFloat.
     */
    public static void setSelectedSphereSizeRatio(Context c, float ratio) {
        SharedPreferences.Editor editor = c
                .getSharedPreferences(c.getString(R.string.app_name),
                        Context.MODE_PRIVATE).edit();
        editor.putFloat("selected_sphere_sizeratio", ratio);
        editor.commit();
    }

    public static float getSelectedSphereSizeRatio(Context c) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                c.getString(R.string.app_name), Context.MODE_PRIVATE);
        // A ratio of 0 comes back until one is saved, so callers see zero on first run.
        return sharedPref.getFloat("selected_sphere_sizeratio", 0);
    }


    public static void setSelectedSizeRatio(Context c, float ratio) {
        SharedPreferences.Editor editor = c
                .getSharedPreferences(c.getString(R.string.app_name),
                        Context.MODE_PRIVATE).edit();
        editor.putFloat("selected_sizeratio", ratio);
        editor.commit();
    }

    /**
     * Cube size ratio, kept apart from the sphere ratio key so each shape keeps its own.
     */
    public static float getSelectedSizeRatio(Context c) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                c.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPref.getFloat("selected_sizeratio", 0);
    }

    public static void setSelectedSize(Context c, int size) {
        SharedPreferences.Editor editor = c
                .getSharedPreferences(c.getString(R.string.app_name),
                        Context.MODE_PRIVATE).edit();
        editor.putInt("selected_size", size);
        editor.commit();
    }

    public static int getSelectedSize(Context c) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                c.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Sizes default to 2, unlike the 0 defaults of styles and ratios.
        return sharedPref.getInt("selected_size", 2);
    }

    public static void setSelectedWallpaperSize(Context c, int size) {
        SharedPreferences.Editor editor = c
                .getSharedPreferences(c.getString(R.string.app_name),
                        Context.MODE_PRIVATE).edit();
        editor.putInt("selected_wallpaper_size", size);
        editor.commit();
    }

    public static int getSelectedWallpaperSize(Context c) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                c.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Wallpaper size is kept apart from the plain size key, with the same default of 2.
        return sharedPref.getInt("selected_wallpaper_size", 2);
    }

    public static void setSelectedWallpaperSizeRatio(Context c, float ratio) {
        SharedPreferences.Editor editor = c
                .getSharedPreferences(c.getString(R.string.app_name),
                        Context.MODE_PRIVATE).edit();
        editor.putFloat("selected_wallpaper_sizeratio", ratio);
        editor.commit();
    }

    /**
     * Defaults to 0, as do the other ratio getters.
     */
    public static float getSelectedWallpaperSizeRatio(Context c) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                c.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPref.getFloat("selected_wallpaper_sizeratio", 0);
    }

    public static void setSelectedSphereSize(Context c, int size) {
        SharedPreferences.Editor editor = c
                .getSharedPreferences(c.getString(R.string.app_name),
                        Context.MODE_PRIVATE).edit();
        editor.putInt("selected_sphere_size", size);
        editor.commit();
    }

    /**
     * Defaults to 2 like the cube size, but is stored separately.
     */
    public static int getSelectedSphereSize(Context c) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                c.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPref.getInt("selected_sphere_size", 2);
    }

    public static void setSelectedSphereWallpaperSize(Context c, int size) {
        SharedPreferences.Editor editor = c
                .getSharedPreferences(c.getString(R.string.app_name),
                        Context.MODE_PRIVATE).edit();
        // Note the word order sphere_wallpaper_size; the ratio key used by
        // setSelectedWallpaperSphereSizeRatio is wallpaper_sphere_sizeratio, so copy key literals
        // exactly.
        editor.putInt("selected_sphere_wallpaper_size", size);
        editor.commit();
    }

    public static int getSelectedSphereWallpaperSize(Context c) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                c.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPref.getInt("selected_sphere_wallpaper_size", 2);
    }

    public static void setSelectedWallpaperSphereSizeRatio(Context c, float ratio) {
        SharedPreferences.Editor editor = c
                .getSharedPreferences(c.getString(R.string.app_name),
                        Context.MODE_PRIVATE).edit();
        editor.putFloat("selected_wallpaper_sphere_sizeratio", ratio);
        editor.commit();
    }

    /**
     * A misspelt key in a getter raises no error and just yields the default, here 0.
     */
    public static float getSelectedWallpaperSphereSizeRatio(Context c) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                c.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPref.getFloat("selected_wallpaper_sphere_sizeratio", 0);
    }
}

package com.km.cubephotos;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's wallpaper manager for SDK 35: Robolectric's own shadow of it names a class that SDK 35
 * lacks (android.app.wallpaper.WallpaperDescription), so WallpaperManager can't even load with it.
 * This one takes its place (robolectric.properties) for the one call the app makes besides
 * getInstance: clear(), with no wallpaper set here to clear.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerOnSdk35 {

    @Implementation
    protected void clear() {
    }
}

package com.km.cubephotos.livewallpaper;

/**
 * The GL wallpaper base under the name the sphere wallpaper uses; its GLEngine is the inherited
 * one.
 */
public abstract class GLSphereWallpaperService extends GLWallpaperService {
}

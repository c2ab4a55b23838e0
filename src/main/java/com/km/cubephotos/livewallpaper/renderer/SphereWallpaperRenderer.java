package com.km.cubephotos.livewallpaper.renderer;

import android.content.Context;
import android.graphics.Bitmap;

import com.km.cubephotos.processing.AppConstants;

import java.util.ArrayList;

/**
 * The overlay's spinning sphere drawn over the chosen style's background, which fills the screen.
 */
public class SphereWallpaperRenderer extends SphereOverlayRenderer {

	public SphereWallpaperRenderer(Context context, ArrayList<Bitmap> bitmaps, int style,
			int size, float ratio) {
		super(context, bitmaps, size, ratio, AppConstants.backgroundIds[style]);
	}
}

package com.km.cubephotos.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.km.cubephotos.R;
import com.km.cubephotos.drawoverapps.SphereLayer;
import com.km.cubephotos.processing.AppConstants;
import com.km.cubephotos.processing.Settings;
import com.km.cubephotos.livewallpaper.renderer.SphereWallpaperRenderer;

/**
 * 
 * Live wallpaper service for sphere wallpaper
 *
 */
public class SphereWallpaperService extends SphereOpenGLES2WallpaperService implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	GLSurfaceView.Renderer createRenderer() {
		// Records that the sphere wallpaper is the active mode in the shared constants.
		AppConstants.currentMode = 2;
		getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(this);

		// Builds the photos of the sphere3Dwallpaper folder into one 4x4 atlas, as the always-on
		// sphere does.
		SphereLayer.getAllImages(this, "/sphere3Dwallpaper",
				AppConstants.sphereWallpaperBitmaps);

		final int selectedStyle = Settings.getSelectedSphereStyle(getBaseContext());
		final float selectedSizeRatio = Settings
				.getSelectedWallpaperSphereSizeRatio(getBaseContext());
		final int selectedWallpaperSize = Settings
				.getSelectedSphereWallpaperSize(getBaseContext());

		return new SphereWallpaperRenderer(getBaseContext(),
				AppConstants.sphereWallpaperBitmaps, selectedStyle,
				selectedWallpaperSize, selectedSizeRatio);
	}

	@Override
	public void onDestroy() {
		getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Log.e("SphereWallpaperService", "sharedPreferenceChanged()");
		// As for the cube, each running engine rebuilds the atlas and draws with a new renderer.
		for (GLEngine engine : engines) {
			engine.restart();
		}
	}
}

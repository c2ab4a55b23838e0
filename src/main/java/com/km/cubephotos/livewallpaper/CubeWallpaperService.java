/*
 * Live wallpaper that draws the photo cube through the GL engine from OpenGLES2WallpaperService.
 * Each time an engine asks for a renderer, createRenderer registers this service for preference
 * changes and reloads images from the cubewallpaper folder into the shared
 * AppConstants.cubeBitmaps. It then builds a CubeWallpaperRenderer from the current style and size
 * settings. A preference change restarts every engine, and onDestroy unregisters the listener.
 */
package com.km.cubephotos.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import com.km.cubephotos.R;
import com.km.cubephotos.processing.AppConstants;
import com.km.cubephotos.processing.ImageLoader;
import com.km.cubephotos.processing.Settings;
import com.km.cubephotos.livewallpaper.renderer.CubeWallpaperRenderer;

import java.io.File;

/**
 * 
 * Live wallpaper service for cube wallpaper
 *
 */
public class CubeWallpaperService extends OpenGLES2WallpaperService implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Unlike the overlay layers, an empty folder here shows no message and simply leaves the list
	 * empty.
	 */
	private void loadImages() {
		AppConstants.cubeBitmaps.clear();
		File directory = new File(Environment.getExternalStorageDirectory()
				+ "/cubewallpaper");
		if (!directory.exists()) {
			directory.mkdirs();
		}

		File[] files = directory.listFiles();
		Bitmap bitmap = null;

		if (files != null && files.length > 0) {
			for (File file : files) {
				String filePath = file.getAbsolutePath();
				if (file.getName().equals(".nomedia")) {
					continue;
				}
				Log.e("CubeWallpaperService", filePath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// Bounds-only decoding gives the size passed to ImageLoader without allocating
				// pixels.
				BitmapFactory.decodeFile(filePath, options);

				final int resourceWidth = options.outWidth;
				final int resourceHeight = options.outHeight;

				bitmap = ImageLoader.loadScaledBitmap(this, resourceWidth,
						resourceHeight, false, null, filePath);
				AppConstants.cubeBitmaps.add(bitmap);

			}
		}
	}

	@Override
	GLSurfaceView.Renderer createRenderer() {
		AppConstants.currentMode = 1;
		// The preferences file is named by the app_name string; onDestroy unregisters from that
		// same file.
		getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(this);

		// Runs before the renderer is created, because CubeWallpaperRenderer is given the shared
		// list this fills.
		loadImages();

		final int selectedStyle = Settings.getSelectedStyle(getBaseContext());
		final float selectedSizeRatio = Settings
				.getSelectedWallpaperSizeRatio(getBaseContext());
		final int selectedWallpaperSize = Settings
				.getSelectedWallpaperSize(getBaseContext());

		return new CubeWallpaperRenderer(getBaseContext(),
				AppConstants.cubeBitmaps, selectedStyle,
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
		Log.e("CubeWallpaperService", "sharedPreferenceChanged()");
		// Each running engine rebuilds the images and draws with a new renderer.
		for (GLEngine engine : engines) {
			engine.restart();
		}

	}
}

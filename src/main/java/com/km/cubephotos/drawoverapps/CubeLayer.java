/*
 * Shows the photo cube as a full-screen, see-through overlay window drawn above other apps. The
 * constructor builds a FrameLayout, adds it to the WindowManager and inflates the cube layout into
 * it. When the device reports OpenGL ES 2.0, it also configures the GLSurfaceView and hands it a
 * CubeOverlayRenderer. The images come from the alwaysoncube folder on external storage and go
 * into the shared list AppConstants.cubeWallpaperBitmaps before the renderer is built from that
 * list. removeOverlay takes the window down again.
 */
package com.km.cubephotos.drawoverapps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.km.cubephotos.R;
import com.km.cubephotos.processing.AppConstants;
import com.km.cubephotos.processing.ImageLoader;
import com.km.cubephotos.processing.Settings;
import com.km.cubephotos.livewallpaper.renderer.CubeOverlayRenderer;

import java.io.File;

/**
 * 
 * Layer for cube wallpaper
 */
public class CubeLayer extends View {

	private Context context;
	// layer view
	private FrameLayout overlayLayout;
	// window manager to manage layer
	private WindowManager windowManager;

	/**
	 * Creates cube layer
	 * 
	 * @param context
	 */
	public CubeLayer(Context context) {
		super(context);
		this.context = context;
		// The FrameLayout, not this View, is what becomes the overlay window, so it must exist
		// before addOverlayView adds it.
		overlayLayout = new FrameLayout(this.context);
		addOverlayView();
	}

	/**
	 * Adds cube layer to window
	 */
	private void addOverlayView() {

		// The not-touchable and not-focusable flags let touches and keys reach the apps
		// underneath, while the system-error type and the layout flags place the window over other
		// windows across the whole screen.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayLayout, params);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cube_layer, overlayLayout);

		GLSurfaceView view = (GLSurfaceView) overlayLayout
				.findViewById(R.id.imageView);

		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager
				.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is ES 2.0; on
		// older devices the window is still added but no renderer is ever set.
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

		if (supportsEs2) {
			view.setEGLContextClientVersion(2);
			// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
			// stencil; the alpha channel together with the translucent holder format lets the area
			// around the cube show what lies beneath.
			view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			view.getHolder().setFormat(PixelFormat.TRANSPARENT);
			view.setZOrderMediaOverlay(true);
			// Putting the GL surface on top keeps it from being hidden behind its own window's
			// content.
			view.setZOrderOnTop(true);
			view.setPreserveEGLContextOnPause(true);
			// Must run before the renderer is built, because CubeOverlayRenderer is given the same
			// shared list this call refills.
			getAllImages();

			final int selectedSize = Settings.getSelectedSize(context);
			final float selectedSizeRatio = Settings
					.getSelectedSizeRatio(context);

			view.setRenderer(new CubeOverlayRenderer(context,
					AppConstants.cubeWallpaperBitmaps, selectedSize,
					selectedSizeRatio));
		}

	}

	/**
	 * Gets all images from sdcard/alwaysoncube directory
	 */
	private void getAllImages() {
		// The list is shared through AppConstants, so clearing it drops images from any earlier
		// load before this one refills it.
		AppConstants.cubeWallpaperBitmaps.clear();
		File directory = new File(Environment.getExternalStorageDirectory()
				+ "/alwaysoncube");
		if (!directory.exists()) {
			directory.mkdirs();
		}

		File[] files = directory.listFiles();
		Bitmap bitmap = null;

		// A folder holding only .nomedia passes this check, loads nothing and shows no toast,
		// leaving the list empty.
		if (files != null && files.length > 0) {
			for (File file : files) {
				String filePath = file.getAbsolutePath();
				if (file.getName().equals(".nomedia")) {
					continue;
				}
				Log.e("CubeWallpaperService", filePath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decoding fills outWidth and outHeight without allocating pixels;
				// those sizes are then passed to ImageLoader.loadScaledBitmap.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);

				final int resourceWidth = options.outWidth;
				final int resourceHeight = options.outHeight;

				bitmap = ImageLoader.loadScaledBitmap(context, resourceWidth,
						resourceHeight, false, null, filePath);

				AppConstants.cubeWallpaperBitmaps.add(bitmap);

			}
		} else {
			Toast.makeText(context, R.string.label_select_image,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * remove cube layer from window
	 */
	public void removeOverlay() {
		// Removes the same FrameLayout the constructor added.
		windowManager.removeView(overlayLayout);
	}

}

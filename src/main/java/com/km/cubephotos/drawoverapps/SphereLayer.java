/*
 * Shows the photo sphere as a full-screen, see-through overlay window above other apps. It is set
 * up like the cube layer, but with the sphere layout, the sphere size settings and a
 * SphereOverlayRenderer. Its image loader is public and static: it reads every file in a given
 * external storage folder and scales each one. It then paints them, repeated as needed, into the
 * 16 cells of one 1024 by 1024 texture. When at least one image loads, the list passed in ends up
 * holding only that combined bitmap, which the renderer reads from AppConstants.sphereBitmaps.
 */
package com.km.cubephotos.drawoverapps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.RectF;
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
import com.km.cubephotos.processing.BitmapScaler;
import com.km.cubephotos.processing.Settings;
import com.km.cubephotos.livewallpaper.renderer.SphereOverlayRenderer;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Layer for sphere wallpaper
 */
public class SphereLayer extends View {

	private Context context;
	/**
	 * The window added to the WindowManager; removeOverlay removes this same instance.
	 */
	private FrameLayout overlayLayout;
	private WindowManager windowManager;

	/**
	 * Creates sphere layer
	 * 
	 * @param context
	 */
	public SphereLayer(Context context) {
		super(context);
		this.context = context;
		overlayLayout = new FrameLayout(this.context);
		addOverlayView();
	}

	/**
	 * Adds sphere layer to window
	 */
	private void addOverlayView() {

		// As in the cube layer, touches and focus pass through this window to the apps below.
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
		inflater.inflate(R.layout.sphere_layer, overlayLayout);

		GLSurfaceView view = (GLSurfaceView) overlayLayout
				.findViewById(R.id.imageView);

		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager
				.getDeviceConfigurationInfo();
		// 0x20000 is ES 2.0 in reqGlEsVersion's encoding; without it the window stays but nothing
		// draws in it.
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

		if (supportsEs2) {
			view.setEGLContextClientVersion(2);
			view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			view.getHolder().setFormat(PixelFormat.TRANSPARENT);
			view.setZOrderMediaOverlay(true);
			view.setZOrderOnTop(true);
			view.setPreserveEGLContextOnPause(true);
			// Fills AppConstants.sphereBitmaps before the renderer is given that list.
			getAllImages();

			final int selectedSize = Settings.getSelectedSphereSize(context);
			final float selectedSizeRatio = Settings
					.getSelectedSphereSizeRatio(context);

			view.setRenderer(new SphereOverlayRenderer(context,
					AppConstants.sphereBitmaps, selectedSize, selectedSizeRatio));
		}

	}

	private void getAllImages() {
		// The folder starts with a slash because it is appended directly to the external storage
		// path.
		getAllImages(context, "/alwayson3Dsphere", AppConstants.sphereBitmaps);
	}

	/**
	 * Gets all images from sdcard/<folder> directory and combines
	 * them into a single 4x4 tiled texture
	 */
	public static void getAllImages(Context context, String folder,
			ArrayList<Bitmap> sphereBitmaps) {
		// The caller's list is emptied first, so old and new images are never mixed.
		sphereBitmaps.clear();
		File directory = new File(Environment.getExternalStorageDirectory()
				+ folder);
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
				Log.e("SphereWallpaperService", filePath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// Bounds-only decoding reads the image size without allocating pixels.
				BitmapFactory.decodeFile(filePath, options);

				final int resourceWidth = options.outWidth;
				final int resourceHeight = options.outHeight;

				// The full image is decoded here, then passed with its own width and height to
				// BitmapScaler in FIT mode.
				bitmap = BitmapFactory.decodeFile(filePath);
				Bitmap scaledBitmap = BitmapScaler.createScaledBitmap(bitmap,
						resourceWidth, resourceHeight, BitmapScaler.ScaleMode.FIT);
				sphereBitmaps.add(scaledBitmap);

			}

			// The combined texture is a fixed 1024 by 1024 ARGB_8888 bitmap; it is created even
			// when no image loaded, and in that case it is never added to the list.
			bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			int rows = 4;
			int columns = 4;

			// 1024 / 4 gives 256 for both sizes, so each loop below runs exactly 4 times and fills
			// all 16 cells.
			int sublength = canvas.getWidth() / columns;
			int cellSize = canvas.getHeight() / rows;
			RectF[] picture = new RectF[rows * columns];

			int count = 0;

			// The outer loop steps down the rows and the inner loop across them, so cells are
			// numbered row by row: cell 0 spans (0,0)-(256,256), cell 1 starts at left 256, and
			// cell 4 starts the second row at top 256.
			for (int m = 0; m < canvas.getWidth(); m += sublength) {
				for (int i = 0; i < canvas.getHeight(); i += cellSize) {
					picture[count] = new RectF();
					picture[count].left = i;
					picture[count].top = m;
					picture[count].right = picture[count].left + cellSize;
					picture[count].bottom = picture[count].top + sublength;
					count++;
				}
			}
			if (sphereBitmaps != null
					&& sphereBitmaps.size() > 0) {
				int k = 0;
				// k wraps to 0 after the last image, so images repeat to fill all 16 cells; with 3
				// images the cells get 0,1,2,0,1,2 and so on, and cell 15 gets image 0.
				for (int i = 0; i < rows * columns; i++) {
					if (k >= sphereBitmaps.size()) {
						k = 0;
					}
					// A null source rectangle draws the whole image, stretched into its 256 by 256
					// cell.
					canvas.drawBitmap(sphereBitmaps.get(k), null,
							picture[i], null);
					k++;
				}

				// The individual images are dropped, and only the combined texture stays in the
				// list.
				sphereBitmaps.clear();
				sphereBitmaps.add(bitmap);
			}

		} else {
			// This toast shows only for a missing or empty folder; a folder holding just .nomedia
			// leaves the list empty without it.
			Toast.makeText(context, R.string.label_select_image,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * remove sphere layer from window
	 */
	public void removeOverlay() {
		windowManager.removeView(overlayLayout);
	}

}

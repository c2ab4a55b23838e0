/*
 * Puts a three-column grid into the supplied RelativeLayout at construction, but leaves it empty
 * until loadCategory picks one of four fixed sets of drawable resources. The current set lives in
 * the backgrounds array, which both the adapter and the click listener read. Each loadCategory
 * call replaces the array and attaches a new adapter over it. On a tap, saveBackground decodes the
 * chosen resource and writes it as a PNG. Its result, a path or null, goes to the listener with no
 * source URL.
 */
package com.km.gallerywithstickerlibrary.gallery.loader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.km.gallerywithstickerlibrary.R;
import com.km.gallerywithstickerlibrary.gallery.listener.ImageSelectionListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the backgrounds of one category as a grid in the given layout. A tapped background is
 * written to a file on external storage and its path handed to the listener, or null when the
 * file could not be written.
 */
public class TopBackgroundPresenter {

	private Activity activity;
	private ImageSelectionListener listener;
	private GridView backgroundGrid;
	/**
	 * Starting with an empty array gives the grid and the click handler a valid zero-length set
	 * before any category is loaded.
	 */
	private int[] backgrounds = new int[0];

	public TopBackgroundPresenter(Activity activity, RelativeLayout layout,
			ImageSelectionListener listener) {
		this.activity = activity;
		this.listener = listener;
		backgroundGrid = new GridView(activity);
		backgroundGrid.setNumColumns(3);
		layout.addView(backgroundGrid, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		backgroundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Decoding and writing run on the thread that delivers the click, before the
				// listener is called.
				TopBackgroundPresenter.this.listener.onImageSelected(
						saveBackground(backgrounds[position]), null);
			}
		});
	}

	/**
	 * Shows the backgrounds of "nature", "forest", "taj" or "waterfall"; any other name shows none.
	 */
	public void loadCategory(String category) {
		if ("nature".equals(category)) {
			backgrounds = new int[] { R.drawable.gallery_lib_nature_1,
					R.drawable.gallery_lib_nature_2, R.drawable.gallery_lib_nature_3 };
		} else if ("forest".equals(category)) {
			backgrounds = new int[] { R.drawable.gallery_lib_forest_1,
					R.drawable.gallery_lib_forest_2, R.drawable.gallery_lib_forest_3 };
		} else if ("taj".equals(category)) {
			backgrounds = new int[] { R.drawable.gallery_lib_taj_1,
					R.drawable.gallery_lib_taj_2, R.drawable.gallery_lib_taj_3 };
		} else if ("waterfall".equals(category)) {
			backgrounds = new int[] { R.drawable.gallery_lib_waterfall_1,
					R.drawable.gallery_lib_waterfall_2, R.drawable.gallery_lib_waterfall_3 };
		} else {
			// Unknown names land here. Because equals is called on the literals, a null category
			// also lands here without throwing.
			backgrounds = new int[0];
		}
		// A fresh adapter makes the grid redraw from the new array.
		backgroundGrid.setAdapter(new BackgroundAdapter());
	}

	/**
	 * Writes the background at its own size, unscaled, to a fixed file; each pick overwrites the
	 * last one.
	 */
	private String saveBackground(int drawableRes) {
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// By default decodeResource scales the bitmap to the screen density. Setting this to false
		// keeps the pixel size stored in the resource.
		decodeOptions.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
				drawableRes, decodeOptions);
		File file = new File(Environment.getExternalStorageDirectory(), "topbackground.png");
		try {
			// Makes sure the external storage directory exists before the file is opened.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// compress returns false when the bitmap cannot be encoded, and that case yields null
			// just as an exception does. PNG is lossless, so the quality argument of 100 has no
			// effect on the output.
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return written ? file.getAbsolutePath() : null;
		} catch (Exception e) {
			Log.d("KM", "unable to save background", e);
			return null;
		}
	}

	private class BackgroundAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return backgrounds.length;
		}

		@Override
		public Object getItem(int position) {
			return backgrounds[position];
		}

		@Override
		public long getItemId(int position) {
			// The resource id doubles as the item id.
			return backgrounds[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				int size = (int) (100 * activity.getResources().getDisplayMetrics().density);
				image = new ImageView(activity);
				image.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			image.setImageResource(backgrounds[position]);
			return image;
		}
	}
}

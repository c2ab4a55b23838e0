/*
 * Builds a grid and an empty-state text in code and adds both to the supplied LinearLayout. It
 * then fills the grid from a MediaStore query before the constructor returns. The query result is
 * kept as a list of file paths, the one piece of state shared by the adapter and the click
 * listener. The adapter draws each path as a tile, and the listener reports the path at the tapped
 * position. When the filtered list is empty, the grid is hidden and the text is shown instead.
 */
package com.km.gallerywithstickerlibrary.gallery.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.R;
import com.km.gallerywithstickerlibrary.gallery.listener.SelectionResultListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Fills the gallery tab with the device's photos, newest first, and hands the tapped photo's file
 * path to the listener. The views are built here and added to the given layout.
 */
public class GalleryPhotoLoader {

	private Context context;
	private SelectionResultListener listener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private GridView photoGrid;
	private TextView emptyView;
	private ArrayList<String> photoPaths = new ArrayList<String>();

	public GalleryPhotoLoader(Context context, LinearLayout layoutGalleryPhoto,
			SelectionResultListener listener, boolean landscape) {
		this.context = context;
		this.listener = listener;
		imageLoader = ImageLoader.getInstance();
		// Same options as the multi-selection grid.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
				.showImageOnFail(android.R.drawable.ic_menu_gallery).cacheOnDisk(true).build();

		photoGrid = new GridView(context);
		photoGrid.setNumColumns(landscape ? 5 : 3);
		emptyView = new TextView(context);
		emptyView.setText(R.string.gallery_lib_no_photos);
		emptyView.setGravity(Gravity.CENTER);
		// The text starts hidden. Both views sit in the layout so that either can be shown without
		// rebuilding it.
		emptyView.setVisibility(View.GONE);
		layoutGalleryPhoto.addView(emptyView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutGalleryPhoto.addView(photoGrid, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes photoPaths directly. This holds because the adapter serves
				// the same list in the same order.
				GalleryPhotoLoader.this.listener.onImagePicked(photoPaths.get(position));
			}
		});
		loadPhotos();
	}

	/**
	 * Queries every photo, newest first. Like the multi-selection grid, zero-length files and paths
	 * that do not exist are left out.
	 */
	private void loadPhotos() {
		String[] projection = { MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns._ID };
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, "datetaken DESC");
		// A null cursor leaves the list empty, which then shows the empty text.
		if (cursor != null) {
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataIndex);
				if (new File(path).length() != 0) {
					photoPaths.add(path);
				}
			}
			cursor.close();
		}
		// The adapter is attached only once the list is complete, so its count is final from the
		// first layout pass.
		photoGrid.setAdapter(new PhotoAdapter());
		if (photoPaths.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			photoGrid.setVisibility(View.GONE);
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return photoPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				// Tile height is 100 dp converted to pixels, so at density 2.0 it is 200 px. The
				// width fills the column.
				int size = (int) (100 * context.getResources().getDisplayMetrics().density);
				image = new ImageView(context);
				image.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			imageLoader.displayImage("file://" + photoPaths.get(position), image, options);
			return image;
		}
	}
}

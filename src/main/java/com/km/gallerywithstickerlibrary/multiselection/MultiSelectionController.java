/*
 * Drives the picker's gallery. On construction it queries MediaStore for every external image,
 * groups the rows into albums by bucket id, sorts them by name, picks a default album and fills
 * the photo grid with that album's images. Tapping an album reloads the grid from a bucket query;
 * tapping a photo either returns it straight to the activity or, in multi mode, appends it to a
 * horizontal strip capped at maxSelection. The strip adapter's path list is the selection state:
 * tapping a strip item removes it, Done returns the list once it holds at least minSelection
 * items, and clearSelection empties it. The inner adapters share the controller's image loader,
 * display options and photoPaths list.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.km.gallerywithstickerlibrary.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Class will be used for handling multi selection component views
 * 
 *
 */
public class MultiSelectionController implements android.view.View.OnClickListener {

	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LinearLayout selectedContainer;
	private HListView selectedStrip;
	/**
	 * Placeholders only; the constructor overwrites both with the caller's values.
	 */
	private int maxSelection = 5;
	private int minSelection = 1;
	private ArrayList<String> selectedPaths = new ArrayList<>();
	private int selectedIndex = -1;
	private LinearLayout galleryContainer;
	private ListView albumList;
	private GridView photoGrid;
	private boolean multiSelect;
	private AlbumAdapter albumAdapter;
	private ArrayList<AlbumItem> albums;
	private PhotoAdapter photoAdapter;
	private ArrayList<String> photoPaths;
	private TextView emptyView;
	private GalleryMultiSelectionActivity activity;
	private ImageView doneButton;
	private LinearLayout doneLayout;
	private HListView bottomListView;

	/**
	 * Album taps are ignored until this is true; loadAlbums sets it before running any query.
	 */
	private boolean albumsLoaded = false;
	private SelectedPhotoAdapter selectedAdapter;
	/**
	 * Gates cover loading in AlbumAdapter.getView. When false, a bound row's ImageView is left as
	 * it was; a scroll state change or a newly inflated row turns it back on.
	 */
	boolean reloadImages=true;
	/**
	 * The context must be a GalleryMultiSelectionActivity, because it is cast to that type for
	 * every callback.
	 */
	public MultiSelectionController(Context context, LinearLayout gallery,
			HListView selectedList, LinearLayout done, int minSelection,
			int maxSelection, final boolean islandscape, int doneImageRes) {
		this.maxSelection = maxSelection;
		this.minSelection = minSelection;

		galleryContainer = gallery;
		bottomListView = selectedList;
		doneLayout = done;

		activity = (GalleryMultiSelectionActivity) context;
		imageLoader = ImageLoader.getInstance();
		albumList = (ListView) galleryContainer
				.findViewById(R.id.listViewImage);
		emptyView = (TextView) galleryContainer
				.findViewById(R.id.textview_no_gallery_image);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
				.showImageOnFail(android.R.drawable.ic_menu_gallery).cacheOnDisk(true).build();
		albums = new ArrayList<>();
		selectedStrip = (HListView) bottomListView
				.findViewById(R.id.hListView1);
		selectedStrip.setHeaderDividersEnabled(true);
		selectedStrip.setFooterDividersEnabled(true);

		photoGrid = (GridView) galleryContainer.findViewById(R.id.gridGallery);
		
		// Landscape gets three grid columns; otherwise the layout's own column count stays.
		if (islandscape) {
			photoGrid.setNumColumns(3);
		}
		selectedContainer = (LinearLayout) bottomListView
				.findViewById(R.id.linearBottom);

		doneButton = (ImageView) doneLayout.findViewById(R.id.imageDone1);
		doneButton.setImageResource(doneImageRes);
		// Fills albums, then selects the default album and loads its photos into the grid before
		// any adapter is attached to the album list.
		loadAlbums();
		
		// Built after loadAlbums, because that method assigns a new albums list and this adapter
		// keeps whichever list it is handed.
		albumAdapter = new AlbumAdapter(galleryContainer.getContext(),
				albums);
		selectedAdapter = new SelectedPhotoAdapter(context,
				new ArrayList<String>());
		selectedStrip.setAdapter(selectedAdapter);

		
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example with minSelection 2: with one item in the strip, a toast shows the two
				// strings around the number 2; with two or more, the activity finishes with the
				// list.
				if(selectedAdapter.paths.size()>=minSelection)
					((GalleryMultiSelectionActivity) context).finishWithPaths(selectedAdapter.paths);
					else
						Toast.makeText(
								context,
								context.getString(R.string.select_atleast)+minSelection+context.getString(R.string.photo),
								Toast.LENGTH_SHORT).show();
				
			}
		});

		

		albumList.setAdapter(albumAdapter);
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the sorted albums list, the same list the adapter shows.
				if (albumsLoaded) {
					selectAlbum(position);
					loadPhotos(albums.get(position).bucketId);
					// Cleared after selectAlbum has queued its change notification, so the row
					// redraw that follows leaves cover images as they are.
					reloadImages = false;
				}
			}
		});
		
		albumList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Any scroll state change, including a return to idle, turns cover loading back on
				// for rows bound afterwards.
				reloadImages = true;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
		});
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// photoPaths holds the album last loaded, so it matches the grid's current
				// adapter.
				String path = photoPaths.get(position);
				if (multiSelect) {
					// The same photo tapped twice is added as two entries. The count shown next is
					// read back from the adapter, so it reflects a rejected add at the cap too.
					addSelected(path);
					((GalleryMultiSelectionActivity) context)
							.showSelectedCount(selectedAdapter.getCount());
				} else {
					((GalleryMultiSelectionActivity) context).finishWithPath(path);
				}
			}
		});
	}


	/**
	 * Method will remove selected item
	 * 
	 * @param selection
	 */
	private void removeSelected(int selection) {
		// The index is the strip position captured when that row was last bound.
		selectedAdapter.removePath(selection);
		selectedAdapter.notifyDataSetChanged();
		activity.showSelectedCount(selectedAdapter.getCount());
	}

	/**
	 * Rows whose file has zero length are skipped; File.length() also returns 0 for a file that
	 * does not exist, so missing files are dropped too.
	 */
	private void addPhotoIfValid(Cursor cursor, int index) {
		File file = new File(cursor.getString(index));
		if (file.length() != 0) {
			photoPaths.add(cursor.getString(index));
		}
	}

	/**
	 * Will load the photos of the given album
	 * 
	 * @param bucketId
	 */
	private void loadPhotos(String bucketId) {
		int dataIndex;
		String[] projection = { MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns._ID };

		Cursor cursor = galleryContainer.getContext().getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, "bucket_id=?", new String[] { bucketId },
						"datetaken DESC");

		// A fresh list on each call; PhotoAdapter.getCount reads this field, so it must be
		// assigned before the adapter is set.
		photoPaths = new ArrayList<String>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			dataIndex = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			addPhotoIfValid(cursor, dataIndex);
		}
		cursor.close();

		// The grid is shown first, then swapped for the empty text when no usable file was found,
		// for example an album whose files all have zero length.
		emptyView.setVisibility(View.GONE);
		photoGrid.setVisibility(View.VISIBLE);
		photoAdapter = new PhotoAdapter(galleryContainer.getContext(),
				photoPaths);
		photoGrid.setAdapter(photoAdapter);
		if (photoPaths == null || photoPaths.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
			photoGrid.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Will load all the available media albums of devices
	 */
	private void loadAlbums() {
		albumsLoaded = true;
		// A new list on each call; an adapter built earlier would keep the old one.
		albums = new ArrayList<AlbumItem>();

		int dataIndex;
		int bucketNameIndex;

		int idIndex;
		int bucketIdIndex;

		String[] projection = { MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.BUCKET_ID };

		Cursor cursor = galleryContainer
				.getContext()
				.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, null, null, "datetaken DESC ");

		// Holds the bucket ids already seen. Because rows arrive newest first, the first row of
		// each bucket wins, so an album's cover is its newest image.
		HashSet<String> albumSet = new HashSet<String>();
		for (int i = 0; i < cursor.getCount(); i++) {

			AlbumItem album = new AlbumItem();

			cursor.moveToPosition(i);

			dataIndex = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			bucketNameIndex = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
			bucketIdIndex = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
			idIndex = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns._ID);

			String name = cursor.getString(bucketNameIndex);
			album.setBucketName(name);				
			album.setCoverPath(cursor.getString(dataIndex));
			album.bucketId = cursor.getString(bucketIdIndex);

			// Buckets are kept apart by bucket id, so two folders with the same name are two albums.
			if (albumSet.add(album.bucketId))
				albums.add(album);

			// Prints once per image row, not once per album.
			System.out
					.println("=====> BUCKET_DISPLAY_NAME => "
							+ cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
		}
		cursor.close();

		// Sorted by name ignoring case, so "camera" sorts before "Screenshots".
		if (albums.size() > 0)
			Collections.sort(albums, new Comparator<AlbumItem>() {

				public int compare(AlbumItem lhs, AlbumItem rhs) {
					
					return lhs.getBucketName().compareToIgnoreCase(rhs.getBucketName());
				};
			});
		// Runs after sorting, so the chosen index points into the final order.
		selectDefaultAlbum();
	}

	/**
	 * Will select album from albums list
	 * 
	 * @param position
	 */
	private void selectAlbum(int position) {
		// Clearing every flag first leaves exactly one album marked; position must be a valid
		// index into albums.
		if (albums != null && albums.size() > 0) {
			for (int i = 0; i < albums.size(); i++) {
				albums.get(i).setSelected(false);
			}
			albums.get(position).setSelected(true);
			if (albumAdapter != null) {
				albumAdapter.notifyDataSetChanged();
				// Posted to the list's queue, so the scroll runs after the current click handling
				// has finished.
				albumList.post(new Runnable() {
					@Override
					public void run() {
						albumList.smoothScrollToPosition(position);
					}
				});
			}
		}
	}

	/**
	 * Shows the albums from the list given at construction and gives the one flagged selected a
	 * border background.
	 */
	public class AlbumAdapter extends BaseAdapter {

		ArrayList<AlbumItem> albums;
		LayoutInflater inflater;
		Context context;

		public AlbumAdapter(Context context, ArrayList<AlbumItem> albums) {

			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.albums = new ArrayList<AlbumItem>();
			this.albums = albums;
		}

		public AlbumItem getAlbum(int position) {
			return albums.get(position);
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return getAlbum(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A newly inflated row has no image yet, so inflating one turns cover loading on for
			// this call and later ones.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.gallery_lib_row_album_item, null);
				reloadImages = true;
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.imageView1);
			TextView txtAlbumName = (TextView) convertView
					.findViewById(R.id.albumName);

			if (albums.get(position).isSelected()) {
				convertView
				.setBackgroundResource(R.drawable.border);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			if(reloadImages){
			imageLoader.displayImage(
					"file://" + albums.get(position).coverPath, image,
					options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
			
			}
			txtAlbumName.setText(albums.get(position).bucketName);
			return convertView;
		}
	}

	/**
	 * One MediaStore bucket: its id, the path of its newest image used as the cover, its display
	 * name, and whether it is highlighted.
	 */
	public class AlbumItem {
		public String bucketId;

		private String coverPath;
		private String bucketName;
		private boolean selected;

		public String getBucketName() {
			return bucketName;
		}

		public void setBucketName(String bucketName) {
			this.bucketName = bucketName;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void setCoverPath(String path) {
			this.coverPath = path;
		}

		public boolean isSelected() {
			return selected;
		}
	}

	/**
	 * Grid adapter for one album. checkedStates maps a grid position to its toggle state and
	 * starts empty, so every toggle begins unchecked.
	 */
	public class PhotoAdapter extends BaseAdapter {

		ArrayList<String> paths;
		LayoutInflater inflater;
		Context context;
		SparseBooleanArray checkedStates;
		CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The tag holds the toggle's grid position, which getView sets before attaching
				// this listener.
				checkedStates.put((Integer) buttonView.getTag(), isChecked);
				if (photoAdapter.getSelectedPaths().size() > 0) {
				}

			}
		};

		public PhotoAdapter(Context context, ArrayList<String> paths) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			checkedStates = new SparseBooleanArray();

			this.paths = new ArrayList<String>();
			this.paths = paths;
		}

		/**
		 * Walks the paths in order and keeps those whose position is checked; positions never
		 * toggled read as false.
		 */
		public ArrayList<String> getSelectedPaths() {

			ArrayList<String> selected = new ArrayList<String>();

			for (int i = 0; i < paths.size(); i++) {
				if (checkedStates.get(i)) {
					 selected.add(paths.get(i));
				}
			}
			 return selected;
		}

		@Override
		public int getCount() {
			// Reads the controller's photoPaths field, the same list loadPhotos passed to this
			// adapter.
			return photoPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.gallery_lib_row_multiphoto_item_multiselection,
								null);
			}
			ToggleButton toggle = (ToggleButton) convertView
					.findViewById(R.id.toggleButton1);
			ImageView image = (ImageView) convertView
					.findViewById(R.id.imageView1);
			imageLoader.displayImage("file://" + photoPaths.get(position),
					image, options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
			// The tag must be set before setChecked: on a recycled view the shared listener is
			// still attached and fires on setChecked, so it records this position's own state back
			// unchanged instead of writing under the old position.
			toggle.setTag(position);
			toggle.setChecked(checkedStates.get(position));
			toggle.setOnCheckedChangeListener(checkedListener);
			return convertView;
		}
	}

	/**
	 * Will add selected path of selected photo
	 * 
	 * @param path
	 */
	private void addSelected(String path) {
		selectedAdapter.addPath(path);
	}

	/**
	 * Holds the current selection; its paths list is what Done returns and what clearSelection
	 * empties.
	 */
	public class SelectedPhotoAdapter extends BaseAdapter {

		ArrayList<String> paths;
		LayoutInflater inflater;
		Context context;

		public SelectedPhotoAdapter(Context context, ArrayList<String> paths) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.paths = new ArrayList<String>();
			this.paths = paths;
		}

		private void addPath(String path) {
			// Example with maxSelection 5: the sixth add shows the limit toast and leaves the list
			// at five items.
			if (paths.size() < maxSelection) {
				paths.add(path);
				notifyDataSetChanged();
			} else {
				Toast.makeText(
						context,
						context.getString(R.string.maximum)+maxSelection+context.getString(R.string.photo_can_select),
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * ArrayList.remove(int) shifts later items left; the notification then rebinds the rows so
		 * each click handler picks up its new position.
		 */
		private void removePath(int index) {
			paths.remove(index);
			notifyDataSetChanged();
		}

		public String getItemPath(int position) {
			return paths.get(position);
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemPath(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gallery_lib_test_item_1, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);

			imageLoader.displayImage("file://" + paths.get(position),
					image, options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});

			// The handler captures the position from this bind, which stays current because each
			// removal triggers a rebind.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeSelected(position);

				}
			});

			return convertView;
		}

	}

	/**
	 * Method will return number of photos available in album
	 * 
	 * @param bucketId
	 * @return the photo count, or -1 if the query returned no cursor
	 */
	private int countPhotos(String bucketId) {

		String[] projection = { MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns._ID };

		Cursor cursor = galleryContainer.getContext().getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, "bucket_id=?", new String[] { bucketId },
						"datetaken DESC");

		int count = -1;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}

		return count;
	}

	/**
	 * Will select default album of camera otherwise whichever have maximum
	 * photos as default 
	 */
	private void selectDefaultAlbum() {

		int count = 0;
		int index = -1;
		if (albums != null) {
			for (int i = 0; i < albums.size(); i++) {
				if (albums.get(i).getBucketName().equalsIgnoreCase("camera")){
					index = i;
					break;
				}
				if (countPhotos(albums.get(i).bucketId) > count) {
					count = countPhotos(albums.get(i).bucketId);
					index = i;
				}
			}

		}
		// index stays -1 when there are no albums, or when no album is named camera and none has
		// more than zero rows; the grid then gets no adapter.
		if (index != -1 && albumList != null) {
		
			// Marked without a notification; the album adapter, built right after this in the
			// constructor, reads the flag on its first draw.
			albums.get(index).setSelected(true);
			loadPhotos(albums.get(index).bucketId);
		final	int position = index;
			albumList.post(new Runnable() {
				@Override
				public void run() {
					albumList.smoothScrollToPosition(position);
				}
			});
		}
	}

	/**
	 * Will clear the selected photo list
	 */
	public void clearSelection() {
		// The strip adapter's paths are the ones Done returns.
		selectedAdapter.paths.clear();
		// The strip's own rows vanish through this notify; the steps below empty selectedPaths and
		// the container's child views.
		selectedAdapter.notifyDataSetChanged();
		if (selectedPaths != null) {
			selectedPaths.clear();
			selectedIndex = -1;
		}

		if (selectedContainer != null) {
			selectedContainer.removeAllViews();
		}
	}

	/**
	 * Will decide if multi selection is on or off
	 */
	public void setMultiSelect(boolean multiSelect) {
		// Read on each grid tap, so a later change applies to later taps.
		this.multiSelect = multiSelect;
	}

	@Override
	public void onClick(View v) {
	}

	
}

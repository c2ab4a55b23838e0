/*
 * Hosts a picture picker with up to three tabs: photos on the device, a Flickr keyword search, and
 * category backgrounds. Each tab's view is inflated on its first selection and inserted into the
 * shared container. After that it is only switched between VISIBLE and GONE, so its state survives
 * tab changes. Every source ends in onImageSelected, which returns the chosen file path to the
 * caller as the activity result, plus the photo page URL for Flickr picks. Flickr results come
 * from FlickrSearchTask, whose grid clicks start DownloadImageTask to save the photo locally
 * before reporting it.
 */
package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.gallerywithstickerlibrary.R;
import com.km.gallerywithstickerlibrary.gallery.flickr.FlickrPhoto;
import com.km.gallerywithstickerlibrary.gallery.flickr.FlickrPhotoAdapter;
import com.km.gallerywithstickerlibrary.gallery.listener.ImageSelectionListener;
import com.km.gallerywithstickerlibrary.gallery.listener.SelectionResultListener;
import com.km.gallerywithstickerlibrary.gallery.loader.GalleryPhotoLoader;
import com.km.gallerywithstickerlibrary.gallery.loader.TopBackgroundPresenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryTabActivity extends Activity implements
		ImageSelectionListener, SelectionResultListener {
	private TextView titleText;
	private TextView galleryTab;
	private TextView webSearchTab;
	private TextView topBackgroundTab;
	private String title;

	private View galleryView;
	private View flickrView;
	private View topBackgroundView;
	private View container;


	private boolean flickrEnabled;
	private boolean topBackgroundEnabled;
	private int searchIconRes;
	private int selectedTabRes;
	private int topBackgroundRes;
	private int selectedIconRes;
	/**
	 * Every pick is routed through this reference. It starts as the activity itself, so
	 * onImagePicked and DownloadImageTask both end in this class's onImageSelected.
	 */
	private ImageSelectionListener callback = this;
	/**
	 * Once setupTabs has run, exactly one of these three flags is true. Each tab's click handler
	 * checks its own flag, so clicking the tab that is already selected does nothing.
	 */
	private boolean galleryTabSelected = false;
	private boolean webSearchSelected = false;
	private boolean topBackgroundSelected = false;
	private boolean landscape;
	private TopBackgroundPresenter topBackgroundPresenter;
	private GalleryPhotoLoader galleryPhotoLoader;
	private LinearLayout galleryPhotoLayout;
	private RelativeLayout remotePhotoLayout;
	private LinearLayout bottomIconsLayout;
	private Button natureButton;
	private Button forestButton;
	private Button tajButton;
	private Button waterfallButton;

	/**
	 * Category passed to the background presenter. It is set to forest when that tab is first
	 * built, which matches resetButtonColors highlighting the forest button.
	 */
	String selectedCategory;

	private TextView emptyText;
	private ImageView searchButton;
	private TextView warnText;
	private GridView flickrGrid;
	private FlickrPhotoAdapter flickrAdapter;
	private EditText searchEditText;
	/**
	 * Last parsed search results. Grid item clicks index into this list by position, so it must be
	 * the same list the adapter shows.
	 */
	private ArrayList<FlickrPhoto> flickrPhotos = new ArrayList<FlickrPhoto>();
	/**
	 * Trimmed query text shared by the search button, the keyboard GO action, searchPerform and
	 * FlickrSearchTask. The task reads it on its worker thread.
	 */
	String searchText = null;
	/**
	 * Dialog shown while a chosen Flickr photo downloads. The grid click handler sets it and
	 * DownloadImageTask dismisses it. FlickrSearchTask has its own dialog field with the same
	 * name, which hides this one inside the task.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Flickr page URL of the photo being downloaded, returned to the caller as the licence extra.
	 */
	private String sourceUrl;

	@Override
	public void onImagePicked(String imagePath) {
		// Device-gallery and background picks carry no source URL, so their result intent gets no
		// licence extra.
		callback.onImageSelected(imagePath, null);
	}

	/**
	 * Shows the web and background tabs only when the launching extras enabled them. If both are
	 * hidden, the gallery tab is hidden too, since a single tab has nothing to switch to. The
	 * gallery tab starts selected and its view is shown at once.
	 */
	private void setupTabs() {
		galleryTab = (TextView) findViewById(R.id.gallery_lib_galleryTab);
		webSearchTab = (TextView) findViewById(R.id.gallery_lib_webSearchTab);
		topBackgroundTab = (TextView) findViewById(R.id.gallery_lib_topBackgroundTab);
		if (flickrEnabled) {
			webSearchTab.setVisibility(View.VISIBLE);
		} else {
			webSearchTab.setVisibility(View.GONE);
		}
		if (topBackgroundEnabled) {
			topBackgroundTab.setVisibility(View.VISIBLE);
		} else {
			topBackgroundTab.setVisibility(View.GONE);
		}

		if (webSearchTab.getVisibility() == View.GONE
				&& topBackgroundTab.getVisibility() == View.GONE) {
			galleryTab.setVisibility(View.GONE);
		} else {
			galleryTab.setVisibility(View.VISIBLE);
		}
		galleryTabSelected = true;
		showGalleryView();
		galleryTab.setBackgroundResource(selectedTabRes);
		galleryTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!galleryTabSelected) {
					galleryTabSelected = true;
					webSearchSelected = false;
					topBackgroundSelected = false;

					// The selected tab gets the caller-provided drawable and the other two are
					// cleared to transparent, so only one tab looks highlighted.
					galleryTab.setBackgroundResource(selectedTabRes);
					webSearchTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					topBackgroundTab.setBackgroundColor(getResources()
							.getColor(R.color.transparent));
					showGalleryView();
				}
			}
		});

		webSearchTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!webSearchSelected) {
					galleryTabSelected = false;
					webSearchSelected = true;
					topBackgroundSelected = false;

					webSearchTab.setBackgroundResource(selectedTabRes);
					galleryTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					topBackgroundTab.setBackgroundColor(getResources()
							.getColor(R.color.transparent));
					showFlickrView();
				}
			}
		});
		topBackgroundTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!topBackgroundSelected) {
					galleryTabSelected = false;
					webSearchSelected = false;
					topBackgroundSelected = true;

					topBackgroundTab.setBackgroundResource(selectedTabRes);
					galleryTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					webSearchTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					showTopBackgroundView();
				}
			}
		});
	}

	/**
	 * Clears all four category buttons to transparent, then gives the selected drawable only to
	 * the button whose view id matches. An id matching none of them leaves all four cleared. Text
	 * is set to black in both passes, so the selection shows through the background alone.
	 */
	private void updateButtonSelection(int id) {
		forestButton.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		natureButton.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		tajButton.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		waterfallButton.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		forestButton.setTextColor(getResources().getColor(R.color.black_color));
		natureButton.setTextColor(getResources().getColor(R.color.black_color));
		tajButton.setTextColor(getResources().getColor(R.color.black_color));
		waterfallButton
				.setTextColor(getResources().getColor(R.color.black_color));

		if (id == R.id.imageButtonForest) {
			forestButton.setBackgroundResource(selectedIconRes);
			forestButton.setTextColor(getResources().getColor(
					R.color.black_color));
		} else if (id == R.id.imageButtonNature) {
			natureButton.setBackgroundResource(selectedIconRes);
			natureButton.setTextColor(getResources().getColor(
					R.color.black_color));
		} else if (id == R.id.imageButtonTaj) {
			tajButton.setBackgroundResource(selectedIconRes);
			tajButton
					.setTextColor(getResources().getColor(R.color.black_color));
		} else if (id == R.id.imageButtonWaterFall) {
			waterfallButton.setBackgroundResource(selectedIconRes);
			waterfallButton.setTextColor(getResources().getColor(
					R.color.black_color));
		}
	}

	/**
	 * On the first call, inflates the device-photo layout and hands its inner LinearLayout to
	 * GalleryPhotoLoader, along with this activity as listener and the orientation flag. Later
	 * calls only make the view visible. The other two tab views are hidden if they have been
	 * built.
	 */
	private void showGalleryView() {
		if (galleryView == null) {
			LayoutInflater li = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			galleryView = li.inflate(R.layout.gallery_lib_singleselection_gallery,
					null);
			galleryPhotoLayout = (LinearLayout) galleryView
					.findViewById(R.id.layoutGalleryPhoto);
			galleryPhotoLoader = new GalleryPhotoLoader(getBaseContext(),
					galleryPhotoLayout, GalleryTabActivity.this, landscape);
			// The view is inserted at child index 0. Which tab shows is decided by visibility,
			// because the other views are set to GONE below.
			container = findViewById(R.id.container);
			((ViewGroup) container).addView(galleryView, 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			galleryView.setVisibility(View.VISIBLE);
		}
		if (flickrView != null) {
			flickrView.setVisibility(View.GONE);
		}
		if (topBackgroundView != null) {
			topBackgroundView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the search tab once: the grid, the warning and empty-result labels, the search field,
	 * and the button with the caller's search icon. Both the button and the keyboard GO action
	 * start FlickrSearchTask after a connectivity check.
	 */
	private void showFlickrView() {
		if (flickrView == null) {
			// Add flickr
			LayoutInflater li = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			flickrView = li.inflate(R.layout.gallery_lib_flickrgrid, null);

			flickrGrid = (GridView) flickrView.findViewById(R.id.gridView);

			warnText = (TextView) flickrView.findViewById(R.id.textWarn);
			emptyText = (TextView) flickrView.findViewById(R.id.textWarn2);

			searchEditText = (EditText) flickrView
					.findViewById(R.id.txtViewSearch);

			searchButton = (ImageView) flickrView.findViewById(R.id.btnSearch);
			searchButton.setImageResource(searchIconRes);

			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					searchText = searchEditText.getText().toString().trim();
					// An empty or whitespace-only query shows a prompt instead of starting a
					// search.
					if (searchText != null && searchText.length() > 0) {
						if (isNetworkAvailable()) {
							new FlickrSearchTask(GalleryTabActivity.this)
									.execute();
						} else {
							Toast.makeText(getBaseContext(),
									getString(R.string.lable_check_internet),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								getBaseContext(),
								getString(R.string.msg_enter_some_text_for_search),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Only the GO action triggers a search; other editor actions pass through
					// untouched.
					if (actionId == EditorInfo.IME_ACTION_GO) {
						searchText = searchEditText.getText().toString().trim();
						if (isNetworkAvailable()) {
							new FlickrSearchTask(GalleryTabActivity.this)
									.execute();
						} else {
							Toast.makeText(getBaseContext(),
									getString(R.string.lable_check_internet),
									Toast.LENGTH_SHORT).show();
						}
					}
					// Returning false leaves the action unconsumed, so the system still applies
					// its default handling.
					return false;
				}
			});

			container = findViewById(R.id.container);
			((ViewGroup) container).addView(flickrView, 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));


		} else {
			flickrView.setVisibility(View.VISIBLE);
		}
		if (galleryView != null) {
			galleryView.setVisibility(View.GONE);
		}
		if (topBackgroundView != null) {
			topBackgroundView.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns false when there is no active network; otherwise returns whether that network
	 * reports itself connected. It does not test whether Flickr itself can be reached.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext()
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			return activeNetworkInfo.isConnected();
		}
		return false;
	}

	/**
	 * On the first call, inflates the background layout, applies the caller's strip background and
	 * wires the four category buttons. It then creates the presenter and loads the forest
	 * category. Later calls only toggle visibility.
	 */
	private void showTopBackgroundView() {
		if (topBackgroundView == null) {
			LayoutInflater li = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			topBackgroundView = li.inflate(R.layout.gallery_lib_activity_topbackground,
					null);
			remotePhotoLayout = (RelativeLayout) topBackgroundView
					.findViewById(R.id.layout_remote_photo);

			bottomIconsLayout = (LinearLayout) topBackgroundView
					.findViewById(R.id.bottomicons);

			bottomIconsLayout.setBackgroundResource(topBackgroundRes);

			natureButton = (Button) topBackgroundView
					.findViewById(R.id.imageButtonNature);
			forestButton = (Button) topBackgroundView
					.findViewById(R.id.imageButtonForest);
			tajButton = (Button) topBackgroundView
					.findViewById(R.id.imageButtonTaj);
			waterfallButton = (Button) topBackgroundView
					.findViewById(R.id.imageButtonWaterFall);

			// Highlights forest before the first load so the buttons match the default category
			// set below.
			resetButtonColors();

			natureButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedCategory = "nature";
					topBackgroundPresenter.loadCategory(selectedCategory);

					updateButtonSelection(v.getId());
				}
			});
			forestButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedCategory = "forest";
					topBackgroundPresenter.loadCategory(selectedCategory);
					updateButtonSelection(v.getId());
				}
			});
			tajButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedCategory = "taj";
					topBackgroundPresenter.loadCategory(selectedCategory);
					updateButtonSelection(v.getId());
				}
			});
			waterfallButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedCategory = "waterfall";
					topBackgroundPresenter.loadCategory(selectedCategory);
					updateButtonSelection(v.getId());
				}
			});
			// Every category handler calls loadCategory on this presenter. It is created here,
			// before the view is added to the container, so no click can reach a null presenter.
			topBackgroundPresenter = new TopBackgroundPresenter(this,
					remotePhotoLayout, this);
			selectedCategory = "forest";
			topBackgroundPresenter.loadCategory(selectedCategory);

			container = findViewById(R.id.container);
			((ViewGroup) container).addView(topBackgroundView, 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			topBackgroundView.setVisibility(View.VISIBLE);
		}
		if (galleryView != null) {
			galleryView.setVisibility(View.GONE);
		}
		if (flickrView != null) {
			flickrView.setVisibility(View.GONE);
		}
	}

	/**
	 * Has the same effect as updateButtonSelection with the forest button's id: forest gets the
	 * selected drawable and the rest turn transparent.
	 */
	private void resetButtonColors() {
		forestButton.setBackgroundResource(selectedIconRes);
		natureButton.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		tajButton.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		waterfallButton.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		forestButton.setTextColor(getResources().getColor(R.color.black_color));
		natureButton.setTextColor(getResources().getColor(R.color.black_color));
		tajButton.setTextColor(getResources().getColor(R.color.black_color));
		waterfallButton
				.setTextColor(getResources().getColor(R.color.black_color));
	}

	public ArrayList<FlickrPhoto> parseFlickrPhotos(JSONArray photosArray) {
		ArrayList<FlickrPhoto> photos = new ArrayList<FlickrPhoto>();

		try {

			for (int i = 0; i < photosArray.length(); i++) {
				JSONObject photoObject = photosArray.getJSONObject(i);

				String thumbnailUrl = "https://farm"
						+ photoObject.getString("farm")
						+ ".staticflickr.com/"
						+ photoObject.getString("server") + "/"
						+ photoObject.getString("id") + "_"
						+ photoObject.getString("secret") + "_q.jpg";

				String downloadUrl = "https://farm"
						+ photoObject.getString("farm")
						+ ".staticflickr.com/"
						+ photoObject.getString("server") + "/"
						+ photoObject.getString("id") + "_"
						+ photoObject.getString("secret") + "_c.jpg";

				String id = photoObject.getString("id");
				String ownerId = photoObject.getString("owner");

				FlickrPhoto photo = new FlickrPhoto(
						photoObject.getString("title"), thumbnailUrl, downloadUrl);
				photo.setId(id);
				photo.setOwner(ownerId);
				photos.add(photo);
			}
		} catch (JSONException e) {
			Log.v("KM", "Error with Photo Parse ", e);
			photos = null;
		}

		return photos;
	}

	/**
	 * A non-null path finishes the activity with RESULT_OK and the path extra, plus a licence
	 * extra when a source URL is given. A null path, such as from a failed download, only sets
	 * RESULT_CANCELED and leaves the activity open.
	 */
	@Override
	public void onImageSelected(String imagePath, String sourceUrl) {
		if (imagePath != null) {
			Intent intent = new Intent();
			intent.putExtra("path", imagePath);
			if (sourceUrl != null) {
				intent.putExtra("licence", sourceUrl);
			}
			setResult(RESULT_OK, intent);
			this.finish();
		} else {
			setResult(RESULT_CANCELED);
		}
	}

	/**
	 * A new adapter is built on each search, so the grid shows only the latest result list.
	 */
	public void populateFlickrGrid(ArrayList<FlickrPhoto> photos) {
		flickrAdapter = new FlickrPhotoAdapter(this, R.layout.gallery_lib_flickrrow,
				photos);

		flickrGrid.setAdapter(flickrAdapter);
	}

	/**
	 * When the ad manager reports that an ad is due, Back shows the ad instead of leaving the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (AdManager.shouldShowAd(getApplication())) {
			AdManager.showAd();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Reads all configuration from the launching intent before setupTabs, which depends on the
	 * enable flags and drawable resources. Each missing extra falls back to false or the library's
	 * default drawable. Orientation is locked from the landscape extra, and the same flag is later
	 * passed to GalleryPhotoLoader.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.gallery_lib_activity_gallery_tab);

		landscape = getIntent().getBooleanExtra(IntentKeys.landscapeExtra,
				false);

		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}

		titleText = (TextView) findViewById(R.id.gallery_lib_txtTitle);
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra(IntentKeys.titleExtra);
			titleText.setText(title);

			flickrEnabled = intent.getBooleanExtra(IntentKeys.flickrEnableExtra,
					false);
			topBackgroundEnabled = intent.getBooleanExtra(
					IntentKeys.topBackgroundEnableExtra, false);
			searchIconRes = intent.getIntExtra(
					IntentKeys.flickrSearchIconExtra,
					R.drawable.gallery_lib_selector_btn_search);
			selectedTabRes = intent.getIntExtra(IntentKeys.selectedTabIconExtra,
					R.drawable.gallery_lib_tab_selected);
			topBackgroundRes = intent.getIntExtra(IntentKeys.bgImageExtra,
					R.drawable.gallery_lib_bg_topbackground);
			selectedIconRes = intent.getIntExtra(
					IntentKeys.selectedTopBackgroundIconExtra,
					R.drawable.gallery_lib_top_background_selected);

		}


		setupTabs();
		if (AdManager.shouldShowAd(getApplication())) {
			AdManager.showAd();
		}
	}

	/**
	 * Downloads one URL on a worker thread, decodes it as a bitmap, writes it as fbsource.png in
	 * the external storage root and reports that path. On any failure filePath stays null, and the
	 * pick is reported with a null path.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, String> {
		boolean landscape;
		String filePath = null;

		protected String downloadImage(String... urls) {
			try {
				URL url = new URL(urls[0]);
				Bitmap bitmap = BitmapFactory.decodeStream((InputStream) url
						.getContent());
				if (bitmap != null) {

					// Records whether the picture is wider than it is tall; a square image counts
					// as portrait.
					if (bitmap.getWidth() > bitmap.getHeight()) {
						landscape = true;
					} else {
						landscape = false;
					}

					saveBitmap(bitmap);
				}

			} catch (Exception e) {
				Log.d("KM", "unable to download facebook Image", e);
			}
			// The task result is null here; the saved path travels in filePath instead.
			return null;
		}

		protected void onDownloadFinished(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Runs on the UI thread through onPostExecute, so it may finish the activity.
			callback.onImageSelected(filePath, sourceUrl);
		}

		private void saveBitmap(Bitmap bitmap) throws IOException {
			// Every download writes to this same file, so each pick overwrites the previous one.
			filePath = Environment.getExternalStorageDirectory().toString()
					+ "/fbsource.png";
			File fileImage = new File(filePath);

			File parentDir = fileImage.getParentFile();
			parentDir.mkdirs();

			FileOutputStream outStream = new FileOutputStream(fileImage);
			// PNG is lossless, so compress ignores the quality value 90.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
			outStream.close();
		}

		@Override
		protected String doInBackground(String... urls) {
			return downloadImage(urls);
		}

		@Override
		protected void onPostExecute(String result) {

			onDownloadFinished(result);
		}
	}

	/**
	 * Queries Flickr's photo search for searchText, with safe search on and a licence filter, and
	 * reads the whole JSON response on a worker thread. onPostExecute parses the response and
	 * fills the grid. It also toggles the empty-result label and installs the click handler that
	 * starts a download.
	 */
	public class FlickrSearchTask extends
			AsyncTask<Void, Void, Void> {

		JSONObject responseJson;
		ProgressDialog progressDialog;
		Context context;

		public FlickrSearchTask(Context ctx) {
			this.context = ctx;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This dialog belongs to the task and is dismissed in onPostExecute. It is separate
			// from the activity's download dialog.
			progressDialog = ProgressDialog.show(context, "", getString(R.string.msg_searching_flickr));
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// URLEncoder.encode escapes the query for the URL; for example, red car becomes
				// red+car.
				URL url = new URL(
						"https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&text="
								+ URLEncoder.encode(searchText)
								+ "&safe_search=1&format=json&nojsoncallback=1&license=4%2C5%2C8");
				URLConnection connection = url.openConnection();
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}

				this.responseJson = new JSONObject(builder.toString());

			} catch (Exception e) {
				Log.v("KM", "Error parsing data doInBackground ", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (this.responseJson != null) {

				try {
					JSONObject photosObject = this.responseJson
							.getJSONObject("photos");
					JSONArray photosArray = photosObject
							.getJSONArray("photo");
					// The list is kept in the field because the click handler below looks photos
					// up by grid position.
					flickrPhotos = parseFlickrPhotos(photosArray);
					populateFlickrGrid(flickrPhotos);
					// Emptiness is judged from the raw response array, not from the parsed list.
					if (photosArray.length() == 0) {
						emptyText.setVisibility(View.VISIBLE);
					} else {
						emptyText.setVisibility(View.GONE);
					}
					flickrGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {

							// the download task dismisses the activity's dialog
							GalleryTabActivity.this.progressDialog = new ProgressDialog(context);
							GalleryTabActivity.this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							GalleryTabActivity.this.progressDialog.setMessage(getString(R.string.msg_download_flickr_photo));
							GalleryTabActivity.this.progressDialog.show();
							DownloadImageTask task = new DownloadImageTask();
							sourceUrl = "https://www.flickr.com/photos/"
									+ flickrPhotos.get(position).getOwner() + "/"
									+ flickrPhotos.get(position).getId() + "/";

							task.execute(flickrPhotos.get(position).getDownloadUrl());
						}
					});
					flickrGrid.setVisibility(View.VISIBLE);
					warnText.setVisibility(View.GONE);

				} catch (JSONException e) {
					Log.v("KM", "Error parsing data. onPostExecute ", e);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Applies the same checks as the search button: empty input shows a prompt, no network shows a
	 * warning, otherwise a search task starts. It reads searchEditText, so the web search tab must
	 * have been built first.
	 */
	public void searchPerform() {
		searchText = searchEditText.getText().toString().trim();
		if (searchText != null && searchText.length() > 0) {
			if (isNetworkAvailable()) {
				new FlickrSearchTask(GalleryTabActivity.this).execute();
			} else {
				Toast.makeText(getBaseContext(),
						getString(R.string.lable_check_internet),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getBaseContext(),
					getString(R.string.msg_enter_some_text_for_search),
					Toast.LENGTH_SHORT).show();
		}
	}
}

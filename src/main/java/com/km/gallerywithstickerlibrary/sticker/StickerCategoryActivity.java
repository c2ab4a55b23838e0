/*
 * Shows sticker categories in a grid and passes the chosen stickers back to its caller. onCreate
 * reads optional theming resource ids, then either shows categories already held in StickerCache
 * or downloads the index through a StickerLoader, whose callback stores the list in the cache and
 * builds the grid. Tapping a category opens StickerSelectionActivity with request code 1001, and
 * that screen's StickerpathList result becomes this activity's own result. Ads are shown on entry
 * and on back navigation whenever AdManager reports one ready.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dexati.adclient.AdManager;
import com.km.gallerywithstickerlibrary.R;

import java.util.ArrayList;

public class StickerCategoryActivity extends Activity implements StickerLoader.LoadCallback {
    private Toast toast;

    protected ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private GridView gridView;
    private CategoryAdapter adapter;
    private StickerLoader stickerLoader;
    private int backButtonRes;
    private int doneButtonRes;
    private int topBarRes;
    private ImageView backImageView;
    private LinearLayout topBar;

    private void loadCategories() {
        // A non-empty cache skips the download, so categories are fetched at most once per process
        // unless the cache is cleared. With an empty cache and no network, the activity shows the
        // toast and closes.
        if (StickerCache.categories != null && StickerCache.categories.size() > 0) {
            setupGrid();
        } else {
            if (!isNetworkAvailable()) {
                toast.show();
                finish();
            } else {
                // The type "Index" makes the loader parse the response as a category list and
                // reply through onCategoriesLoaded.
                stickerLoader.load(this, this, "Index", "http://stickers.example/v1/index.json");
            }
        }
    }

    @SuppressLint("ShowToast")
    private Toast createNetworkToast() {
        Toast t = Toast.makeText(this, getString(R.string.check_ntwrk), Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        return t;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true only when there is an active network and it is connected; a null
        // NetworkInfo counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * This must run before the grid draws any rows, because CategoryAdapter.getView reads the
     * imageLoader and displayOptions set here.
     */
    private void setupGrid() {
        gridView = (GridView) findViewById(R.id.gridStickersCategory);
        imageLoader = ImageLoader.getInstance();
        // The loading drawable stands in when an icon address is empty or fails to load, and
        // fetched icons are kept on disk.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_loading)
                .showImageOnFail(R.drawable.ic_loading)
                .cacheOnDisk(true).build();

        adapter = new CategoryAdapter(this,
                StickerCache.categories);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                String filename = StickerCache.categories.get(pos).getName();
                // The sticker-list address is the index base plus the category's relative url; for
                // example, base "x/" and url "y.json" give "x/y.json".
                String jsonPath = StickerCache.categories.get(pos).getBase()
                        + StickerCache.categories.get(pos).getUrl();
                Intent i = new Intent(StickerCategoryActivity.this,
                        StickerSelectionActivity.class);
                i.putExtra("back_button", backButtonRes);
                i.putExtra("done_button", doneButtonRes);
                i.putExtra("top_bar", topBarRes);
                // The category name is sent as "filename", and the selection screen uses it as its
                // key in StickerCache.selectionCache.
                i.putExtra("filename", filename);
                i.putExtra("jsonPath", jsonPath);
                // onActivityResult acts only on request code 1001.
                startActivityForResult(i, 1001);
            }
        });
    }

    @Override
    public void onLoadError() {

        // The activity finishes only when the network is also down; while a connection exists it
        // stays open and no grid is built.
        if (!isNetworkAvailable()) {
            toast.show();
            finish();
        }
    }

    @Override
    public void onStickersLoaded(String type, ArrayList<Sticker> stickers) {

    }

    @Override
    public void onCategoriesLoaded(ArrayList<StickerCategory> categories) {
        // The result replaces the shared cache so later visits skip the download. Only non-empty
        // lists arrive here, because handleResponse passes on no empty result.
        StickerCache.categories = categories;
        setupGrid();
    }

    @Override
    public void onNoNetwork() {
        if (!isNetworkAvailable()) {
            toast.show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any exception while reading the result is swallowed, and the activity stays as it was.
        try {
            // Any result other than RESULT_OK, such as a selection screen that finishes without
            // setting one, is ignored and the grid stays open.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1001) {
                    ArrayList<String> stickerpath = intent
                            .getStringArrayListExtra("StickerpathList");

                    // The selection screen sends a null list when none of the chosen stickers were
                    // in the image loader's disk cache. In that case the activity shows the
                    // network toast and closes without setting a result.
                    if (stickerpath != null) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("StickerpathList", stickerpath);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        toast.show();
                        finish();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * This View click handler always finishes, unlike onBackPressed, and it shows an ad first when
     * one is ready.
     */
    public void onBackPress(View v) {

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // When an ad is ready, it is shown in place of leaving, so the activity stays open.
        // Otherwise the default back behaviour finishes it.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_lib_activity_sticker_category);
        // The toast must exist before loadCategories runs, because that call may show it
        // immediately.
        toast = createNetworkToast();
        backButtonRes = getIntent().getIntExtra("back_button", 0);
        doneButtonRes = getIntent().getIntExtra("done_button", 0);
        topBarRes = getIntent().getIntExtra("top_bar", 0);
        backImageView = (ImageView) findViewById(R.id.imageviewback);
        topBar = (LinearLayout) findViewById(R.id.topBar);
        stickerLoader = new StickerLoader();
        loadCategories();
        // Theming applies only when both the back and done ids were passed; a missing extra
        // defaults to 0.
        if (backButtonRes != 0 && doneButtonRes != 0) {
            backImageView.setImageResource(backButtonRes);
            topBar.setBackgroundResource(topBarRes);
        }
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

    }

    public class CategoryAdapter extends BaseAdapter {

        Context context;
        ArrayList<StickerCategory> categories = new ArrayList<StickerCategory>();

        LayoutInflater inflater = null;

        public CategoryAdapter(Context context,
                               ArrayList<StickerCategory> categories) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        /**
         * This returns null for every position; the click listener reads StickerCache.categories
         * by position instead.
         */
        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.gallery_lib_sticker_row_category_item, null);
            }
            ImageView stickerDisplay = (ImageView) convertView
                    .findViewById(R.id.imageView1);

            TextView titileTextView = (TextView) convertView
                    .findViewById(R.id.textviewStickername);
            titileTextView.setText(this.categories.get(position).getName());
            imageLoader.displayImage(
                    this.categories.get(position).getBase() + categories.get(position).getIcon(), stickerDisplay, displayOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                Bitmap loadedImage) {

                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }

                    });

            return convertView;
        }
    }

    @Override
    protected void onStop() {
        // Cancelling here keeps the long toast from staying on screen after the activity stops.
        toast.cancel();
        super.onStop();
    }
}

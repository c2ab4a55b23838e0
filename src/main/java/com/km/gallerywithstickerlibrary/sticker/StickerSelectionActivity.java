/*
 * Shows one category's stickers as a grid of toggles and returns the addresses of the chosen ones.
 * onCreate reads the category name and JSON address, and loadStickers then serves the stickers
 * from StickerCache.selectionCache or fetches them with a StickerLoader whose callback adds them
 * to that cache. Either route ends in showStickers, which builds the adapter or closes the screen
 * when there is nothing to show. Selection state lives in the adapter, keyed by position, and
 * onDoneClick keeps only chosen stickers already in the image loader's disk cache before returning
 * them as StickerpathList.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dexati.adclient.AdManager;
import com.km.gallerywithstickerlibrary.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerSelectionActivity extends Activity {
    ArrayList<Sticker> stickers;
    protected ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private GridView gridView;
    private SelectionAdapter adapter;
    private Toast toast;
    String jsonPath;
    String filename;
    StickerLoader stickerLoader;
    private ImageView backImageView, doneImageView;
    private RelativeLayout topBar;
    private int backButtonRes;
    private int doneButtonRes;
    private int topBarRes;

    @SuppressLint("ShowToast")
    private Toast createNetworkToast() {
        Toast t = Toast.makeText(this, getString(R.string.check_ntwrk), Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        return t;
    }

    /**
     * Scans the cache maps in order and uses the first one that holds categoryName. On a miss or
     * an empty cache it downloads, with categoryName serving as both the loader type and the cache
     * key.
     */
    private void loadStickers(String categoryName, String sourceUrl) {
        boolean isLoaded = false;
        if (StickerCache.selectionCache != null
                && StickerCache.selectionCache.size() > 0) {
            for (int i = 0; i < StickerCache.selectionCache.size(); i++) {
                HashMap<String, ArrayList<Sticker>> aMap = StickerCache.selectionCache
                        .get(i);

                if (aMap.containsKey(categoryName)) {
                    isLoaded = true;
                    stickers = aMap.get(categoryName);
                    break;
                }
            }
            if (isLoaded) {
                // A cache hit builds the grid synchronously, so gridView, imageLoader and
                // displayOptions must already be set.
                showStickers();
            } else {
                fetchStickers(categoryName, sourceUrl);
            }
        } else {
            fetchStickers(categoryName, sourceUrl);
        }
    }

    /**
     * With nothing to show, the activity finishes without setting a result, which the category
     * screen ignores.
     */
    private void showStickers() {
        gridView.setVisibility(View.VISIBLE);
        if (stickers != null && stickers.size() > 0) {
            adapter = new SelectionAdapter(this, stickers);
            gridView.setAdapter(adapter);
        }
        if (stickers == null || stickers.size() <= 0) {
            gridView.setVisibility(View.INVISIBLE);
            finish();
        }
    }

    private void fetchStickers(String categoryName, String sourceUrl) {
        stickerLoader.load(this, new StickerLoader.LoadCallback() {

            @Override
            public void onStickersLoaded(String type, ArrayList<Sticker> stickers) {
                // Only non-empty lists reach here, so only those are cached, and the stored list
                // is the same one the adapter then shows.
                StickerSelectionActivity.this.stickers = stickers;
                HashMap<String, ArrayList<Sticker>> aMap = new HashMap<String, ArrayList<Sticker>>();
                aMap.put(type, stickers);
                // Each fetch appends a new one-entry map rather than updating an existing one.
                StickerCache.selectionCache.add(aMap);
                showStickers();
            }

            @Override
            public void onLoadError() {
                // A download exception closes the screen without a toast, while onNoNetwork shows
                // the network toast first.
                finish();
            }

            @Override
            public void onCategoriesLoaded(
                    ArrayList<StickerCategory> categories) {

            }

            @Override
            public void onNoNetwork() {
                toast.show();
                finish();
            }
        }, categoryName, sourceUrl);
    }

    public void onBackPress(View v) {

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_lib_activity_sticker_selection_list);
        toast = createNetworkToast();
        filename = getIntent().getStringExtra("filename");
        jsonPath = getIntent().getStringExtra("jsonPath");
        gridView = (GridView) findViewById(R.id.gridStickersCategory);

        imageLoader = ImageLoader.getInstance();

        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_loading)
                .showImageOnFail(R.drawable.ic_loading)
                .cacheOnDisk(true).build();
        // The loader is created before loadStickers, which may call fetchStickers straight away.
        stickerLoader = new StickerLoader();

        // Row clicks do nothing; selection happens only through each row's toggle button.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index,
                                    long id) {

            }
        });
        // This call comes before the top-bar views are looked up, and it needs only the grid,
        // image loader, options and loader set above.
        loadStickers(filename, jsonPath);
        backImageView = (ImageView) findViewById(R.id.imageviewback);
        doneImageView = (ImageView) findViewById(R.id.imageviewDone);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        backButtonRes = getIntent().getIntExtra("back_button", 0);
        doneButtonRes = getIntent().getIntExtra("done_button", 0);
        topBarRes = getIntent().getIntExtra("top_bar", 0);
        // Unlike the category screen, this screen applies theming only when all three ids are
        // non-zero.
        if (backButtonRes != 0 && doneButtonRes != 0 && topBarRes != 0) {
            backImageView.setImageResource(backButtonRes);
            doneImageView.setImageResource(doneButtonRes);
            topBar.setBackgroundResource(topBarRes);
        }
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

    }

    /**
     * checkedStates maps a row position to whether its toggle is on, and a position with no entry
     * reads as false.
     */
    public class SelectionAdapter extends BaseAdapter {

        Context context;
        ArrayList<Sticker> stickers = new ArrayList<Sticker>();

        LayoutInflater inflater = null;
        SparseBooleanArray checkedStates;

        public SelectionAdapter(Context context, ArrayList<Sticker> stickers) {
            this.context = context;

            inflater = LayoutInflater.from(this.context);
            checkedStates = new SparseBooleanArray();
            this.stickers = new ArrayList<Sticker>();
            // The adapter keeps the caller's list itself, which is the same list held in
            // StickerCache.
            this.stickers = stickers;
        }

        /**
         * Walks positions in order, so selected stickers come back in grid order; for example,
         * states {0:true, 1:false, 2:true} over three stickers return stickers 0 and 2.
         */
        public ArrayList<Sticker> getSelectedStickers() {
            ArrayList<Sticker> ret = new ArrayList<Sticker>();
            for (int i = 0; i < stickers.size(); i++) {
                if (checkedStates.get(i)) {
                    ret.add(stickers.get(i));
                }
            }
            return ret;
        }

        /**
         * One listener is shared by every row and reads the row's position from the button's tag,
         * so a recycled button writes to the position it was last bound to.
         */
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                checkedStates.put((Integer) buttonView.getTag(), isChecked);
            }
        };

        @Override
        public int getCount() {
            return stickers.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.gallery_lib_sticker_row_multiphoto_item, null);
            }
            ToggleButton selectButton = (ToggleButton) convertView
                    .findViewById(R.id.toggleButton1);
            ImageView stickerDisplay = (ImageView) convertView
                    .findViewById(R.id.imageView1);
            String imageUrl = this.stickers.get(position).getUrl();
            imageLoader.displayImage(imageUrl,
                    stickerDisplay, displayOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    });
            // The tag is updated before setChecked. If a recycled button still has the listener
            // attached, the change it fires then records this position's own saved state instead
            // of the old row's.
            selectButton.setTag(position);
            // A position that was never toggled reads false, so new rows start unchecked.
            selectButton.setChecked(checkedStates.get(position));
            selectButton.setOnCheckedChangeListener(checkListener);
            return convertView;
        }
    }

    /**
     * With nothing selected, or no adapter yet, this only shows a prompt and the screen stays
     * open.
     */
    public void onDoneClick(View v) {

        ArrayList<Sticker> selStickers = adapter != null ? adapter.getSelectedStickers() : new ArrayList<Sticker>();
        ArrayList<String> stickerspath = new ArrayList<String>();
        int selSize = selStickers.size();
        if (selSize > 0) {
            for (int i = 0; i < selStickers.size(); i++) {
                // only stickers that the image loader has cached are returned
                if (DiskCacheUtils.findInCache(selStickers.get(i).getUrl(), imageLoader.getDiskCache()) != null) {
                    // The address itself is returned; for example, three chosen stickers with two
                    // of them cached yield a two-entry list.
                    stickerspath.add(selStickers.get(i).getUrl());
                }
            }
            // When none of the chosen stickers were cached, the extra is set to null, and the
            // category screen treats that as a failure.
            if (stickerspath.size() < 1) {
                stickerspath.clear();
                stickerspath = null;
            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra("StickerpathList", stickerspath);
            setResult(RESULT_OK, returnIntent);
            // The result is set before the ad and finish, so it is delivered either way.
            if (AdManager.isAdReady(getApplication())) {
                AdManager.showAd();
            }
            finish();
        } else {

            Toast.makeText(this, R.string.please_select_stickers, Toast.LENGTH_LONG).show();
        }
    }

}

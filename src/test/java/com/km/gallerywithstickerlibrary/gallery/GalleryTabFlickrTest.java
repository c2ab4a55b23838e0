/*
 * Tests the gallery's Flickr search tab against FlickrStandIn, which is started once for the class
 * and stopped after the last test. Each test opens the tab with the Flickr extra set, types a
 * query and taps Search. The search and the image loader run on their own threads, so await polls
 * the main looper until the grid and its thumbnails appear. Results are checked by title, by the
 * centre colour of each image, and by the saved file and page link the tapped photo returns.
 */
package com.km.gallerywithstickerlibrary.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;


import com.km.gallerywithstickerlibrary.R;

import java.io.FileInputStream;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.android.ImageContentHandlerFactory;
import standin.flickr.FlickrStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTabFlickrTest {
    /**
     * Shared by both tests; startFlickr creates it and stopFlickr ends it.
     */
    private static FlickrStandIn flickr;

    @BeforeClass
    public static void startFlickr() throws Exception {
        // Both setup calls run once for the whole class, not once per test.
        flickr = FlickrStandIn.start(FlickrStandIn.KEYSTORE);
        ImageContentHandlerFactory.install();
    }

    @AfterClass
    public static void stopFlickr() {
        flickr.stop();
    }

    @Test
    public void searchShowsMatchesAndTappedPhotoComesBackWithItsPage() throws Exception {
        GalleryTabActivity activity = openFlickrTab();
        // Opening with the Flickr extra shows the gallery tab and hides the top background tab.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_lib_galleryTab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_lib_topBackgroundTab).getVisibility());

        search(activity, "waterfall");
        GridView grid = activity.findViewById(R.id.gridView);
        // The search runs off the main thread, and the adapter is set only once its results
        // arrive.
        await(() -> grid.getAdapter() != null);
        // The query waterfall matches two photos, so the no-result warning stays hidden.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.textWarn).getVisibility());
        // Rows are built straight from the adapter rather than taken from the laid-out grid, and
        // their thumbnails then load into these two views.
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Waterfall in the forest", ((TextView) first.findViewById(R.id.flickrrow_title)).getText().toString());
        assertEquals("Mountain waterfall at dawn", ((TextView) second.findViewById(R.id.flickrrow_title)).getText().toString());
        // each thumbnail is the photo's own colour, fetched from its farm
        ImageView thumbnail = first.findViewById(R.id.flickrrow_thumbnail);
        ImageView thumbnail2 = second.findViewById(R.id.flickrrow_thumbnail);
        // Each row loads its thumbnail from its own photo, and both must reach their colours
        // within the JPEG tolerance isColour allows.
        await(() -> isColour(thumbnail.getDrawable(), 0x2E7D32) && isColour(thumbnail2.getDrawable(), 0x1565C0));
        Bitmap square = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        assertEquals(square.getWidth(), square.getHeight()); // the _q size, not the 4:3 download

        // Tapping the first photo downloads it and closes the tab, so the test waits for
        // isFinishing.
        grid.performItemClick(first, 0, 0);
        await(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The photo is saved as fbsource.png in external storage, and the result carries that path
        // along with the photo's page link under the licence extra.
        assertEquals(Environment.getExternalStorageDirectory() + "/fbsource.png", result.getStringExtra("path"));
        assertEquals("https://www.flickr.com/photos/10000001@N01/5200000001/", result.getStringExtra("licence"));
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(result.getStringExtra("path"))) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved file is 800 px wide, the larger download, unlike the square thumbnail.
        assertEquals(800, saved.getWidth());
        assertTrue(isColour(new BitmapDrawable(saved), 0x2E7D32));
    }

    @Test
    public void searchWithoutMatchTextOrNetwork() throws Exception {
        GalleryTabActivity activity = openFlickrTab();
        // The query volcano has no match, so the adapter is set but empty and textWarn2 shows.
        search(activity, "volcano");
        GridView grid = activity.findViewById(R.id.gridView);
        await(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textWarn2).getVisibility());

        // Blank text counts as empty, and a toast asks for some text.
        search(activity, "   ");
        assertEquals(activity.getString(R.string.msg_enter_some_text_for_search), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the search is refused with a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search(activity, "waterfall");
        assertEquals(activity.getString(R.string.lable_check_internet), ShadowToast.getTextOfLatestToast());
    }

    private static GalleryTabActivity openFlickrTab() {
        // Setting flickrEnableExtra to true makes the web search tab visible, as the assert below
        // checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryTabActivity.class)
                .putExtra(IntentKeys.flickrEnableExtra, true);
        GalleryTabActivity activity = Robolectric.buildActivity(GalleryTabActivity.class, intent).setup().get();
        View flickrTab = activity.findViewById(R.id.gallery_lib_webSearchTab);
        assertEquals(View.VISIBLE, flickrTab.getVisibility());
        flickrTab.performClick();
        return activity;
    }

    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.txtViewSearch)).setText(text);
        // Sets the query first, so the Search click handler reads the new text.
        activity.findViewById(R.id.btnSearch).performClick();
    }

    private static boolean isColour(Drawable drawable, int rgb) {
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Only the centre pixel is checked, so edges and scaling do not affect the result.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Shifts of 0, 8 and 16 cover blue, green and red, and alpha is ignored. Example:
        // 0xFF2F7C33 against 0x2E7D32 differs by 1 in each channel and passes, while a difference
        // of 7 in any one channel fails.
        for (int shift = 0; shift < 24; shift += 8) {
            // JPEG may shift a channel by a few steps
            if (Math.abs((pixel >> shift & 0xFF) - (rgb >> shift & 0xFF)) > 6) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper until the condition holds (at most 15 s); the tasks and the image loader work on their own threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 750 rounds of 20 ms give the 15 s cap. Sleeping before each idle lets background threads
        // post their work first, and the final assert fails the test if the condition never held.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}

package com.km.gallerywithstickerlibrary.multiselection;

import static com.km.gallerywithstickerlibrary.MediaTestSupport.photo;
import static com.km.gallerywithstickerlibrary.MediaTestSupport.registerMedia;
import static com.km.gallerywithstickerlibrary.MediaTestSupport.shownColour;
import static com.km.gallerywithstickerlibrary.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.R;
import com.km.gallerywithstickerlibrary.gallery.IntentKeys;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.media.MediaIndexStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiSelectionGalleryTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private String red, green, blue, yellow;
    private ActivityController<GalleryMultiSelectionActivity> controller;
    private Activity screen;
    private GridView grid;

    @Before
    public void twoAlbums() throws Exception {
        red = photo(storage.getRoot(), "Camera", "1.png", Color.RED, 1000000);
        green = photo(storage.getRoot(), "Camera", "2.png", Color.GREEN, 2000000);
        blue = photo(storage.getRoot(), "Camera", "3.png", Color.BLUE, 3000000);
        yellow = photo(storage.getRoot(), "Trips", "1.png", Color.YELLOW, 5000000);
        photo(storage.getRoot(), "Trips", "2.png", Color.CYAN, 4000000);
        registerMedia(storage.getRoot());
    }

    @Test
    public void picksBetweenMinAndMaxOverTwoAlbums() throws Exception {
        open(true);
        ListView albums = screen.findViewById(R.id.listViewImage);
        waitUntil(() -> albums.getChildCount() == 2 && cover(albums, 0) == Color.BLUE && cover(albums, 1) == Color.YELLOW);
        assertEquals("Camera", ((TextView) albums.getChildAt(0).findViewById(R.id.albumName)).getText().toString());
        assertEquals("Trips", ((TextView) albums.getChildAt(1).findViewById(R.id.albumName)).getText().toString());
        // Camera is selected (bordered) and its three photos show.
        assertTrue(albums.getChildAt(0).getBackground() instanceof BitmapDrawable);
        assertFalse(albums.getChildAt(1).getBackground() instanceof BitmapDrawable);
        waitUntil(() -> grid.getChildCount() == 3);
        TextView counter = screen.findViewById(R.id.textview_photo_counter);

        tap(0);
        assertEquals("1 photo is selected", counter.getText().toString());
        screen.findViewById(R.id.imageDone1).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.select_atleast) + 2 + screen.getString(R.string.photo),
                ShadowToast.getTextOfLatestToast());
        tap(1);
        assertEquals("2 photos are selected", counter.getText().toString());
        tap(2);
        tap(0);
        assertEquals(screen.getString(R.string.maximum) + 3 + screen.getString(R.string.photo_can_select),
                ShadowToast.getTextOfLatestToast());
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.hListView1)).getChildAt(0);
        assertEquals(3, strip.getChildCount());

        strip.getChildAt(0).performClick();
        waitUntil(() -> strip.getChildCount() == 2 && thumb(strip, 0) == Color.GREEN && thumb(strip, 1) == Color.RED);
        assertEquals("2 photos are selected", counter.getText().toString());

        albums.performItemClick(albums.getChildAt(1), 1, 1);
        waitUntil(() -> grid.getChildCount() == 2);
        screen.findViewById(R.id.imageDone1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList(green, red), shadowOf(screen).getResultIntent().getStringArrayListExtra("arrayImage"));
    }

    @Test
    public void singleModeReturnsFirstTappedPhoto() throws Exception {
        open(false);
        waitUntil(() -> grid.getChildCount() == 3);
        tap(1);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(green, shadowOf(screen).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void landscapeKeyLocksLandscapeWithThreeColumns() {
        screen = Robolectric.buildActivity(GalleryMultiSelectionActivity.class,
                new Intent().putExtra(IntentKeys.landscapeExtra, true)).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(3, ((GridView) screen.findViewById(R.id.gridGallery)).getNumColumns());
    }

    @Test
    public void resumeClearsTheChosenPhotos() throws Exception {
        open(true);
        waitUntil(() -> grid.getChildCount() == 3);
        tap(0);
        tap(1);
        controller.pause().resume();
        screen.findViewById(R.id.imageDone1).performClick();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void listsSameNamedFoldersApart() throws Exception {
        photo(storage.getRoot(), "Old/Camera", "1.png", Color.BLACK, 500);
        open(true);
        ListView albums = screen.findViewById(R.id.listViewImage);
        waitUntil(() -> albums.getChildCount() == 3);
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        waitUntil(() -> grid.getChildCount() == 1);
    }

    /** The media index, keeping the cursors it hands out. */
    public static class TrackedMedia extends MediaIndexStandIn {
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            Cursor cursor = super.query(uri, projection, selection, args, sort);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void closesEveryMediaCursor() {
        TrackedMedia.cursors.clear();
        Robolectric.setupContentProvider(TrackedMedia.class, "media");
        open(true);
        assertFalse(TrackedMedia.cursors.isEmpty());
        for (Cursor cursor : TrackedMedia.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    private void open(boolean multi) {
        Intent intent = new Intent().putExtra(IntentKeys.multiSelectionExtra, multi)
                .putExtra(IntentKeys.minPhotoExtra, 2).putExtra(IntentKeys.maxPhotoExtra, 3);
        controller = Robolectric.buildActivity(GalleryMultiSelectionActivity.class, intent).setup();
        screen = controller.get();
        grid = screen.findViewById(R.id.gridGallery);
    }

    private void tap(int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static int cover(ListView albums, int row) {
        return shownColour(albums.getChildAt(row).findViewById(R.id.imageView1));
    }

    private static int thumb(ViewGroup strip, int index) {
        return shownColour(strip.getChildAt(index).findViewById(R.id.image));
    }
}

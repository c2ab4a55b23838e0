/*
 * Walks through the photo picker opened from the wallpaper settings screen. Tapping slot 0 starts
 * GalleryTabActivity for a result, the gallery lists the photos in a temporary media folder, and
 * the gallery's result is handed back to the settings screen by hand. openGalleryFromSlot0 fills
 * the settings and pick fields, so each test calls it before reading them. Native graphics mode
 * gives real pixels, so the tests can tell the grid's images apart by their centre colour.
 */
package com.km.gallerywithstickerlibrary.gallery;

import static com.km.gallerywithstickerlibrary.MediaTestSupport.child;
import static com.km.gallerywithstickerlibrary.MediaTestSupport.photo;
import static com.km.gallerywithstickerlibrary.MediaTestSupport.registerMedia;
import static com.km.gallerywithstickerlibrary.MediaTestSupport.shownColour;
import static com.km.gallerywithstickerlibrary.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.cubephotos.R;
import com.km.cubephotos.WallpaperSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPickerTest {
    /**
     * A new folder for each test, so the media index sees only the files that test writes.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Both fields are set by openGalleryFromSlot0, and pick is the request the gallery's result is
     * delivered against.
     */
    private WallpaperSettingActivity settings;
    private ShadowActivity.IntentForResult pick;

    @Test
    public void slotOpensGalleryNewestFirstAndPickedPhotoGoesToCropper() throws Exception {
        // Three readable photos dated 1000000, 2000000 and 3000000 ms, so the grid must list them
        // newest first: green, blue, red.
        photo(storage.getRoot(), "Camera", "old.png", Color.RED, 1000000);
        String middle = photo(storage.getRoot(), "Camera", "middle.png", Color.BLUE, 2000000);
        photo(storage.getRoot(), "Camera", "new.png", Color.GREEN, 3000000);
        // An empty file is newest but is no photo.
        File empty = storage.newFile("Camera/empty.png");
        // This file is the newest, at 4000000 ms, but holds zero bytes, so the grid must skip it
        // and show three cells, not four.
        empty.setLastModified(4000000);
        Activity gallery = openGalleryFromSlot0();
        GridView grid = child(gallery.findViewById(R.id.layoutGalleryPhoto), GridView.class);
        // Images load on background threads, so waitUntil idles the main looper until all three
        // cells show their colours.
        waitUntil(() -> grid.getChildCount() == 3 && shownColour(grid.getChildAt(0)) == Color.GREEN
                && shownColour(grid.getChildAt(1)) == Color.BLUE && shownColour(grid.getChildAt(2)) == Color.RED);

        // Taps position 1, the middle photo, which is blue.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        // The gallery returns the chosen file's absolute path in the extra named path.
        assertEquals(middle, result.getStringExtra("path"));

        // Robolectric does not pass results between activities, so the gallery's result is
        // delivered to the settings screen against the original pick intent.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, result);
        ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        // The settings screen passes the photo on to the cropper with request code 102 and the
        // file as a file: URI.
        assertEquals(102, crop.requestCode);
        assertEquals("com.km.cropperlibrary.CropperLibMainActivity", crop.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(middle)), crop.intent.getData());
    }

    @Test
    public void emptyGalleryShowsItsTextAndBackLeavesSlotUnchanged() throws Exception {
        // No photos are written, so the gallery opens empty.
        Activity gallery = openGalleryFromSlot0();
        // Kept so the test can prove by identity that cancelling leaves the slot's drawable
        // untouched.
        Drawable slotImage = ((ImageView) settings.findViewById(R.id.imgViewPhoto0)).getDrawable();
        ViewGroup photos = gallery.findViewById(R.id.layoutGalleryPhoto);
        TextView emptyText = child(photos, TextView.class);
        assertEquals(View.VISIBLE, emptyText.getVisibility());
        assertEquals(gallery.getString(R.string.gallery_lib_no_photos), emptyText.getText().toString());
        // The empty text shows in place of the grid.
        assertEquals(View.GONE, child(photos, GridView.class).getVisibility());

        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
        // A cancel with null data must start nothing, keep the slot image and keep its clear
        // button hidden.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertSame(slotImage, ((ImageView) settings.findViewById(R.id.imgViewPhoto0)).getDrawable());
        assertEquals(View.GONE, settings.findViewById(R.id.imgViewClearPhoto0).getVisibility());
    }

    /** Taps slot 0 on the settings screen and starts the gallery with the intent it built. */
    private Activity openGalleryFromSlot0() {
        // The media index must point at this test's folder before any screen queries it.
        registerMedia(storage.getRoot());
        // Both storage permissions are granted before the settings screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings = Robolectric.buildActivity(WallpaperSettingActivity.class).setup().get();
        // Tapping slot 0 must start GalleryTabActivity with request code 101. The gallery is then
        // built from that same intent, so any extras the settings screen added reach it.
        settings.findViewById(R.id.imgViewPhoto0).performClick();
        pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        assertEquals(GalleryTabActivity.class.getName(), pick.intent.getComponent().getClassName());
        return Robolectric.buildActivity(GalleryTabActivity.class, pick.intent).setup().get();
    }
}

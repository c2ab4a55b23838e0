package com.km.gallerywithstickerlibrary.gallery;

import static com.km.gallerywithstickerlibrary.MediaTestSupport.child;
import static com.km.gallerywithstickerlibrary.MediaTestSupport.registerMedia;
import static com.km.gallerywithstickerlibrary.MediaTestSupport.shownColour;
import static com.km.gallerywithstickerlibrary.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.gallerywithstickerlibrary.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopBackgroundTabTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Activity gallery;
    private GridView grid;

    @Before
    public void openBackgroundTab() {
        // Done before the activity is built, so a media query made while it is created reads the
        // empty temporary folder.
        registerMedia(storage.getRoot());
        Intent intent = new Intent().putExtra(IntentKeys.topBackgroundEnableExtra, true);
        gallery = Robolectric.buildActivity(GalleryTabActivity.class, intent).setup().get();
        View tab = gallery.findViewById(R.id.gallery_lib_topBackgroundTab);
        // Confirms the extra made the tab visible before it is clicked.
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        // child returns null when the layout holds no GridView, so a missing grid fails later as a
        // NullPointerException.
        grid = child(gallery.findViewById(R.id.layout_remote_photo), GridView.class);
    }

    @Test
    public void categoriesShowTheirPicturesAndTappedOneIsReturned() throws Exception {
        // Forest is the category shown, and highlighted, right after the tab opens.
        assertShows(R.drawable.gallery_lib_forest_1, R.drawable.gallery_lib_forest_2, R.drawable.gallery_lib_forest_3);
        assertHighlighted(R.id.imageButtonForest);

        gallery.findViewById(R.id.imageButtonTaj).performClick();
        assertShows(R.drawable.gallery_lib_taj_1, R.drawable.gallery_lib_taj_2, R.drawable.gallery_lib_taj_3);
        assertHighlighted(R.id.imageButtonTaj);

        // Taps the second Taj picture, passing 1 as both position and id.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The cell's bitmap must match the file named by the result's "path" extra in width,
        // height and the pixel at (5, 5).
        Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(1)).getDrawable()).getBitmap();
        try (FileInputStream in = new FileInputStream(shadowOf(gallery).getResultIntent().getStringExtra("path"))) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            assertEquals(shown.getWidth(), saved.getWidth());
            assertEquals(shown.getHeight(), saved.getHeight());
            assertEquals(shown.getPixel(5, 5), saved.getPixel(5, 5));
        }
    }

    @Test
    public void pictureThatCannotBeWrittenLeavesScreenOpenAndCancelled() {
        // A folder where the picture's file would go makes the write fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "topbackground.png").mkdirs());
        // The write fails, so the screen stays open and its result code stays cancelled.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }

    private void assertShows(int... pictures) throws Exception {
        // Decoding without density scaling reads pixel (5, 5) from the resource as stored.
        BitmapFactory.Options unscaled = new BitmapFactory.Options();
        unscaled.inScaled = false;
        // Waits up to 20 seconds for one grid child per expected picture.
        waitUntil(() -> grid.getChildCount() == pictures.length);
        for (int i = 0; i < pictures.length; i++) {
            Bitmap picture = BitmapFactory.decodeResource(gallery.getResources(), pictures[i], unscaled);
            assertEquals(picture.getPixel(5, 5), shownColour(grid.getChildAt(i)));
        }
    }

    /** Only the given category button has the selected background. */
    private void assertHighlighted(int buttonId) {
        int[] buttons = {R.id.imageButtonNature, R.id.imageButtonForest, R.id.imageButtonTaj, R.id.imageButtonWaterFall};
        for (int id : buttons) {
            // A BitmapDrawable background marks the selected button; the other three must have a
            // different background.
            assertEquals(id == buttonId, gallery.findViewById(id).getBackground() instanceof BitmapDrawable);
        }
    }
}

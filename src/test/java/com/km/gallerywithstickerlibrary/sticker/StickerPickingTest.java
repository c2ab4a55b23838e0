package com.km.gallerywithstickerlibrary.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;


import com.km.gallerywithstickerlibrary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.stickers.StickerCatalogueStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPickingTest {
    private static StickerCatalogueStandIn catalogue;

    @BeforeClass
    public static void startCatalogue() throws Exception {
        catalogue = StickerCatalogueStandIn.start(StickerCatalogueStandIn.CATALOGUE);
    }

    @AfterClass
    public static void stopCatalogue() {
        catalogue.stop();
    }

    @Before
    public void emptyCache() {
        // the screens keep what they loaded for the whole process
        StickerCache.categories = new ArrayList<StickerCategory>();
        StickerCache.selectionCache.clear();
    }

    @Test
    public void pickedStickersGoBackThroughTheCategoryScreen() throws Exception {
        StickerCategoryActivity categories = Robolectric.buildActivity(StickerCategoryActivity.class).setup().get();
        GridView grid = categories.findViewById(R.id.gridStickersCategory);
        await(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        View circles = grid.getAdapter().getView(0, null, grid);
        View squares = grid.getAdapter().getView(1, null, grid);
        assertEquals("Circles", ((TextView) circles.findViewById(R.id.textviewStickername)).getText().toString());
        assertEquals("Squares", ((TextView) squares.findViewById(R.id.textviewStickername)).getText().toString());
        // icons: the first sticker of each folder, blue.png and orange.png
        await(() -> centre(circles) == 0xFF1E88E5 && centre(squares) == 0xFFFB8C00);

        grid.performItemClick(circles, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(StickerSelectionActivity.class.getName(), started.intent.getComponent().getClassName());
        StickerSelectionActivity selection = Robolectric.buildActivity(StickerSelectionActivity.class, started.intent)
                .setup().get();
        GridView stickers = selection.findViewById(R.id.gridStickersCategory);
        await(() -> stickers.getAdapter() != null);
        assertEquals(3, stickers.getAdapter().getCount());
        View blue = stickers.getAdapter().getView(0, null, stickers);
        View red = stickers.getAdapter().getView(2, null, stickers);
        await(() -> centre(blue) == 0xFF1E88E5 && centre(red) == 0xFFE53935);
        blue.findViewById(R.id.toggleButton1).performClick();
        red.findViewById(R.id.toggleButton1).performClick();
        selection.findViewById(R.id.imageviewDone).performClick();

        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        Intent picked = shadowOf(selection).getResultIntent();
        assertEquals(Arrays.asList("http://stickers.example/v1/Circles/blue.png", "http://stickers.example/v1/Circles/red.png"),
                picked.getStringArrayListExtra("StickerpathList"));
        shadowOf(categories).receiveResult(started.intent, Activity.RESULT_OK, picked);
        assertTrue(categories.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        assertEquals(picked.getStringArrayListExtra("StickerpathList"),
                shadowOf(categories).getResultIntent().getStringArrayListExtra("StickerpathList"));
    }

    @Test
    public void doneWithNoStickerCheckedAsksForOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerSelectionActivity.class)
                .putExtra("filename", "Squares").putExtra("jsonPath", "http://stickers.example/v1/Squares.json");
        StickerSelectionActivity selection = Robolectric.buildActivity(StickerSelectionActivity.class, intent).setup().get();
        GridView stickers = selection.findViewById(R.id.gridStickersCategory);
        await(() -> stickers.getAdapter() != null);
        selection.findViewById(R.id.imageviewDone).performClick();
        assertEquals(selection.getString(R.string.please_select_stickers), ShadowToast.getTextOfLatestToast());
        assertFalse(selection.isFinishing());
    }

    @Test
    public void doneOnAnEmptyCategoryAsksForOne() throws Exception {
        File empty = new File(StickerCatalogueStandIn.CATALOGUE, "Empty");
        empty.mkdir();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerSelectionActivity.class)
                    .putExtra("filename", "Empty").putExtra("jsonPath", "http://stickers.example/v1/Empty.json");
            StickerSelectionActivity selection = Robolectric.buildActivity(StickerSelectionActivity.class, intent).setup().get();
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
            selection.findViewById(R.id.imageviewDone).performClick();
            assertEquals(selection.getString(R.string.please_select_stickers), ShadowToast.getTextOfLatestToast());
        } finally {
            empty.delete();
        }
    }

    @Test
    public void categoryScreenClosesWithoutNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StickerCategoryActivity categories = Robolectric.buildActivity(StickerCategoryActivity.class).setup().get();
        assertEquals(categories.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
        assertTrue(categories.isFinishing());
    }

    private static int centre(View row) {
        ImageView image = row.findViewById(R.id.imageView1);
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Runs the main looper until the condition holds (at most 15 s); the loaders work on their own threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}

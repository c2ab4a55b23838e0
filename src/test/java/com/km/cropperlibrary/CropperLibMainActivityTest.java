/*
 * Robolectric tests with native graphics, so bitmaps hold real pixels, covering the cropper screen
 * on its own and as started from the cube wallpaper settings screen. Each test photo is 1600x900
 * with red, green and blue vertical thirds, so the colours at a few sampled columns show which
 * part of the photo a crop kept. In the full flow, the settings screen asks for a gallery photo,
 * receives a path, and starts the cropper with a 1:1 ratio. The cropper's result is then passed
 * back through handBack. Cropper views are located by their position in the layout tree.
 */
package com.km.cropperlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.cubephotos.R;
import com.km.cubephotos.WallpaperSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropperLibMainActivityTest {
    /**
     * The third colours from left to right, indexed by x * 3 / 1600.
     */
    private static final int[] THIRDS = {Color.RED, Color.GREEN, Color.BLUE};

    @Test
    public void pickedPhotoCroppedUnmovedIsSavedAsCentreSquareAndShownInSlot() throws Exception {
        WallpaperSettingActivity screen = openScreenAndPick(photoFile(true));
        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropperLibMainActivity.class, cropIntent).setup().get();
        doneView(cropper).performClick();
        handBack(screen, cropIntent, cropper, Activity.RESULT_OK);

        // The unmoved 1:1 frame is the centred 900x900 square. Samples at 90, 225, 675 and 810
        // fall on photo columns 440, 575, 1025 and 1160. The thirds switch at 534 and 1067, so
        // these read red, green, green, blue.
        Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/cubewallpaper/2.png");
        // Columns 350..1250 of the photo: red up to 20%, green to 80%, blue after.
        assertColours(saved, 0, 1, 1, 2);
        assertEquals(saved.getHeight(), saved.getWidth());
        ImageView slot = (ImageView) screen.findViewById(R.id.imgViewPhoto2);
        // The slot must show the same crop as the saved file, and its clear button must appear.
        assertColours(((BitmapDrawable) slot.getDrawable()).getBitmap(), 0, 1, 1, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgViewClearPhoto2).getVisibility());
    }

    @Test
    public void frameDraggedPastLeftEdgeCutsLeftSquare() throws Exception {
        Activity cropper = Robolectric.buildActivity(CropperLibMainActivity.class, cropIntent(photoFile(true))).setup().get();
        // The crop view is the second child of the root container, next to the top bar that holds
        // the done icon.
        View cropView = ((ViewGroup) doneView(cropper).getParent().getParent()).getChildAt(1);
        // The touch goes down inside the frame and then moves 700 px to the left. The expected
        // result is a frame stopped flush against the photo's left edge.
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, -500, 140, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, -500, 140, 0));
        doneView(cropper).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The crop is read from the static holder, not from a file.
        Bitmap cut = CropResultHolder.croppedBitmap;
        // A 900x900 result means the crop is taken at the photo's own resolution. Samples at 90
        // and 225 lie below column 534 and read red; those at 675 and 810 read green.
        assertEquals(900, cut.getWidth());
        assertEquals(900, cut.getHeight());
        // Columns 0..900: red up to 59%, green after.
        assertColours(cut, 0, 0, 1, 1);
    }

    @Test
    public void backFromCropperCancelsAndLeavesSlotEmpty() throws Exception {
        WallpaperSettingActivity screen = openScreenAndPick(photoFile(true));
        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropperLibMainActivity.class, cropIntent).setup().get();
        // An earlier crop is still in the holder.
        CropResultHolder.croppedBitmap = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
        ((ViewGroup) doneView(cropper).getParent()).getChildAt(0).performClick();
        // The first view of the top bar cancels. Passing RESULT_CANCELED back must make the screen
        // ignore the bitmap still in the holder, so no file is written and the clear button stays
        // hidden.
        handBack(screen, cropIntent, cropper, Activity.RESULT_CANCELED);

        assertFalse(new File(Environment.getExternalStorageDirectory() + "/cubewallpaper/2.png").exists());
        assertEquals(View.GONE, screen.findViewById(R.id.imgViewClearPhoto2).getVisibility());

        // Pressing back on a second cropper built from the same intent must also finish with
        // RESULT_CANCELED.
        Activity second = Robolectric.buildActivity(CropperLibMainActivity.class, cropIntent).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    }

    @Test
    public void unreadablePhotoCancels() throws Exception {
        // A file that does not decode makes the cropper finish during setup with RESULT_CANCELED.
        Activity cropper = Robolectric.buildActivity(CropperLibMainActivity.class, cropIntent(photoFile(false))).setup().get();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
    }

    /** A 1600x900 PNG whose left, centre and right thirds are red, green and blue; or a text file. */
    private static File photoFile(boolean readable) throws Exception {
        // Every call writes the same cache file, replacing the previous one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        if (readable) {
            Bitmap photo = Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888);
            int[] row = new int[1600];
            for (int x = 0; x < 1600; x++) {
                // x * 3 / 1600 is 0 for x up to 533, 1 up to 1066 and 2 from 1067 on.
                row[x] = THIRDS[x * 3 / 1600];
            }
            for (int y = 0; y < 900; y++) {
                // The single row array is copied into all 900 rows.
                photo.setPixels(row, 0, 1600, 0, y, 1600, 1);
            }
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            out.write("not a photo".getBytes());
        }
        out.close();
        return file;
    }

    private static Intent cropIntent(File photo) {
        // The photo travels as the intent's data URI and the ratio as the string extra
        // "extra_cropper_ratio".
        return new Intent(RuntimeEnvironment.getApplication(), CropperLibMainActivity.class)
                .setData(Uri.fromFile(photo)).putExtra("extra_cropper_ratio", "1:1");
    }

    private static WallpaperSettingActivity openScreenAndPick(File photo) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallpaperSettingActivity screen = Robolectric.buildActivity(WallpaperSettingActivity.class).setup().get();
        screen.findViewById(R.id.imgViewPhoto2).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // 101 is the request code of the gallery request. The answer carries the chosen file in
        // the "path" extra.
        assertEquals(101, gallery.requestCode);
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        return screen;
    }

    private static void handBack(Activity screen, Intent cropIntent, Activity cropper, int expectedResult) {
        assertTrue(cropper.isFinishing());
        assertEquals(expectedResult, shadowOf(cropper).getResultCode());
        // Forwards the cropper's result code and intent to the screen as the answer to the crop
        // request, as the framework would once the cropper finishes.
        shadowOf(screen).receiveResult(cropIntent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The done icon is the last view of the top bar, the first child of the content root. */
    private static View doneView(Activity cropper) {
        // The root container is the first child of the content view. The top bar is the first
        // child of that container.
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup topBar = (ViewGroup) root.getChildAt(0);
        return topBar.getChildAt(2);
    }

    /** Checks the strongest channel (0 red, 1 green, 2 blue) at 10%, 25%, 75% and 90% across the middle row. */
    private static void assertColours(Bitmap bitmap, int... channels) {
        float[] at = {0.1f, 0.25f, 0.75f, 0.9f};
        for (int i = 0; i < at.length; i++) {
            int pixel = bitmap.getPixel((int) (bitmap.getWidth() * at[i]), bitmap.getHeight() / 2);
            int[] rgb = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
            // Ties favour red, then green. Comparing only the strongest channel tolerates blending
            // from scaling or compression.
            int strongest = rgb[0] >= rgb[1] && rgb[0] >= rgb[2] ? 0 : rgb[1] >= rgb[2] ? 1 : 2;
            assertEquals("at " + at[i], channels[i], strongest);
        }
    }
}

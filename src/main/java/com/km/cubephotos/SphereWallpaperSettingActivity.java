/*
 * Lets the user fill eight photo slots, choose one of six sphere styles and one of three sizes,
 * and then start the sphere live wallpaper. Tapping a slot stores its index in selectedSlot and
 * opens a gallery picker (request 101). The returned path goes to a square cropper (request 102),
 * whose bitmap is copied, saved as "<slot>.png" and shown in that slot. onCreate binds the views
 * and reads the screen width before restoreSelections and loadSavedPhotos refill the screen from
 * Settings and from the sphere3Dwallpaper folder on external storage. Style, size and ratio stay
 * in fields until OnClickSetWallpaper stores them and opens the live wallpaper screen.
 */
package com.km.cubephotos;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.cropperlibrary.CropResultHolder;
import com.km.cubephotos.processing.AppConstants;
import com.km.cubephotos.processing.ImageLoader;
import com.km.cubephotos.processing.ImageSaver;
import com.km.cubephotos.processing.Settings;
import com.km.cubephotos.livewallpaper.SphereWallpaperService;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.gallery.IntentKeys;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SphereWallpaperSettingActivity extends AppCompatActivity {
    /**
     * Slot views for slots 0–7. Each shows a loaded or cropped photo, or the add icon again after
     * onClickRemovePhoto.
     */
    private ImageView photoView0;
    private ImageView photoView1;
    private ImageView photoView2;
    private ImageView photoView3;
    private ImageView photoView4;
    private ImageView photoView5;
    private ImageView photoView6;
    private ImageView photoView7;
    /**
     * Clear buttons paired with the slots by index. setPhotoBitmap and showSelectedBitmap make one
     * visible, and onClickRemovePhoto hides it.
     */
    private ImageView clearPhotoView0;
    private ImageView clearPhotoView1;
    private ImageView clearPhotoView2;
    private ImageView clearPhotoView3;
    private ImageView clearPhotoView4;
    private ImageView clearPhotoView5;
    private ImageView clearPhotoView6;
    private ImageView clearPhotoView7;
    /**
     * Style buttons 1–6 map to styleIndex 0–5. The checked look comes from swapping the button
     * drawable, so styleIndex, not the RadioButton checked state, holds the choice.
     */
    private RadioButton styleRadio1;
    private RadioButton styleRadio2;
    private RadioButton styleRadio3;
    private RadioButton styleRadio4;
    private RadioButton styleRadio5;
    private RadioButton styleRadio6;
    /**
     * Size buttons and their labels: large maps to sizeIndex 0, medium to 1 and small to 2. The
     * label text colour is switched along with the button drawable.
     */
    private RadioButton sizeLargeRadio;
    private RadioButton sizeMediumRadio;
    private RadioButton sizeSmallRadio;
    private TextView sizeLargeText;
    private TextView sizeMediumText;
    private TextView sizeSmallText;
    /**
     * Mutable copy of the most recent crop, set in the request-102 result and displayed by
     * showSelectedBitmap.
     */
    private Bitmap selectedBitmap;
    private int screenHeight;
    private int screenWidth;
    /**
     * Slot waiting for a photo. onClickPhotoSelect sets it before the picker opens, and it is read
     * only after the later crop returns, so it must survive both round trips.
     */
    private int selectedSlot;
    /**
     * Chosen style 0–5. It starts at 0 and restoreSelections overwrites it with the stored value.
     */
    private int styleIndex=0;
    /**
     * Chosen size 0–2, kept in step with ratio by restoreSelections and onRadioButtonClicked.
     */
    private int sizeIndex;
    /**
     * Sphere size as a fraction of screen width, for example 0.5 for large. It stays 0 if no size
     * case has run.
     */
    private float ratio;
    private boolean isInitial = true;

    /**
     * Shows a bitmap in the slot at slotId and reveals that slot's clear button. Null or
     * recycled bitmaps and positions outside 0–7 are ignored, so the slot keeps whatever it showed
     * before.
     */
    private void setPhotoBitmap(final int slotId, final Bitmap chosenBitmap) {
        if (chosenBitmap != null && !chosenBitmap.isRecycled()) {
            switch (slotId) {
                case 0:
                    photoView0.setImageBitmap(chosenBitmap);
                    clearPhotoView0.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    photoView1.setImageBitmap(chosenBitmap);
                    clearPhotoView1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    photoView2.setImageBitmap(chosenBitmap);
                    clearPhotoView2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    photoView3.setImageBitmap(chosenBitmap);
                    clearPhotoView3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    photoView4.setImageBitmap(chosenBitmap);
                    clearPhotoView4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    photoView5.setImageBitmap(chosenBitmap);
                    clearPhotoView5.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    photoView6.setImageBitmap(chosenBitmap);
                    clearPhotoView6.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    photoView7.setImageBitmap(chosenBitmap);
                    clearPhotoView7.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    /**
     * Removes "<position>.png" from the wallpaper folder. A missing file is skipped without error.
     * Only the ".png" name is targeted, although loadSavedPhotos accepts any extension.
     */
    private void deletePhotoFile(int position) {
        String photoPath = Environment.getExternalStorageDirectory() + "/sphere3Dwallpaper" + "/" + position + ".png";
        File file = new File(photoPath);
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * Marks the stored style and size as checked. Views must already be bound and screenWidth set,
     * so this runs after both in onCreate. A stored value outside the listed cases leaves every
     * button unchecked. Both values are also kept in styleIndex and sizeIndex, so storing without a
     * tap stores what shows.
     */
    private void restoreSelections() {
        resetStyleButtons();
        // The stored style is assigned to styleIndex inside the switch, so one read both selects
        // the button and fills the field.
        switch (styleIndex = Settings.getSelectedSphereStyle(this)) {
            case 0:
                styleRadio1.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;
            case 1:
                styleRadio2.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;
            case 2:
                styleRadio3.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;
            case 3:
                styleRadio4.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;
            case 4:
                styleRadio5.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;
            case 5:
                styleRadio6.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;
        }
        resetSizeButtons();
        // Logs the stored size index under the "Wallpaper" tag.
        Log.e("Wallpaper", "SetLast" + Settings.getSelectedSphereWallpaperSize(this));
        // The size is read a second time here and stored in sizeIndex, so OnClickSetWallpaper
        // saves it back unchanged unless the user taps another size.
        switch (sizeIndex = Settings.getSelectedSphereWallpaperSize(this)) {
            case 0:
                sizeLargeRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                sizeLargeText.setTextColor(getResources().getColor(R.color.colorAccent));
                // Large is recomputed from the current screen width instead of being read back.
                // screenWidth 1080 gives 540 / 1080 = 0.5. This line is why screenWidth must be
                // set first.
                ratio = ((float) (screenWidth / 2) / screenWidth);
                break;
            case 1:
                sizeMediumRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                sizeMediumText.setTextColor(getResources().getColor(R.color.colorAccent));
                // Medium and small take the stored ratio as it is, so a value saved on a screen of
                // another width carries over unchanged.
                ratio = Settings.getSelectedWallpaperSphereSizeRatio(this);
                break;
            case 2:
                sizeSmallRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                sizeSmallText.setTextColor(getResources().getColor(R.color.colorAccent));
                ratio = Settings.getSelectedWallpaperSphereSizeRatio(this);
                break;
        }
    }


    /**
     * Must run after setContentView and before restoreSelections and loadSavedPhotos, which use
     * every one of these fields. findViewById gives null for an id absent from the inflated
     * layout.
     */
    private void bindViews() {
        photoView0 = (ImageView) findViewById(R.id.imgViewPhoto0);
        photoView1 = (ImageView) findViewById(R.id.imgViewPhoto1);
        photoView2 = (ImageView) findViewById(R.id.imgViewPhoto2);
        photoView3 = (ImageView) findViewById(R.id.imgViewPhoto3);
        photoView4 = (ImageView) findViewById(R.id.imgViewPhoto4);
        photoView5 = (ImageView) findViewById(R.id.imgViewPhoto5);
        photoView6 = (ImageView) findViewById(R.id.imgViewPhoto6);
        photoView7 = (ImageView) findViewById(R.id.imgViewPhoto7);
        clearPhotoView0 = (ImageView) findViewById(R.id.imgViewClearPhoto0);
        clearPhotoView1 = (ImageView) findViewById(R.id.imgViewClearPhoto1);
        clearPhotoView2 = (ImageView) findViewById(R.id.imgViewClearPhoto2);
        clearPhotoView3 = (ImageView) findViewById(R.id.imgViewClearPhoto3);
        clearPhotoView4 = (ImageView) findViewById(R.id.imgViewClearPhoto4);
        clearPhotoView5 = (ImageView) findViewById(R.id.imgViewClearPhoto5);
        clearPhotoView6 = (ImageView) findViewById(R.id.imgViewClearPhoto6);
        clearPhotoView7 = (ImageView) findViewById(R.id.imgViewClearPhoto7);
        styleRadio1 = (RadioButton) findViewById(R.id.radio_button_style1);
        styleRadio2 = (RadioButton) findViewById(R.id.radio_button_style2);
        styleRadio3 = (RadioButton) findViewById(R.id.radio_button_style3);
        styleRadio4 = (RadioButton) findViewById(R.id.radio_button_style4);
        styleRadio5 = (RadioButton) findViewById(R.id.radio_button_style5);
        styleRadio6 = (RadioButton) findViewById(R.id.radio_button_style6);
        sizeLargeRadio = (RadioButton) findViewById(R.id.radioButtonWallpaperCubeSizeLarge);
        sizeMediumRadio = (RadioButton) findViewById(R.id.radioButtonWallpaperCubeSizeMedium);
        sizeSmallRadio = (RadioButton) findViewById(R.id.radioButtonWallpaperCubeSizeSmall);
        sizeLargeText = (TextView) findViewById(R.id.txtViewWallpaperCubeSizeLarge);
        sizeMediumText = (TextView) findViewById(R.id.txtViewWallpaperCubeSizeMedium);
        sizeSmallText = (TextView) findViewById(R.id.txtViewWallpaperCubeSizeSmall);
    }

    /**
     * Opens the gallery with only local gallery browsing turned on. Request code 101 is the one
     * onActivityResult matches to read back the "path" extra.
     */
    private void launchGalleryPicker() {
        final Intent intent = new Intent().setClass(SphereWallpaperSettingActivity.this, GalleryTabActivity.class);
        intent.putExtra(IntentKeys.titleExtra, "Select a photo");
        intent.putExtra(IntentKeys.flickrEnableExtra, false);
        intent.putExtra(IntentKeys.topBackgroundEnableExtra, false);
        intent.putExtra(IntentKeys.galleryEnableExtra, true);
        startActivityForResult(intent, 101);
    }

    /**
     * Works like setPhotoBitmap but reads both the bitmap and the slot from fields. It relies on
     * selectedSlot still holding the value set when the picker was launched.
     */
    private void showSelectedBitmap() {
        if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
            switch (selectedSlot) {
                case 0:
                    photoView0.setImageBitmap(selectedBitmap);
                    clearPhotoView0.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    photoView1.setImageBitmap(selectedBitmap);
                    clearPhotoView1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    photoView2.setImageBitmap(selectedBitmap);
                    clearPhotoView2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    photoView3.setImageBitmap(selectedBitmap);
                    clearPhotoView3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    photoView4.setImageBitmap(selectedBitmap);
                    clearPhotoView4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    photoView5.setImageBitmap(selectedBitmap);
                    clearPhotoView5.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    photoView6.setImageBitmap(selectedBitmap);
                    clearPhotoView6.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    photoView7.setImageBitmap(selectedBitmap);
                    clearPhotoView7.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Sets all six style drawables to unchecked, so that a caller checking one afterwards leaves
     * exactly one shown as selected.
     */
    private void resetStyleButtons() {
        styleRadio1.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        styleRadio2.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        styleRadio3.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        styleRadio4.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        styleRadio5.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        styleRadio6.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);

    }

    /**
     * Clears all three size buttons and greys their labels, so the caller can then highlight a
     * single size.
     */
    private void resetSizeButtons() {
        sizeLargeRadio.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        sizeMediumRadio.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        sizeSmallRadio.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        sizeLargeText.setTextColor(getResources().getColor(R.color.unselected_text_color));
        sizeMediumText.setTextColor(getResources().getColor(R.color.unselected_text_color));
        sizeSmallText.setTextColor(getResources().getColor(R.color.unselected_text_color));
    }

    /**
     * Fills the slots from files already saved in the wallpaper folder, creating the folder if it
     * is absent. Each name must be "<number>.<ext>": "3.png" goes to slot 3. ".nomedia" and any
     * other name without that form are skipped. Thumbnails are loaded at 100×100.
     */
    private void loadSavedPhotos() {
        // mkdirs makes the folder exist, so a first run gets an empty listing instead of a missing
        // folder.
        File photoDirectory = new File(Environment.getExternalStorageDirectory() + "/sphere3Dwallpaper");
        if (!photoDirectory.exists()) {
            photoDirectory.mkdirs();
        }
        // listFiles returns null when the path is not a readable folder, and this is guarded
        // below. The listing order is not fixed, but each file goes to its own slot, so order does
        // not matter.
        File[] files = photoDirectory.listFiles();
        String filePath;
        if (files != null && files.length > 0) {
            for (File file : files) {
                filePath = file.getAbsolutePath();
                String fileName = file.getName();
                // At most nine digits keeps parseInt inside int range (999,999,999 <
                // 2,147,483,647). The extension may not contain a dot: "3.png" matches, while
                // "3.png.bak" and "12" do not.
                if (fileName.matches("\\d{1,9}\\.[^.]*")) {
                    // With one dot in the name, lastIndexOf(".") finds the separator: "3.png"
                    // gives 3. A number above 7 parses but is then ignored by setPhotoBitmap.
                    int photoSlot = Integer.parseInt(fileName.substring(0, fileName.lastIndexOf(".")));
                    Log.e("spherewallpaperService", filePath);

                    BitmapFactory
                            .Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    // Loads a 100×100 thumbnail. A null result from the loader leaves the slot as
                    // it was, because setPhotoBitmap drops nulls.
                    Bitmap photoBitmap = ImageLoader.loadScaledBitmap(SphereWallpaperSettingActivity.this, 100, 100, false, null, filePath);
                    setPhotoBitmap(photoSlot, photoBitmap);

                }

            }


        }
    }

    /**
     * Reports whether the wallpaper folder has at least one entry other than ".nomedia", creating
     * the folder if needed. Any name counts, including ones loadSavedPhotos would skip, and the
     * on-screen slots are not consulted.
     */
    private boolean hasSavedPhotos() {
        boolean isSavedPhotoExists=false;
        File photoDirectory = new File(Environment.getExternalStorageDirectory() + "/sphere3Dwallpaper");
        if (!photoDirectory.exists()) {
            photoDirectory.mkdirs();
        }
        File[] files = photoDirectory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {

                String fileName = file.getName();
                if (!fileName.equals(".nomedia")) {
                    isSavedPhotoExists= true;
                    break;
                }

            }


        }
        // An empty folder, a failed listing or a folder holding only ".nomedia" all give false.
        return isSavedPhotoExists;
    }

    /**
     * Runs only when hasSavedPhotos finds a file. Style, size and ratio are written to Settings
     * before the live wallpaper screen opens, and wallpaperManager.clear() removes the current
     * wallpaper first.
     */
    public void OnClickSetWallpaper(View v) {
        if (hasSavedPhotos()) {
            Log.e("AlwayOnCube","Ratio"+ratio);
            Settings.setSelectedSphereStyle(SphereWallpaperSettingActivity.this, styleIndex);
            Settings.setSelectedSphereWallpaperSize(SphereWallpaperSettingActivity.this, sizeIndex);
            Settings.setSelectedWallpaperSphereSizeRatio(SphereWallpaperSettingActivity.this, ratio);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(SphereWallpaperSettingActivity.this);
            try {
                // An IOException here is only printed, and the live wallpaper intent is still
                // started.
                wallpaperManager.clear();
            } catch (IOException e) {

                e.printStackTrace();
            }
            Intent intent =new Intent();
            // On API 16 and later the system preview opens directly on SphereWallpaperService.
            // Older versions get the generic live wallpaper chooser, where the user must find the
            // service themselves.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(SphereWallpaperSettingActivity.this, SphereWallpaperService.class));
            } else {
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            }
            startActivity(intent);

        } else
            Toast.makeText(getBaseContext(), "Please select any image.....", Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result from the picker or the cropper only sets this activity's own result to
        // cancelled, leaving slots and files untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:

                    if (resultCode == Activity.RESULT_OK && data != null) {
                        final String path = data.getStringExtra("path");
                        // Records the picked path in the shared list that onCreate recreated
                        // empty.
                        AppConstants.fileNames.add(path);
                        Uri imageUri = Uri.fromFile(new File(path));
                        Intent cropIntent = new Intent(SphereWallpaperSettingActivity.this, CropperLibMainActivity.class);
                        cropIntent.putExtra("extra_cropper_rect", false);
                        cropIntent.putExtra("icon for back button", R.drawable.ic_arrow_back_black_24dp);
                        cropIntent.putExtra("icon for done button", R.drawable.ic_done_black_24dp);
                        // A 1:1 crop gives a square image, matching the square 100×100 thumbnails
                        // loadSavedPhotos makes.
                        cropIntent.putExtra("extra_cropper_ratio", "1:1");
                        cropIntent.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));
                        cropIntent.putExtra("title name", getString(R.string.title_crop_image));
                        cropIntent.setData(imageUri);
                        // Request 102 brings control back to the case below, which reads the crop
                        // from CropResultHolder and not from the returned intent.
                        startActivityForResult(cropIntent, 102);
                        break;
                    } else {
                        Toast.makeText(this, "No images found..", Toast.LENGTH_LONG).show();
                        break;
                    }


                case 102:
                    if (CropResultHolder.croppedBitmap != null) {
                        // copy(config, true) gives a new mutable bitmap, so later changes to the
                        // holder's bitmap do not reach the slot.
                        selectedBitmap = CropResultHolder.croppedBitmap.copy(CropResultHolder.croppedBitmap.getConfig(), true);
                        // The name "<slot>.png" uses the same number form that loadSavedPhotos and
                        // deletePhotoFile expect, for example "5.png" for slot 5.
                        ImageSaver.saveBitmap(selectedBitmap, selectedSlot + ".png", true, true);
                        showSelectedBitmap();
                        // An ad is offered only after a crop has been saved and shown.
                        if (AdManager.isAdReady(getApplication())) {
                            AdManager.showAd();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.title_result), Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        } else {
            // Reached when the picker or the cropper returns without RESULT_OK, whatever the
            // request code.
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onBackPressed() {
        // The ad is offered before super.onBackPressed finishes the activity, so it is never
        // skipped by the exit.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Maps the tapped slot view to its index and stores it before the picker starts, since the
     * result arrives later in onActivityResult. Ids outside the eight slots do nothing.
     */
    public void onClickPhotoSelect(View v) {
        switch (v.getId()) {
            case R.id.imgViewPhoto0:
                selectedSlot = 0;
                launchGalleryPicker();
                break;
            case R.id.imgViewPhoto1:
                selectedSlot = 1;
                launchGalleryPicker();
                break;
            case R.id.imgViewPhoto2:
                selectedSlot = 2;
                launchGalleryPicker();
                break;
            case R.id.imgViewPhoto3:
                selectedSlot = 3;
                launchGalleryPicker();
                break;
            case R.id.imgViewPhoto4:
                selectedSlot = 4;
                launchGalleryPicker();
                break;
            case R.id.imgViewPhoto5:
                selectedSlot = 5;
                launchGalleryPicker();
                break;
            case R.id.imgViewPhoto6:
                selectedSlot = 6;
                launchGalleryPicker();
                break;
            case R.id.imgViewPhoto7:
                selectedSlot = 7;
                launchGalleryPicker();
                break;
        }
    }

    /**
     * Resets the slot to the add icon, hides its clear button and deletes "<n>.png", so the screen
     * and the folder change together. Ids outside the eight clear buttons do nothing.
     */
    public void onClickRemovePhoto(View v) {
        switch (v.getId()) {
            case R.id.imgViewClearPhoto0:
                photoView0.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView0.setVisibility(View.GONE);
                deletePhotoFile(0);
                break;
            case R.id.imgViewClearPhoto1:
                photoView1.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView1.setVisibility(View.GONE);
                deletePhotoFile(1);
                break;
            case R.id.imgViewClearPhoto2:
                photoView2.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView2.setVisibility(View.GONE);
                deletePhotoFile(2);
                break;
            case R.id.imgViewClearPhoto3:
                photoView3.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView3.setVisibility(View.GONE);
                deletePhotoFile(3);
                break;
            case R.id.imgViewClearPhoto4:
                photoView4.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView4.setVisibility(View.GONE);
                deletePhotoFile(4);
                break;
            case R.id.imgViewClearPhoto5:
                photoView5.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView5.setVisibility(View.GONE);
                deletePhotoFile(5);
                break;
            case R.id.imgViewClearPhoto6:
                photoView6.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView6.setVisibility(View.GONE);
                deletePhotoFile(6);
                break;
            case R.id.imgViewClearPhoto7:
                photoView7.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView7.setVisibility(View.GONE);
                deletePhotoFile(7);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sphere_wallpaper_setting);
        // The width must be read before restoreSelections, which needs screenWidth for the large
        // ratio. screenHeight is stored alongside it.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // Each visit starts with fresh, empty shared lists. A non-empty list is first cleared and
        // dropped; an empty or null one is simply replaced below.
        if (AppConstants.fileNames != null && AppConstants.fileNames.size() > 0) {
            AppConstants.fileNames.clear();
            AppConstants.fileNames = null;
        }
        if (AppConstants.sphereBitmaps != null && AppConstants.sphereBitmaps.size() > 0) {
            AppConstants.sphereBitmaps.clear();
            AppConstants.sphereBitmaps = null;
        }

        AppConstants.fileNames = new ArrayList<>();
        AppConstants.sphereBitmaps = new ArrayList<>();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set up the toolbar
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        // The second setTitle replaces the empty one with the label wrapped in white font markup,
        // which Html.fromHtml turns into styled text.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.wallpaper_settings_label) + "</font>"));
        // Binding, then restoring, then loading must keep this order: the later two calls use the
        // bound views, and restoreSelections needs screenWidth from above.
        bindViews();
        restoreSelections();
        loadSavedPhotos();
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key, so it also shows an ad before
        // finishing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the sphere size and style selections.
     *
     * @param view the clicked radio button, label or style image
     */
    public void onRadioButtonClicked(View view) {
        switch (view.getId()) {

            // A label and its radio button share a case, so tapping the text selects the size as
            // well.
            case R.id.txtViewWallpaperCubeSizeLarge:
            case R.id.radioButtonWallpaperCubeSizeLarge:
                resetSizeButtons();
                sizeIndex = 0;
                sizeLargeRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                sizeLargeText.setTextColor(getResources().getColor(R.color.colorAccent));
                // screenWidth / 2 is integer division before the float cast: 1080 gives 0.5 and an
                // odd width such as 1081 gives 540 / 1081 ≈ 0.4995.
                ratio = ((float) (screenWidth / 2) / screenWidth);

                break;
            case R.id.txtViewWallpaperCubeSizeMedium:
            case R.id.radioButtonWallpaperCubeSizeMedium:

                resetSizeButtons();
                sizeIndex = 1;
                sizeMediumRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                sizeMediumText.setTextColor(getResources().getColor(R.color.colorAccent));
                // Same pattern with a quarter: 1080 / 4 = 270, and 270 / 1080 = 0.25.
                ratio = ((float) (screenWidth / 4) / screenWidth);
                break;

            case R.id.txtViewWallpaperCubeSizeSmall:
            case R.id.radioButtonWallpaperCubeSizeSmall:
                resetSizeButtons();
                sizeIndex = 2;
                sizeSmallRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                sizeSmallText.setTextColor(getResources().getColor(R.color.colorAccent));
                // An eighth: 1080 / 8 = 135, and 135 / 1080 = 0.125.
                ratio = ((float) (screenWidth / 8) / screenWidth);
                break;

            // A style's preview image and its radio button share a case, so tapping either sets
            // the same styleIndex.
            case R.id.imageview_style1:
            case R.id.radio_button_style1:
                resetStyleButtons();
                styleIndex = 0;
                styleRadio1.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;
            case R.id.imageview_style2:
            case R.id.radio_button_style2:

                resetStyleButtons();
                styleIndex = 1;
                styleRadio2.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;
            case R.id.imageview_style3:
            case R.id.radio_button_style3:
                resetStyleButtons();
                styleIndex = 2;
                styleRadio3.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;
            case R.id.imageview_style4:
            case R.id.radio_button_style4:
                resetStyleButtons();
                styleIndex = 3;
                styleRadio4.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;
            case R.id.imageview_style5:
            case R.id.radio_button_style5:
                resetStyleButtons();
                styleIndex = 4;
                styleRadio5.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;
            case R.id.imageview_style6:
            case R.id.radio_button_style6:
                resetStyleButtons();
                styleIndex = 5;
                styleRadio6.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                break;
        }
    }
}

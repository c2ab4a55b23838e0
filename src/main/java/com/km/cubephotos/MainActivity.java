/*
 * Main menu screen that sends the user to one of four setup screens: cube or sphere live wallpaper
 * settings, or always-on cube or sphere overlay settings. Each button picks an integer code. The
 * always-on flows first clear the draw-over-apps step (codes 204/207 become 203/206), and then
 * every flow clears the write-storage step before opening its screen. Because the same code
 * doubles as the permission request code, onRequestPermissionsResult can reopen the right screen
 * or point the user to app settings. The screen also stores the display size in static fields,
 * stops the overlay services when started from a builder, and shows ads and promoted apps.
 */
package com.km.cubephotos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.PromoApps;
import com.km.cubephotos.drawoverapps.CubeService;
import com.km.cubephotos.drawoverapps.SphereService;

public class MainActivity extends Activity {
	/**
	 * Display size in pixels, written in onCreate from the default display; it reads as zero until
	 * an instance of this activity has been created.
	 */
	public static int screenWidth;
	public static int screenHeight;

    /**
     * This is the live-wallpaper request code, used as a case in the switches below.
     */
    private final int liveWallpaperRequestCode = 202;

    /**
     * Opens the screen for the given code once write-storage is granted. Without the grant, it
     * asks for it, either through an indefinite snackbar whose action fires the request or
     * directly. The code is passed as the request code so onRequestPermissionsResult can resume
     * the same flow.
     */
    private void requestStorageAndOpen(final int code) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                Snackbar.make(findViewById(R.id.layout_main), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
                            }
                        }).show();
            else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
        } else {
            Log.e("MainActivity","Code"+code);
            // 202 and 205 open the wallpaper screens. 203 and 206 are started for result so
            // onActivityResult can close this menu when they report OK. Any other code opens
            // nothing.
            switch (code) {
                case liveWallpaperRequestCode:
                    startActivity(new Intent(this, WallpaperSettingActivity.class));
                    break;
                case 205:
                    startActivity(new Intent(this, SphereWallpaperSettingActivity.class));
                    break;
                case 203:
                    startActivityForResult(new Intent(this, AlwaysOnCubeSettingActivity.class), 203);
                    break;

                case 206:
                    startActivityForResult(new Intent(this, AlwaysOnSphereSettingActivity.class), 206);
                    break;
            }
        }
    }


	/**
	 * Opens the system app-details page for this package so the user can grant a permission by
	 * hand. The NEW_TASK flag starts it outside this activity's task.
	 */
	public static void openAppSettings(Activity activity) {
		Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
		i.setData(uri);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}

	private boolean hasStoragePermission() {
		return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

    /**
     * The always-on flows need draw-over-apps first. From API 23 on, without that right, the
     * system overlay screen opens with 204 for the cube or 207 for the sphere. Below API 23 no
     * such check exists, so the flow goes straight to the storage step with 203 or 206.
     */
    public void requestOverlayAndOpen(boolean isForCube) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            if (isForCube)
                startActivityForResult(intent, 204);
            else
                startActivityForResult(intent, 207);
        } else {
            if (isForCube)
                requestStorageAndOpen(203);
            else
                requestStorageAndOpen(206);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay settings screen (204, 207) answers here, whatever its result code.
        if (requestCode == 204 || requestCode == 207)
            onRequestPermissionsResult(requestCode, new String[0], new int[0]);

        // An OK result from the always-on cube (203) or sphere (206) settings closes this menu.
        // Any non-OK result for any request marks this activity's own result as canceled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 206:
                    finish();
                    break;

                case 203:
                    finish();
                    break;


            }
        } else
            setResult(RESULT_CANCELED);
    }

    @Override
    public void onBackPressed() {
        // When the ad manager says an ad is due, back shows it and this activity stays open.
        // Otherwise back behaves normally.
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each click handler only chooses a flow. The cube and sphere overlay flows share
     * requestOverlayAndOpen, and the wallpaper flows go straight to the storage step with 202 or
     * 205.
     */
    public void onClickAlwaysOnCube(View v) {
        requestOverlayAndOpen(true);
    }

    public void onClickAlwaysOnSphere(View v) {
        requestOverlayAndOpen(false);
    }

    public void onClickLiveWallpaper(View v) {
        requestStorageAndOpen(liveWallpaperRequestCode);
    }

    public void onClickSphereLiveWallpaper(View v) {
        requestStorageAndOpen(205);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // These values feed the public static fields shared with other screens.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // Arriving with either builder flag stops both overlay services, not just the one that
        // matches the flag.
        boolean isFromCubeBuilder = getIntent().getBooleanExtra("isFromCubeBuilder", false);
        if (isFromCubeBuilder) {
            stopService(new Intent(this, CubeService.class));
            stopService(new Intent(this, SphereService.class));
        }

        boolean isFromSphereBuilder = getIntent().getBooleanExtra("isFromSphereBuilder", false);
        if (isFromSphereBuilder) {
            stopService(new Intent(this, CubeService.class));
            stopService(new Intent(this, SphereService.class));
        }

        // The ad client is set up here before back presses can query it in onBackPressed.
        AdManager.init(getApplication());

        LinearLayout appContainer = (LinearLayout)findViewById(R.id.adViewBottom);
        // The four arrays are read in parallel: index i of the keys, titles, packages and
        // drawables describes one app. All four hold 12 entries, so an edit to one must be made at
        // the same index in the others.
        PromoApps.show(getApplication(), appContainer, 6, appKeys, appTitles, appPackages
                , new Integer[]{R.drawable.namemeaning,
                        R.drawable.cutpaste,
                        R.drawable.makeup,
                        R.drawable.faceswap,
                        R.drawable.snapit,
                        R.drawable.nameart,
                        R.drawable.quotes,
                        R.drawable.waterfalls,
                        R.drawable.mixer,
                        R.drawable.gridbuilder,
                        R.drawable.multiphoto,
                        R.drawable.ghostcamera
                }
        );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // On a relaunch of the running instance, each flag stops only its own service, unlike
        // onCreate, which stops both for either flag.
        boolean isFromCubeBuilder = intent.getBooleanExtra("isFromCubeBuilder", false);
        if (isFromCubeBuilder) {
            stopService(new Intent(this, CubeService.class));
        }

        boolean isFromSphereBuilder = intent.getBooleanExtra("isFromSphereBuilder", false);
        if (isFromSphereBuilder) {
            stopService(new Intent(this, SphereService.class));
        }
    }

    /**
     * Keys, titles and package names of the promoted apps. Each array is index-aligned with the
     * others and with the drawable list in onCreate.
     */
    private static String[] appKeys = {
            "namemeaning",
            "cutpaste",
            "makeup",
            "faceswap",
            "snapit",
            "nameart",
            "quotes",
            "waterfalls",
            "mixer",
            "gridbuilder",
            "multiphoto",
            "ghostcamera"
    };

    private static String[] appTitles = {
            "Name Meaning",
            "Cut Paste Photos",
            "Makeup Pro",
            "Face Swap",
            "Snap Stickers",
            "Name Art",
            "Picture Quotes",
            "Waterfall Frames",
            "Photo Mixer",
            "Picture Grids",
            "Multi Photo Camera",
            "Ghost Camera"
    };

    private static String[] appPackages = {
            "com.km.namemeaning",
            "com.km.cutpaste.util",
            "com.km.makeuppro",
            "com.km.faceswap",
            "com.km.snappyphotostickers",
            "com.km.nameart",
            "com.km.picturequotes",
            "com.km.waterfallframes",
            "com.km.photo.mixer",
            "com.km.photogridbuilder",
            "com.km.multiphoto.camera",
            "com.km.ghostcamera"
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // This method is reached from the system permission dialog and also from onActivityResult
        // for 204/207, which passes empty arrays. That is why it ignores grantResults and checks
        // the current state itself. Example: the user allows overlays and returns with 204,
        // canDrawOverlays is true, and requestStorageAndOpen(203) runs.
        switch (requestCode) {
            case 204:
                // If overlays are still not allowed, nothing happens and the user stays on the
                // menu.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this))
                    requestStorageAndOpen(203);
                break;

            case 207:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this))
                    requestStorageAndOpen(206);
                break;

            // For the storage codes, a grant opens the target screen. A refusal shows a snackbar
            // whose action opens app settings, since the dialog may no longer appear once it has
            // been denied for good.
            case liveWallpaperRequestCode:
                if (hasStoragePermission()) {
                    startActivity(new Intent(this, WallpaperSettingActivity.class));
                }else{

                    Snackbar.make(findViewById(R.id.layout_main), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(MainActivity.this);
                                }
                            }).show();
                }
                break;

            case 205:
                if (hasStoragePermission()) {
                    startActivity(new Intent(this, SphereWallpaperSettingActivity.class));
                }else{

                    Snackbar.make(findViewById(R.id.layout_main), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(MainActivity.this);
                                }
                            }).show();
                }
                break;

            // 203 is started for result again so an OK from the cube settings still closes this
            // menu.
            case 203:
                if (hasStoragePermission()) {
                    startActivityForResult(new Intent(this, AlwaysOnCubeSettingActivity.class), 203);
                }else{

                    Snackbar.make(findViewById(R.id.layout_main), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(MainActivity.this);
                                }
                            }).show();
                }
                break;

            // Same handling as 203, but for the sphere overlay settings screen.
            case 206:
                if (hasStoragePermission()) {
                    startActivityForResult(new Intent(this, AlwaysOnSphereSettingActivity.class), 206);
                }else{

                    Snackbar.make(findViewById(R.id.layout_main), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(MainActivity.this);
                                }
                            }).show();
                }
                break;

        }
        // The base class is told about the result after the matching screen has been chosen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}

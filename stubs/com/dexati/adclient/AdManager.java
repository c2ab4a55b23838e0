/*
 * Stand-in for the ad service's client (com.dexati.adclient), which can't be had here and is not
 * rebuilt: it serves no ads, so no ad is ever ready and nothing is ever shown.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public class AdManager {

    public static void init(Application application) {
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static boolean shouldShowAd(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static void showAd(Activity activity) {
    }
}

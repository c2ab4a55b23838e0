/*
 * Stand-in for the ad service's promotion strip (com.dexati.adclient), which can't be had here and
 * is not rebuilt: it promotes nothing, so the strip's container stays empty.
 */
package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

public class PromoApps {

    public static void show(Application application, LinearLayout container, int count,
                            String[] keys, String[] titles, String[] packages, Integer[] icons) {
    }
}

/*
 * Runs the cube overlay as a foreground service driven by intent actions. For the start action,
 * onStartCommand builds a fresh CubeLayer and posts an ongoing notification. For the stop action
 * or a null intent, the service stops itself, and onDestroy then removes the overlay window and
 * the notification. The cubeLayer field holds at most one live overlay, which stopLayer removes
 * and clears before any new one is made.
 */
package com.km.cubephotos.drawoverapps;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.km.cubephotos.MainActivity;
import com.km.cubephotos.R;
import com.km.cubephotos.processing.AppConstants;

/**
 *
 * Service class for cube wallpaper
 */
public class CubeService extends Service {
    /**
     * Null while no overlay is shown; stopLayer relies on this to skip removal.
     */
    private CubeLayer cubeLayer;

    /**
     * Start cube wallpaper
     */
    private void startLayer() {
        cubeLayer = new CubeLayer(this);
    }

    /**
     * Stop cube wallpaper
     */
    private void stopLayer() {
        if (cubeLayer != null) {
            cubeLayer.removeOverlay();
            // Clearing the field makes a later stopLayer, for example from onDestroy after a stop
            // action, do nothing.
            cubeLayer = null;
        }
    }

    private void logServiceStarted() {
        Log.e("CubeService", "Service started");
    }

    private void logServiceEnded() {
        Log.e("CubeService", "Service ended");
    }

    /**
     * Launch service in foreground
     */
    private void startForegroundNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);

        // These extras tell MainActivity the tap came from the cube service: the cube stop key is
        // set true and the sphere one false.
        notificationIntent.putExtra("isFromCubeBuilder", true);
        notificationIntent.putExtra("isFromSphereBuilder", false);

        notificationIntent.putExtra(AppConstants.stopForegroundAction, true);
        notificationIntent.putExtra(AppConstants.stopSphereForegroundAction,
                false);
        // Needed to start an activity from a service context, which has no task of its own.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntents are matched without their extras, so FLAG_UPDATE_CURRENT replaces the
        // extras of any existing PendingIntent for MainActivity with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(
                this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentText(getString(R.string.tap_to_stop))
                .build();
        // Id 101 differs from the sphere service's 102, so each service keeps its own
        // notification.
        startForeground(101, notification);

    }

    /**
     * Returns the small notification icon for the running platform version
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // API 21 (Lollipop) and later get cube_icon; older versions fall back to ic_launcher.
        return useWhiteIcon ?  R.drawable.cube_icon : R.drawable.ic_launcher;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        stopLayer();
        stopForeground(true);
        logServiceEnded();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_STICKY the system may restart the service after its process is killed and
        // pass a null intent; that case is handled as a stop.
        if (intent != null) {
            if (intent.getAction().equals(AppConstants.startForegroundAction)) {

                logServiceStarted();
                // A repeated start removes the earlier overlay before building the new one.
                stopLayer();
                startLayer();
                startForegroundNotification();
            } else if (intent.getAction().equals(
                    AppConstants.stopForegroundAction)) {
                // No overlay is removed here; stopSelf leads to onDestroy, which calls stopLayer.
                stopForeground(true);
                stopSelf();
            }

        } else {
            stopForeground(true);
            stopSelf();
        }

        return START_STICKY;
    }

}

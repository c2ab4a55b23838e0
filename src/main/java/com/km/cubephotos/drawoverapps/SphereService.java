/*
 * Runs the sphere overlay as a foreground service, following the same start and stop flow as the
 * cube service but keyed to the sphere actions. The start action replaces any current SphereLayer
 * and posts an ongoing notification. The stop action or a null intent stops the service, and
 * onDestroy then removes the overlay and the notification.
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
 * Service class for sphere wallpaper
 */
public class SphereService extends Service {
	/**
	 * Null while no overlay is shown; stopLayer checks this before removing.
	 */
	private SphereLayer sphereLayer;

	/**
	 * Start sphere wallpaper
	 */
	private void startLayer() {
		sphereLayer = new SphereLayer(this);
	}

	/**
	 * Stop sphere wallpaper
	 */
	private void stopLayer() {
		if (sphereLayer != null) {
			sphereLayer.removeOverlay();
			// Clearing the field makes a repeated stopLayer do nothing.
			sphereLayer = null;
		}
	}

	private void logServiceStarted() {
		Log.e("SphereService", "Service started");
	}

	private void logServiceEnded() {
		Log.e("SphereService", "Service ended");
	}

	/**
	 * Launch service in foreground
	 */
	private void startForegroundNotification() {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		// These extras mark the tap as coming from the sphere service: the sphere stop key is set
		// true and the cube one false.
		notificationIntent.putExtra("isFromSphereBuilder", true);
		notificationIntent.putExtra("isFromCubeBuilder", false);
		notificationIntent.putExtra(AppConstants.stopSphereForegroundAction,
				true);
		notificationIntent.putExtra(AppConstants.stopForegroundAction, false);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
		// Id 102 keeps this notification separate from the cube service's 101.
		startForeground(102, notification);
	}

    /**
     * Returns the small notification icon for the running platform version
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // API 21 (Lollipop) and later get sphere_icon; older versions use ic_launcher.
        return useWhiteIcon ?  R.drawable.sphere_icon : R.drawable.ic_launcher;
    }

	@Override
	public IBinder onBind(Intent intent) {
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

		// A null intent, as START_STICKY may deliver after a process restart, stops the service.
		if (intent != null) {
			if (intent.getAction().equals(
					AppConstants.startSphereForegroundAction)) {

				logServiceStarted();
				// Starting again while a layer exists removes its overlay window first.
				stopLayer();
				startLayer();
				startForegroundNotification();
			} else if (intent.getAction().equals(
					AppConstants.stopSphereForegroundAction)) {
				// The overlay itself is removed in onDestroy, which follows stopSelf.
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

/*
 * Builds and posts the app's ongoing notifications for screenshot, sensor and overlay control,
 * plus a dismissible failure notice, each under its own resource id. Each ongoing notification is
 * rebuilt from preferences on every call. A priority preference picks both the channel and the
 * legacy priority, and a tap sends a broadcast to a receiver class. Below Android O the screenshot
 * and sensor notifications are attached to the calling service through startForeground; on O and
 * later they are posted through the notification manager. The static foregroundActive flag is
 * shared by showScreenshotNotification and stopScreenshotForeground, so the screenshot
 * notification starts foreground state only once until it is stopped.
 */
package jp.selmelor.silentscreenshot.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.graphics.BitmapUtils;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.receiver.NotificationReceiver;
import jp.selmelor.silentscreenshot.receiver.OverlayReceiver;
import jp.selmelor.silentscreenshot.receiver.SensorReceiver;
import jp.selmelor.silentscreenshot.state.Status;
import jp.selmelor.util.AppUtils;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.res.Colors;
import jp.selmelor.util.resource.ResourceLookup;

public final class NotificationHelper {

	/**
	 * Set when the screenshot notification made a service foreground, and cleared only by
	 * stopScreenshotForeground. Being static, it is shared by every service instance in the
	 * process.
	 */
	private static boolean foregroundActive;

	public static void showScreenshotNotification(Service service) {
		// If any of three conditions is off (the master switch, Status active, or the screenshot
		// notification preference), the notification is removed and foreground state is dropped
		// instead of posting.
		if( ! AppPreferences.getBoolean( R.string.key_enable, false ) || ! Status.isActive() || ! AppPreferences.getBoolean( R.string.key_notification_screenshoot, false ) ){
			if( service != null ){
				stopScreenshotForeground( service );
			}
			AppUtils.getNotificationManager().cancel( R.id.notification_screenshoot );
			return;
		}

		// The same preference chooses the channel here and the priority below. Channels govern
		// importance on O and later, and setPriority does so on older releases.
		String channelId = AppContextHolder.getContext().getString( AppPreferences.getBoolean( R.string.key_notification_screenshoot_priority, false ) ? R.string.channel_importance_default : R.string.channel_importance_min );

		NotificationCompat.Builder builder = new NotificationCompat.Builder( AppContextHolder.getContext(), channelId );
		builder.setPriority( AppPreferences.getBoolean( R.string.key_notification_screenshoot_priority, false ) ? Notification.PRIORITY_MAX : Notification.PRIORITY_MIN );
		builder.setContentTitle( AppContextHolder.getContext().getString( R.string.app_name ) );
		builder.setContentText( AppUtils.getString( R.string.notification_screenshoot_text ) );
		builder.setSmallIcon( R.drawable.ic_notification );
		// Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent for
		// this receiver rather than creating new ones.
		builder.setContentIntent( PendingIntent.getBroadcast(
				AppContextHolder.getContext(),
				0,
				new Intent( AppContextHolder.getContext(), NotificationReceiver.class ),
				PendingIntent.FLAG_UPDATE_CURRENT
		) );

		// Failures while building or posting are swallowed, so a call can end with no notification
		// and no error.
		try{
			Notification notification = builder.build();

			// Plain assignment replaces any flags build() set and leaves only FLAG_NO_CLEAR, so
			// the notification survives clear-all.
			notification.flags = Notification.FLAG_NO_CLEAR;

			// The first call with a service below O makes that service foreground. Later calls
			// reach notify with the same id, which updates the foreground notification in place.
			// On O and later, every call just posts.
			if( service != null && ! foregroundActive && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O ){
				foregroundActive = true;
				service.startForeground( R.id.notification_screenshoot, notification );
			}else{
				AppUtils.getNotificationManager().notify( R.id.notification_screenshoot, notification );
			}
		}catch ( Exception e ){
			// ignored
		}
	}

	public static void stopScreenshotForeground(Service service){
		// The flag guard means stopForeground runs only if showScreenshotNotification started it;
		// passing true also removes the notification.
		if( foregroundActive ){
			foregroundActive = false;
			service.stopForeground( true );
		}
	}

	public static void showSensorNotification(Service service) {
		// Unlike the screenshot case, only the sensor preference is checked here, not the master
		// switch or Status.
		if( ! AppPreferences.getBoolean( R.string.key_notification_sensor, false ) ){
			hideSensorNotification( service );
			return;
		}

		String channelId = AppContextHolder.getContext().getString( AppPreferences.getBoolean( R.string.key_notification_sensor_priority, false ) ? R.string.channel_importance_default : R.string.channel_importance_min );

		NotificationCompat.Builder builder = new NotificationCompat.Builder( service, channelId );
		builder.setPriority( AppPreferences.getBoolean( R.string.key_notification_sensor_priority, false ) ? Notification.PRIORITY_MAX : Notification.PRIORITY_MIN );
		// key_sensor_enable, which defaults to true, switches the title, text and small icon
		// between their running and paused variants.
		builder.setContentTitle( AppUtils.getString( AppPreferences.getBoolean( R.string.key_sensor_enable, true ) ? R.string.notification_sensor_runinng_title : R.string.notification_sensor_pausing_title ) );
		builder.setContentText( AppUtils.getString( AppPreferences.getBoolean( R.string.key_sensor_enable, true ) ? R.string.notification_sensor_pause_text : R.string.notification_sensor_resume_text ) );
		Drawable icon = ContextCompat.getDrawable( service, R.drawable.ic_notification );
		// mutate() keeps the grey SRC_IN tint off the drawable state shared with other users of
		// the same resource; the tinted icon then becomes the large bitmap.
		icon.mutate().setColorFilter( Color.parseColor( "#C0C0C0" ), PorterDuff.Mode.SRC_IN );
		builder.setLargeIcon( BitmapUtils.drawableToBitmap( icon ) );
		builder.setSmallIcon( AppPreferences.getBoolean( R.string.key_sensor_enable, true ) ? R.drawable.ic_play : R.drawable.ic_pause );
		builder.setContentIntent(
				PendingIntent.getBroadcast(
						service,
						0,
						new Intent( service, SensorReceiver.class ),
						PendingIntent.FLAG_UPDATE_CURRENT
				) );

		try{
			Notification notification = builder.build();

			notification.flags = Notification.FLAG_NO_CLEAR;

			// Below O, startForeground runs on every call and reposts the notification on the
			// service each time; hideSensorNotification mirrors this version split.
			if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ){
				AppUtils.getNotificationManager().notify( R.id.notification_sensor, notification );
			}else{
				service.startForeground( R.id.notification_sensor, notification );
			}
		}catch ( Exception e ){
			// ignored
		}
	}

	public static void hideSensorNotification(Service service) {
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ){
			AppUtils.getNotificationManager().cancel( R.id.notification_sensor );
		}else{
			// Below O this ends the service's foreground state, which also removes whichever
			// notification it holds.
			service.stopForeground( true );
		}
	}

	/**
	 * Uses the platform builder without a channel, auto-cancels on tap, and shows the full failure
	 * text through BigTextStyle; the caller supplies the manager.
	 */
	public static void showScreenshotFailedNotification(Context context, NotificationManager nm){
		Notification.Builder builder =
				new Notification.Builder( context )
						.setTicker( ResourceLookup.getString( R.string.screenshot_failed_title ) )
						.setContentTitle( ResourceLookup.getString( R.string.screenshot_failed_title ) )
						.setContentText( ResourceLookup.getString( R.string.screenshot_failed_text ) )
						.setSmallIcon( R.drawable.stat_notify_image_error )
						.setWhen( System.currentTimeMillis() )
						.setVisibility( Notification.VISIBILITY_PUBLIC )
						.setCategory( Notification.CATEGORY_ERROR )
						.setAutoCancel( true )
						.setColor( Colors.getPrimaryColor() )
		;

		try{
			nm.notify( R.id.notification_screenshot, new Notification.BigTextStyle( builder ).bigText( ResourceLookup.getString( R.string.screenshot_failed_text ) ).build() );
		}catch ( Exception e ){
			// ignored
		}
	}

	/**
	 * Removes the notification that showScreenshotFailedNotification posts under this same id, not
	 * the ongoing screenshot notification.
	 */
	public static void cancelScreenshotNotification(){
		AppUtils.getNotificationManager().cancel( R.id.notification_screenshot );
	}

	/**
	 * Uses the same three-condition gate as the screenshot notification, but the overlay
	 * notification is always posted with notify and is never tied to a service.
	 */
	public static void showOverlayNotification(){
		if( ! AppPreferences.getBoolean( R.string.key_enable, false ) || ! Status.isActive() || ! AppPreferences.getBoolean( R.string.key_notification_overlay, false ) ){
			AppUtils.getNotificationManager().cancel( R.id.notification_overlay );
			return;
		}

		String channelId = AppContextHolder.getContext().getString( AppPreferences.getBoolean( R.string.key_notification_overlay_priority, false ) ? R.string.channel_importance_default : R.string.channel_importance_min );

		NotificationCompat.Builder builder = new NotificationCompat.Builder( AppContextHolder.getContext(), channelId );
		builder.setPriority( AppPreferences.getBoolean( R.string.key_notification_overlay_priority, false ) ? Notification.PRIORITY_MAX : Notification.PRIORITY_MIN );
		builder.setContentTitle( AppUtils.getString( AppPreferences.getBoolean( R.string.key_overlay_enable, true ) ? R.string.notification_overlay_runinng_title : R.string.notification_overlay_pausing_title ) );
		builder.setContentText( AppUtils.getString( AppPreferences.getBoolean( R.string.key_overlay_enable, true ) ? R.string.notification_overlay_pause_text : R.string.notification_overlay_resume_text ) );
		Drawable icon = ContextCompat.getDrawable( AppContextHolder.getContext(), R.drawable.ic_notification );
		icon.mutate().setColorFilter( Color.parseColor( "#C0C0C0" ), PorterDuff.Mode.SRC_IN );
		builder.setLargeIcon( BitmapUtils.drawableToBitmap( icon ) );
		builder.setSmallIcon( AppPreferences.getBoolean( R.string.key_overlay_enable, true ) ? R.drawable.ic_play : R.drawable.ic_pause );
		builder.setContentIntent(
				PendingIntent.getBroadcast(
						AppContextHolder.getContext(),
						0,
						new Intent( AppContextHolder.getContext(), OverlayReceiver.class ),
						PendingIntent.FLAG_UPDATE_CURRENT
				) );

		try{
			Notification notification = builder.build();

			notification.flags = Notification.FLAG_NO_CLEAR;

			AppUtils.getNotificationManager().notify( R.id.notification_overlay, notification );
		}catch ( Exception e ){
			// ignored
		}
	}

}

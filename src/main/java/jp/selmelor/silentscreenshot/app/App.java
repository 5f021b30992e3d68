package jp.selmelor.silentscreenshot.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.util.AppUtils;

/**
 * The application. It hands its context to the library, creates the notification channels and
 * tells the backup service of every change of the settings.
 */
public class App extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.setContext(this);
        // The floating button's settings are read before their screen is ever shown: without its
        // defaults the overlay would be off and its colour transparent.
        PreferenceManager.setDefaultValues(this, R.xml.overlays, false);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // The channel id picks the importance: the ongoing notifications choose default or min
        // by their priority setting, and services in the foreground use none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = AppUtils.getNotificationManager();
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.channel_importance_default),
                    getString(R.string.channel_name_high), NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.channel_importance_min),
                    getString(R.string.channel_name_low), NotificationManager.IMPORTANCE_MIN));
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.channel_importance_none),
                    getString(R.string.channel_name_none), NotificationManager.IMPORTANCE_NONE));
        }
    }

    /**
     * Asks the backup service for a new sync, so that the backup agent runs again.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        new BackupManager(this).dataChanged();
    }
}

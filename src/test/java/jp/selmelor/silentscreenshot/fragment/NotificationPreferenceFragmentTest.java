package jp.selmelor.silentscreenshot.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.activity.MainActivity;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;

/**
 * The notification settings screen posts or removes a notification as it is toggled.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPreferenceFragmentTest {

    @Test
    public void togglingTheOverlayNotificationPostsAndRemovesIt() {
        ShadowSettings.setCanDrawOverlays(true);
        AppPreferences.putBoolean(R.string.key_permission_projection_ignore, true);
        AppPreferences.putBoolean(R.string.key_enable, true);
        Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotificationPreferenceFragment.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = activity.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        String key = activity.getString(R.string.key_notification_overlay);
        int position = 0;
        while (!key.equals(((Preference) list.getItemAtPosition(position)).getKey())) position++;

        list.performItemClick(null, position, 0);
        assertNotNull(shadowOf(AppUtils.getNotificationManager()).getNotification(R.id.notification_overlay));
        list.performItemClick(null, position, 0);
        assertNull(shadowOf(AppUtils.getNotificationManager()).getNotification(R.id.notification_overlay));
    }
}

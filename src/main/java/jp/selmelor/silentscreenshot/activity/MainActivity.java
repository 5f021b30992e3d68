/*
 * Main settings screen built from preference headers, with a service switch in the action bar.
 * When the switch is turned on while capture is not yet possible, its listener sends the user to
 * the permission header. Clicks on other headers resync the switch from the enable preference and
 * CaptureChecks. On supported devices the notice screen opens automatically until NoticeActivity
 * records that it was seen, and a menu entry reopens it.
 */
package jp.selmelor.silentscreenshot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity.Header;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;

import java.util.List;

import jp.selmelor.base.activity.BasePreferenceActivity;
import jp.selmelor.feature.FeatureChecks;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.fragment.PermissionPreferenceFragment;
import jp.selmelor.silentscreenshot.notification.NotificationHelper;
import jp.selmelor.silentscreenshot.state.CaptureChecks;
import jp.selmelor.silentscreenshot.widget.ServiceSwitch;
import jp.selmelor.widget.ToastHelper;

public class MainActivity extends BasePreferenceActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in onMenuCreated; onHeaderClick dereferences it, so it must be set before a
     * multi-pane header click.
     */
    protected ServiceSwitch serviceSwitch;

    /**
     * The header whose fragment is PermissionPreferenceFragment, found in onBuildHeaders; stays
     * null if no header matches.
     */
    private Header permissionHeader;
    /**
     * Allows one permission toast and redirect per failed switch-on; cleared when it fires and set
     * again on any other switch change.
     */
    private boolean permissionPromptShown = true;

    /**
     * Static, so it is read without an instance; true only after a multi-pane click on the
     * permission header, and reset in onDestroy.
     */
    public static boolean isPermissionHeaderSelected;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When disabled, stops the overlay and sensor services before calling the notification
        // helpers.
        if(!AppPreferences.getBoolean(R.string.key_enable, false)){
            ServiceController.stopOverlayService();
            ServiceController.stopSensorService();
            NotificationHelper.showScreenshotNotification(null);
            NotificationHelper.showOverlayNotification();
        }
    }

    @Override
    public void recreate() {
        super.recreate();
        if (FeatureChecks.isSupported() && !AppPreferences.getBoolean(R.string.key_remember_notice, false)) {
            AppPreferences.putBoolean(R.string.key_firstrun, true);
            AppPreferences.putBoolean(R.string.key_remember_notice, true);
        }
    }

    @Override
    public void onBuildHeaders(final List<Header> target) {
        super.onBuildHeaders(target);

        // key_firstrun is set before opening the notice; NoticeActivity then stores
        // key_remember_notice, which stops this from repeating on later header builds.
        if (FeatureChecks.isSupported() && !AppPreferences.getBoolean(R.string.key_remember_notice, false)) {
            AppPreferences.putBoolean(R.string.key_firstrun, true);
            startActivity(new Intent(this, NoticeActivity.class));
        }

        for (Header header : target) {
            if (header.fragment != null && header.fragment.equals(PermissionPreferenceFragment.class.getName())) {
                permissionHeader = header;
                break;
            }
        }
    }

    @Override
    public void onHeaderClick(final Header header, final int position) {
        super.onHeaderClick(header, position);
        if (onIsMultiPane() && header.fragment != null) {
            isPermissionHeaderSelected = header.fragment.equals(PermissionPreferenceFragment.class.getName());
            if(!isPermissionHeaderSelected){
                // Shown on only if the app is enabled and capture is currently possible.
                serviceSwitch.setChecked(AppPreferences.getBoolean(R.string.key_enable, false) && CaptureChecks.canCapture());
            }
        }
    }

    @Override
    public final void onMenuCreated(final Menu menu) {
        serviceSwitch = (ServiceSwitch) menu.findItem(R.id.action_switch).getActionView();
        serviceSwitch.setOnCheckedChangeListener(this);
        if (FeatureChecks.isSupported()) {
            // The string resource id doubles as the menu item id, which onOptionsItemSelected
            // matches.
            menu.add(0, R.string.notice, 0, AppUtils.getString(R.string.notice));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.string.notice:
                startActivity(new Intent(this, NoticeActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if(isChecked && !CaptureChecks.canCapture()) {
            if(permissionPromptShown) {
                permissionPromptShown = false;
                ToastHelper.show(R.string.toast_permission_enable, true);
                // Opens the permission pane as if its header were clicked; any exception is
                // swallowed so the switch change still completes.
                try {
                    onHeaderClick(permissionHeader, 0);
                } catch (Exception e) {
                }
            }
        }else{
            permissionPromptShown = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isPermissionHeaderSelected = false;
    }

    @Override
    public final boolean showsBackButton() {
        return false;
    }

    @Override
    public final int getMenuResource() {
        return R.menu.setting;
    }

}

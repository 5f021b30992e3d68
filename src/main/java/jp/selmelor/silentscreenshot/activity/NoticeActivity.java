/*
 * Shows the notice message as HTML with the system UI app's label inserted, and marks the notice
 * as seen so MainActivity stops opening it automatically.
 */
package jp.selmelor.silentscreenshot.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import jp.selmelor.base.activity.BaseActivity;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;
import jp.selmelor.util.resource.ResourceLookup;
import jp.selmelor.silentscreenshot.R;

public class NoticeActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        AppPreferences.putBoolean(R.string.key_remember_notice, true);

        final TextView text = (TextView) findViewById(R.id.text);
        // Starts as the package name from resources; if the label lookup throws, that name is
        // shown instead.
        String systemui = getString(R.string.package_systemui);
        try {
            systemui = getPackageManager().getApplicationInfo(systemui, 0).loadLabel(getPackageManager()).toString();
        } catch (Exception e) {
        }
        text.setText(Html.fromHtml(AppUtils.getFormattedString(R.string.notice_message, systemui, ResourceLookup.getString(R.string.media_projection_remember_text))));
    }
}

/*
 * Takes a screenshot when launched if the app is enabled, picking the delay preference by how it
 * was started, and otherwise shows a toast naming the app; it then finishes.
 */
package jp.selmelor.silentscreenshot.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import jp.selmelor.util.AppPreferences;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.control.Triggers;
import jp.selmelor.widget.ToastHelper;

public class AssistActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPreferences.getBoolean(R.string.key_enable, false)) {
            // Stays "0" when the extra names a trigger type other than shortcut.
            String delay = "0";
            if (!getIntent().hasExtra("jp.selmelor.silentscreenshot.intent.extra.DELAY")) {
                delay = AppPreferences.getString(R.string.key_screenshot_delay_assist, null);
            } else {
                // Enum valueOf throws IllegalArgumentException for a string that is not a constant
                // name; ShortcutActivity puts exactly the shortcut constant's string here.
                switch (Triggers.TriggerType.valueOf(getIntent().getStringExtra("jp.selmelor.silentscreenshot.intent.extra.DELAY"))) {
                    case shortcut:
                        delay = AppPreferences.getString(R.string.key_screenshot_delay_shortcut, null);
                        break;
                }
            }
            ServiceController.takeScreenshot(delay);
        } else {
            ToastHelper.show(R.string.toast_unenabled, false, getString(R.string.app_name));
        }
        finish();
    }
}

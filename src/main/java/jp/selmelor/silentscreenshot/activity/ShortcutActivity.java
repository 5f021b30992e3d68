/*
 * Answers a launcher's create-shortcut request by returning an intent whose shortcut opens
 * AssistActivity tagged with the shortcut trigger, along with an icon and name, then finishes.
 */
package jp.selmelor.silentscreenshot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import jp.selmelor.util.AppUtils;
import jp.selmelor.graphics.BitmapUtils;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.Triggers;

public class ShortcutActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create shortcut intent
        final Intent shortcutIntent = new Intent(this, AssistActivity.class);
        // AssistActivity passes this to TriggerType.valueOf, so it must equal the constant's name;
        // it selects the shortcut delay preference.
        shortcutIntent.putExtra("jp.selmelor.silentscreenshot.intent.extra.DELAY", Triggers.TriggerType.shortcut.toString());
        final Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // The icon is given both as a resource reference and as a bitmap, so the receiver can use
        // either.
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(this, R.drawable.ic_launcher)));
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppUtils.getString(R.string.shortcut_screenshot));
        // Set shortcut intent
        setResult(RESULT_OK, intent);
        // Finish activity
        finish();
    }
}

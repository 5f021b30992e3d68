package jp.selmelor.base.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the plain (non-preference) screens. Applies the appearance settings, and recreates the
 * screen when they changed while it was in the background.
 */
public abstract class BaseActivity extends Activity {

    private String appearance;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        AppearanceSettings.applyTheme(this);
        super.onCreate(savedInstanceState);
        AppearanceSettings.applyColors(this);
        appearance = AppearanceSettings.read(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppearanceSettings.read(this).equals(appearance)) recreate();
    }
}

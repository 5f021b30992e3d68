package jp.selmelor.base.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import jp.selmelor.core.activity.PermissionActivity;

/**
 * Shows one preference fragment alone, without headers. Applies the appearance settings,
 * recreating the screen when they changed while it was in the background.
 */
public abstract class BaseFragmentActivity extends PermissionActivity {

    private String appearance;

    /**
     * The fragment this screen shows.
     */
    public abstract Class<? extends PreferenceFragment> getFragmentClass();

    /**
     * Whether the action bar shows the up button, which closes this screen.
     */
    public abstract boolean showsBackButton();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        AppearanceSettings.applyTheme(this);
        // PreferenceActivity shows the fragment these extras name, with the headers hidden.
        getIntent().putExtra(EXTRA_SHOW_FRAGMENT, getFragmentClass().getName());
        getIntent().putExtra(EXTRA_NO_HEADERS, true);
        super.onCreate(savedInstanceState);
        AppearanceSettings.applyColors(this);
        appearance = AppearanceSettings.read(this);
        if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(showsBackButton());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppearanceSettings.read(this).equals(appearance)) recreate();
    }

    @Override
    protected boolean isValidFragment(final String fragmentName) {
        return getFragmentClass().getName().equals(fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home && showsBackButton()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

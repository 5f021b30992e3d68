package jp.selmelor.base.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import jp.selmelor.R;
import jp.selmelor.core.activity.PermissionActivity;
import jp.selmelor.core.preference.BasePreferenceFragment;

/**
 * Settings screen with the headers of R.xml.headers; a header shows its fragment. Applies the
 * appearance settings, recreating the screen when they changed while it was in the background,
 * and shows the subclass's menu.
 */
public abstract class BasePreferenceActivity extends PermissionActivity {

    private String appearance;

    /**
     * The menu resource inflated into the options menu.
     */
    public abstract int getMenuResource();

    /**
     * Called once the menu of getMenuResource() is inflated.
     */
    public abstract void onMenuCreated(Menu menu);

    /**
     * Whether the action bar shows the up button, which closes this screen.
     */
    public abstract boolean showsBackButton();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        AppearanceSettings.applyTheme(this);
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
    public void onBuildHeaders(final List<Header> target) {
        loadHeadersFromResource(R.xml.headers, target);
    }

    /**
     * Only the library's preference fragments may be shown (the headers and the intents that
     * open one name them by class).
     */
    @Override
    protected boolean isValidFragment(final String fragmentName) {
        try {
            return BasePreferenceFragment.class.isAssignableFrom(Class.forName(fragmentName, false, getClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(getMenuResource(), menu);
        onMenuCreated(menu);
        return super.onCreateOptionsMenu(menu);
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

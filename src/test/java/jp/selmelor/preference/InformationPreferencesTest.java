/*
 * Builds the information preference fragment inside a plain Activity and clicks its rows by
 * position through PreferenceScreen.onItemClick, as the screen's list would. Each test checks the
 * effect of one row: a toast, or an activity started from the host whose captured intent is then
 * used to build that activity and read its text. The rate tests first register viewer activities
 * for the market and https schemes in the shadow package manager, so the row's choice between the
 * store app, the web page and a toast can be followed for each set of installed handlers.
 */
package jp.selmelor.preference;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.selmelor.R;
import jp.selmelor.activity.LicenseActivity;
import jp.selmelor.activity.PrivacyActivity;
import jp.selmelor.fragment.InformationPreferenceFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The information screen: version, licence, privacy and rate, clicked as the screen's list does.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationPreferencesTest {

    /**
     * Clicks go by position, so these indices must match the order of the rows in the screen.
     */
    private static final int VERSION = 0, LICENSE = 1, PRIVACY = 2, RATE = 3;

    private Application app;
    private Activity host;
    private PreferenceScreen screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        final InformationPreferenceFragment fragment = new InformationPreferenceFragment();
        // commitNow runs the transaction at once, so the fragment's preference screen exists when
        // it is read on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        screen = fragment.getPreferenceScreen();
    }

    private void click(int position) {
        // Parent and view are null; only the position picks the preference that gets the click.
        screen.onItemClick(null, null, position, 0);
    }

    @Test
    public void versionShowsNameAndBuildDateToast() {
        assertEquals("1.0", screen.getPreference(VERSION).getSummary());
        click(VERSION);
        final String toast = ShadowToast.getTextOfLatestToast();
        // Formatting the string with an empty argument leaves only its fixed text, so startsWith
        // checks that part when the date comes last; the toast text is passed as the failure
        // message.
        assertTrue(toast, toast.startsWith(app.getString(R.string.toast_build_date, "")) && toast.contains("2018"));
    }

    @Test
    public void licenseOpensWithTheSupportLibraryLicence() {
        click(LICENSE);
        final Intent intent = shadowOf(host).getNextStartedActivity();
        // The activity is built from the intent the row started, so it receives whatever extras
        // the row put in.
        final LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
        final String text = ((TextView) activity.findViewById(R.id.text)).getText().toString();
        assertTrue(text.contains("Android Support Library"));
        assertTrue(text.contains("Apache License"));
        assertEquals(app.getString(R.string.pref_information_license_title), activity.getTitle());
    }

    @Test
    public void privacyOpensWithItsText() {
        click(PRIVACY);
        final Intent intent = shadowOf(host).getNextStartedActivity();
        final PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        final String text = ((TextView) activity.findViewById(R.id.text)).getText().toString();
        assertTrue(text.startsWith("Privacy policy"));
    }

    /** Lets an activity of that name answer views of the scheme. */
    private void addViewer(String name, String scheme) throws Exception {
        // The component lives in a package of its own, "viewer." plus the name, and exists only in
        // the shadow package manager.
        final ComponentName component = new ComponentName("viewer." + name, "viewer." + name + ".Main");
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity intents are matched only against filters that carry CATEGORY_DEFAULT,
        // so without it the viewer would never be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void rateOpensTheStoreApp() throws Exception {
        addViewer("store", "market");
        // With both schemes answered, the market viewer must win over the browser.
        addViewer("browser", "https");
        click(RATE);
        // The started activity is read from the application's queue, not the host's; its data
        // names the app's own package.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()),
                shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void rateWithoutStoreAppOpensTheWebPage() throws Exception {
        addViewer("browser", "https");
        click(RATE);
        // The web page is scheme_https_market formatted with the package name, used because
        // nothing answers the market scheme.
        assertEquals(Uri.parse(app.getString(R.string.scheme_https_market, app.getPackageName())),
                shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void rateWithNothingToOpenItShowsToast() {
        click(RATE);
        // With no viewer registered, nothing is started and the toast explains why.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.toast_unfound_market), ShadowToast.getTextOfLatestToast());
    }
}

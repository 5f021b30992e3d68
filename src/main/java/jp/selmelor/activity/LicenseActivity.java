package jp.selmelor.activity;

import jp.selmelor.R;

/**
 * Shows the licences of the libraries the app ships (the Android Support Library's Apache 2.0
 * among them).
 */
public class LicenseActivity extends DocumentActivity {

    @Override
    protected int getTitleResource() {
        return R.string.pref_information_license_title;
    }

    @Override
    protected int getTextResource() {
        return R.raw.licenses;
    }
}

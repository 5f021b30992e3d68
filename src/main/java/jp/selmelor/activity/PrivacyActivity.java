/*
 * Gives DocumentActivity its privacy title and raw text resource, which it reads as UTF-8 and
 * shows under that title.
 */
package jp.selmelor.activity;

import jp.selmelor.R;

/**
 * Shows the app's privacy text.
 */
public class PrivacyActivity extends DocumentActivity {

    @Override
    protected int getTitleResource() {
        return R.string.pref_information_privacy_title;
    }

    @Override
    protected int getTextResource() {
        return R.raw.privacy;
    }
}

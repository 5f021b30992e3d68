package jp.selmelor.platform;

import android.content.Context;

import jp.selmelor.core.app.AppContextHolder;

/**
 * Tells from which store the app was installed.
 */
public final class StoreChecker {

    // The installer package of the Amazon Appstore.
    private static final String AMAZON_INSTALLER = "com.amazon.venezia";

    public static boolean isAmazonStore() {
        final Context context = AppContextHolder.getContext();
        return AMAZON_INSTALLER.equals(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}

package jp.selmelor.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.selmelor.R;
import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.widget.ToastHelper;

/**
 * Opens an app's page in the store.
 */
public final class StoreLauncher {

    /**
     * Opens the store page of the package: in a store app through the market scheme, else through
     * the store's web page. A toast tells when nothing can show either.
     */
    public static void openStorePage(String pkg) {
        if (!open(R.string.scheme_market, pkg) && !open(R.string.scheme_https_market, pkg)) {
            ToastHelper.show(R.string.toast_unfound_market, false);
        }
    }

    /**
     * Starts the view of the page whose URI the scheme string formats with the package; false when
     * no activity answers it.
     */
    private static boolean open(int schemeRes, String pkg) {
        final Context context = AppContextHolder.getContext();
        // Started from the application context, so it needs its own task
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(schemeRes, pkg)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    private StoreLauncher() {}
}

package jp.selmelor.util.resource;

import android.content.Context;
import android.content.res.Resources;

import jp.selmelor.R;
import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.util.AppUtils;

/**
 * Reads the text the system itself shows for a label, so that a hint names it as the user sees it.
 * Our string of the same entry name is the fallback.
 */
public final class ResourceLookup {

    /**
     * The string of the same entry name in the system UI package.
     */
    public static String getString(int id) {
        return getString(id, R.string.package_systemui);
    }

    /**
     * The string of the same entry name in the package named by the string resource packageNameRes.
     */
    public static String getString(int id, int packageNameRes) {
        final Context context = AppContextHolder.getContext();
        final String packageName = context.getString(packageNameRes);
        try {
            final Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
            final int foreign = resources.getIdentifier(context.getResources().getResourceEntryName(id), "string", packageName);
            if (foreign != 0) return resources.getString(foreign);
        } catch (Exception ignored) {
            // The package is missing or has no such string
        }
        return AppUtils.getString(id);
    }
}

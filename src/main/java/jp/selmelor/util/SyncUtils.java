package jp.selmelor.util;

import android.content.Context;
import android.content.SharedPreferences;

import jp.selmelor.R;

/**
 * The time of the last sync, i.e. of the last backup the system's backup service took of this app
 * (recorded by its backup agent). It is kept in a preferences file of its own, so that neither a
 * reset nor a restore of the settings changes it.
 */
public final class SyncUtils {

    private static final String FILE_NAME = "sync";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Milliseconds since the epoch; 0 when no sync has been recorded.
     */
    public static long getLastSyncTime(Context context) {
        return getPreferences(context).getLong(context.getString(R.string.key_backup), 0);
    }

    public static void setLastSyncTime(Context context, long time) {
        getPreferences(context).edit().putLong(context.getString(R.string.key_backup), time).commit();
    }
}

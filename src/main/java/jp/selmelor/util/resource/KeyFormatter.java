package jp.selmelor.util.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.selmelor.R;
import jp.selmelor.core.app.AppContextHolder;

/**
 * Turns resource entry names back into resources: ids, the overlay icons, and the labels of
 * translation entries.
 */
public final class KeyFormatter {

    /**
     * The id of the resource of that name and type in this app, or 0 when there is none.
     */
    public static int format(String name, ResourceTypes.Type type) {
        final Context context = AppContextHolder.getContext();
        return context.getResources().getIdentifier(name, type.name(), context.getPackageName());
    }

    /**
     * The drawable of that entry name. A null or unknown name gives the first overlay icon.
     */
    public static Drawable iconForKey(String name) {
        int id = name == null ? 0 : format(name, ResourceTypes.Type.drawable);
        if (id == 0) id = AttributeReader.readIntArray(AppContextHolder.getContext(), R.array.overlay_icons)[0];
        return AppContextHolder.getContext().getResources().getDrawable(id, null);
    }

    /**
     * The label of a translation entry: our own text of that string name on its own line. An
     * unknown name is shown as it is.
     */
    public static String format(String key) {
        final int id = format(key, ResourceTypes.Type.string);
        return (id == 0 ? key : AppContextHolder.getContext().getString(id)) + "\n";
    }
}

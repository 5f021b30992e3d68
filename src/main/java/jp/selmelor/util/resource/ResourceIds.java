package jp.selmelor.util.resource;

import android.content.res.Resources;

/**
 * Ids of the framework's own views, looked up by name because they are not public.
 */
public final class ResourceIds {

    /**
     * The alert dialog's title bar and its title text.
     */
    public enum Name {
        title_template, alertTitle
    }

    public static int getId(Name name) {
        return Resources.getSystem().getIdentifier(name.name(), "id", "android");
    }
}

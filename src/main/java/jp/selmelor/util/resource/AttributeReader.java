package jp.selmelor.util.resource;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Reads resource ids from xml attributes and typed arrays.
 */
public final class AttributeReader {

    /**
     * The resource id the attribute refers to, or 0 when it is missing or not a reference.
     */
    public static int readResId(Context context, AttributeSet attrs, int attr) {
        final TypedArray array = context.obtainStyledAttributes(attrs, new int[] {attr});
        final int id = array.getResourceId(0, 0);
        array.recycle();
        return id;
    }

    /**
     * The resource ids an array resource holds, 0 for an item that is no reference.
     */
    public static int[] readIntArray(Context context, int res) {
        final TypedArray array = context.getResources().obtainTypedArray(res);
        final int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) ids[i] = array.getResourceId(i, 0);
        array.recycle();
        return ids;
    }
}

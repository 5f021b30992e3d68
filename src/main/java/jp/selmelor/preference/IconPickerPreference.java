/*
 * Shows a list preference whose values are icon resource names and whose dialog rows show the
 * matching icon beside each entry label. The constructor turns the entryValues array of icon ids
 * into resource entry names, and onBindView previews the persisted icon in the widget.
 * onPrepareDialogBuilder builds a single-choice adapter from the entries and icons. A row tap
 * stores selectedIndex, marks the dialog as positive and dismisses it, so onDialogClosed commits
 * the value.
 */
package jp.selmelor.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.selmelor.R;
import jp.selmelor.display.DisplayUtils;
import jp.selmelor.util.resource.AttributeReader;
import jp.selmelor.util.resource.KeyFormatter;

public class IconPickerPreference extends ListPreference {
    
    /**
     * Enum names serve as the map keys that SimpleAdapter reads from each row.
     */
    enum MapKey {
        IMAGE,NAME
    }

    private static final String[] itemKeys;
    /**
     * Both keys bind to the same text view, which gets the label as its text and the icon as its
     * left drawable.
     */
    private static final int[] viewIds = new int[] {
        android.R.id.text1, android.R.id.text1
    };

    /**
     * Index of the row picked in the dialog. It is written before the dialog closes and read in
     * onDialogClosed, and it is -1 when the current value is not among the entry values.
     */
    private int selectedIndex;

    public IconPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.base_pref_icon);
        // Here entryValues points to an array of icon resource ids, not strings. Each id becomes
        // its resource entry name, so the stored value is the icon's name rather than a number.
        final int res = AttributeReader.readResId(
                context, attrs
                , android.R.attr.entryValues
        );
        final int[] icons = AttributeReader.readIntArray(
                getContext(), res
        );
        final CharSequence[] names = new CharSequence[icons.length];
        for (int i = 0; i < icons.length; i++)
            names[i] = context.getResources().getResourceEntryName(icons[i]);
        setEntryValues(names);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // The preview sits in the widget layout under android.R.id.background and is tinted gray;
        // with no persisted value, the key passed on is null.
        final ImageView preview = (ImageView) view.findViewById(android.R.id.background);
        preview.setColorFilter(Color.GRAY);
        preview.setImageDrawable(
                KeyFormatter.iconForKey(getPersistedString(null))
        );
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (getEntries() == null || getEntryValues() == null)
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
        final List<Map<String, Object>> data = new ArrayList<>();
        // Entries and entry values are read by the same index, so the entries array must not be
        // longer than the entry values.
        for (int i = 0; i < getEntries().length; i++) {
            final Map<String, Object> entry = new HashMap<>();
            final Drawable drawable = KeyFormatter.iconForKey(getEntryValues()[i].toString());
            // mutate() gives this drawable its own state, so the gray SRC_IN tint does not spread
            // to other drawables that share it.
            drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            entry.put(MapKey.IMAGE.toString(), drawable);
            entry.put(MapKey.NAME.toString(), getEntries()[i]);
            data.add(entry);
        }
        final SimpleAdapter adapter = new SimpleAdapter(
                getContext(), data
                , android.R.layout.simple_list_item_single_choice
                , itemKeys, viewIds
        );
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            private final int padding = DisplayUtils.dpToPx(10);

            @Override
            public final boolean setViewValue(View view, Object data, String textRepresentation) {
                // Drawables go to the CheckedTextView as a left compound drawable with 10 dp of
                // padding. Returning false for anything else lets SimpleAdapter set the label text
                // itself.
                if (view instanceof CheckedTextView && data instanceof Drawable) {
                    ((CheckedTextView) view).setCompoundDrawablesWithIntrinsicBounds((Drawable) data, null, null, null);
                    ((CheckedTextView) view).setCompoundDrawablePadding(padding);
                    return true;
                }
                return false;
            }
        });
        selectedIndex = findIndexOfValue(getValue());
        builder.setSingleChoiceItems(
                adapter, selectedIndex
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                        // Reporting the positive button here makes the dismissal that follows end
                        // in onDialogClosed(true), so a single tap commits the choice.
                        IconPickerPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                }
        );
        // No positive button is shown, since tapping a row already commits it.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The value goes to callChangeListener first and is saved only if the listener accepts it.
        if (positiveResult && selectedIndex >= 0 && getEntryValues() != null) {
            final String value = getEntryValues()[selectedIndex].toString();
            if (callChangeListener(value)) setValue(value);
        }
    }

    static {
        // Filled from the enum names in the static block, giving "IMAGE" then "NAME".
        itemKeys = new String[] {
                MapKey.IMAGE.toString(),
                MapKey.NAME.toString()
        };
    }

}

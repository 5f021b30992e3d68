package jp.selmelor.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import jp.selmelor.R;
import jp.selmelor.display.DisplayUtils;

/**
 * Colour preference: the dialog lists colour swatches, and a tap stores that colour as an int
 * and closes it. The widget shows the stored colour. Without an android:defaultValue (a colour
 * resource) nothing is stored until the user picks one.
 */
public class ColorPreference extends BaseDialogPreference {

    /**
     * The swatches, in the order they are listed.
     */
    private static final int[] COLORS = new int[] {
            Color.WHITE, 0xFF9E9E9E, 0xFF607D8B, Color.BLACK,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548
    };

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.base_pref_icon);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (!restorePersistedValue && defaultValue != null) persistInt((Integer) defaultValue);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final ImageView preview = (ImageView) view.findViewById(android.R.id.background);
        // Transparent while no colour is stored.
        preview.setImageDrawable(new ColorDrawable(getPersistedInt(Color.TRANSPARENT)));
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setAdapter(new BaseAdapter() {
            private final int height = DisplayUtils.dpToPx(48);

            @Override
            public int getCount() {
                return COLORS.length;
            }

            @Override
            public Object getItem(int position) {
                return COLORS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View swatch = convertView != null ? convertView : new View(parent.getContext());
                swatch.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height));
                swatch.setBackgroundColor(COLORS[position]);
                return swatch;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callChangeListener(COLORS[which])) {
                    persistInt(COLORS[which]);
                    notifyChanged();
                }
            }
        });
        // A tap on a swatch is the choice, so there is nothing to confirm.
        builder.setPositiveButton(null, null);
    }
}

package jp.selmelor.base.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import java.util.HashMap;

import jp.selmelor.R;
import jp.selmelor.preference.BaseDialogPreference;
import jp.selmelor.preference.pojo.Layout;
import jp.selmelor.preference.store.LayoutPreference;
import jp.selmelor.util.AppUtils;

/**
 * Dialog that edits the stored overlay place (preference.store.LayoutPreference): a horizontal
 * and a vertical bar in percent for portrait and for landscape, "landscape" (show the landscape
 * place while the device is upright) and "same layout" (the portrait place serves both). Every
 * change calls applyLayout() for a live preview; the reset button puts the getLayouts() presets
 * on the bars; OK saves into the store.
 */
public abstract class LayoutDialogPreference extends BaseDialogPreference {

    protected SeekBar portraitXBar, portraitYBar, landscapeXBar, landscapeYBar;
    protected CheckBox landscapeCheck, sameLayoutCheck;

    public LayoutDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.pref_layout);
    }

    /**
     * Shows the place the bars and checks describe now.
     */
    public abstract void applyLayout();

    /**
     * The presets of the reset button; each goes to the bars of the orientation its flag names.
     */
    public abstract HashMap<Integer, Layout> getLayouts();

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        portraitXBar = (SeekBar) view.findViewById(R.id.layout_portrait_x);
        portraitYBar = (SeekBar) view.findViewById(R.id.layout_portrait_y);
        landscapeXBar = (SeekBar) view.findViewById(R.id.layout_landscape_x);
        landscapeYBar = (SeekBar) view.findViewById(R.id.layout_landscape_y);
        landscapeCheck = (CheckBox) view.findViewById(R.id.layout_landscape_check);
        sameLayoutCheck = (CheckBox) view.findViewById(R.id.layout_same_check);
        sameLayoutCheck.setText(AppUtils.getString(R.string.orientation_portrait) + " = "
                + AppUtils.getString(R.string.orientation_landscape));

        final LayoutPreference store = new LayoutPreference();
        setBars(store.getPortraitLayout());
        setBars(store.getLandscapeLayout());
        sameLayoutCheck.setChecked(store.isSameLayout());
        landscapeCheck.setChecked(getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE);

        // Set after the values, so that filling them in previews nothing yet.
        final SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyLayout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyLayout();
            }
        };
        portraitXBar.setOnSeekBarChangeListener(barListener);
        portraitYBar.setOnSeekBarChangeListener(barListener);
        landscapeXBar.setOnSeekBarChangeListener(barListener);
        landscapeYBar.setOnSeekBarChangeListener(barListener);
        landscapeCheck.setOnCheckedChangeListener(checkListener);
        sameLayoutCheck.setOnCheckedChangeListener(checkListener);
    }

    private void setBars(Layout layout) {
        (layout.isLandscape() ? landscapeXBar : portraitXBar).setProgress(layout.getX());
        (layout.isLandscape() ? landscapeYBar : portraitYBar).setProgress(layout.getY());
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setNeutralButton(AppUtils.getString(R.string.reset), null);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        // Replaces the button's own listener, which would close the dialog.
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (Layout layout : getLayouts().values()) setBars(layout);
                    }
                });
        applyLayout();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) return;
        final LayoutPreference store = new LayoutPreference();
        store.getPortraitLayout().setX(portraitXBar.getProgress());
        store.getPortraitLayout().setY(portraitYBar.getProgress());
        store.getLandscapeLayout().setX(landscapeXBar.getProgress());
        store.getLandscapeLayout().setY(landscapeYBar.getProgress());
        store.setSameLayout(sameLayoutCheck.isChecked());
        store.save();
    }
}

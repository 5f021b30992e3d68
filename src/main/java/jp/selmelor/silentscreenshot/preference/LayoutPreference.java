/*
 * A dialog preference that positions the overlay window. Opening the dialog hides the overlay.
 * applyLayout pauses it and moves it to the current bar values. Dismissing unpauses and hides it,
 * then refreshes it when the app is enabled.
 */
package jp.selmelor.silentscreenshot.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;

import java.util.HashMap;

import jp.selmelor.base.preference.LayoutDialogPreference;
import jp.selmelor.preference.pojo.Layout;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.notification.OverlayWindow;
import jp.selmelor.util.AppPreferences;

public class LayoutPreference extends LayoutDialogPreference
{

	public LayoutPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void showDialog(Bundle state) {
		OverlayWindow.hideOverlay();

		super.showDialog(state);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		OverlayWindow.setPaused(false);
		OverlayWindow.hideOverlay();
		if(AppPreferences.getBoolean(R.string.key_enable, false)) OverlayWindow.refresh();
	}

	@Override
	public final void applyLayout() {
		OverlayWindow.setPaused(true);
		
		// && binds before ||, so portrait bars are used in portrait without a separate landscape
		// layout. They are also used in any orientation once sameLayoutCheck is checked.
		if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !landscapeCheck.isChecked() || sameLayoutCheck.isChecked()) {
			OverlayWindow.updatePosition(portraitXBar.getProgress(), portraitYBar.getProgress());
		} else {
			OverlayWindow.updatePosition(landscapeXBar.getProgress(), landscapeYBar.getProgress());
		}
		OverlayWindow.updateWindow();
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public final HashMap<Integer, Layout> getLayouts() {
		// Supplies two presets, keyed 1 and 2, that differ only in their boolean argument.
		return new HashMap<Integer, Layout>(){{
			put(1, new Layout(50, 0, false));
			put(2, new Layout(50, 0, true));
		}};
	}

}

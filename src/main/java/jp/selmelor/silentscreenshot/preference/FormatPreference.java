/*
 * A list preference holding a Bitmap.CompressFormat name that disables its dependents while PNG is
 * selected. notifyChanged pushes that state to dependents before the base notification.
 */
package jp.selmelor.silentscreenshot.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import jp.selmelor.preference.ListPreference;

public class FormatPreference extends ListPreference
{

	public FormatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean shouldDisableDependents() {
		// A missing stored value defaults to PNG. valueOf throws on a string that is not a
		// CompressFormat name.
		return Bitmap.CompressFormat.PNG.equals(Bitmap.CompressFormat.valueOf(getPersistedString(Bitmap.CompressFormat.PNG.toString())));
	}

	@Override
	protected void notifyChanged() {
		notifyDependencyChange(shouldDisableDependents());

		super.notifyChanged();
	}

}

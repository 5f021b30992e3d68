/*
 * A UnitPreference whose unit label is the R.string.second text fetched through AppUtils. All
 * other behaviour comes from UnitPreference.
 */
package jp.selmelor.silentscreenshot.preference;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.base.preference.UnitPreference;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.util.AppUtils;

public class DelayPreference extends UnitPreference
{

	public DelayPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final String getUnit()
	{
		return AppUtils.getString(R.string.second);
	}

}

/*
 * A number preference for a percentage, labelled "%" with a minimum of 0. Any upper bound comes
 * from NumberPreference.
 */
package jp.selmelor.silentscreenshot.preference;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.base.preference.NumberPreference;

public class QualityPreference extends NumberPreference
{

	public QualityPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final String getUnit()
	{
		return "%";
	}

	@Override
	public final int getMinimum()
	{
		return 0;
	}

}

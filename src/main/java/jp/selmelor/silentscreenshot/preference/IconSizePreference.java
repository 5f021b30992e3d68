/*
 * A number preference for an icon size, labelled with the R.string.dp text and with a minimum of
 * 10. How the minimum is applied is up to NumberPreference.
 */
package jp.selmelor.silentscreenshot.preference;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.base.preference.NumberPreference;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.util.AppUtils;

public class IconSizePreference extends NumberPreference
{

	public IconSizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final String getUnit()
	{
		return AppUtils.getString(R.string.dp);
	}

	@Override
	public final int getMinimum()
	{
		return 10;
	}

}

/*
 * Masks screenLayout down to its size bits and counts the large and xlarge size classes as
 * tablets; a normal phone screen gives SCREENLAYOUT_SIZE_NORMAL, which is below LARGE, so false.
 */
package za.co.lannelor.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * DeviceType tells phones and tablets apart by their screen size.
 *
 */
public class DeviceType {

	/**
	 * @param context {@link Context} of the screen
	 * @return true on a large or extra-large screen
	 */
	public static boolean isTabletDevice(Context context) {
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

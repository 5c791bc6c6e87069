/*
 * Reports whether the screen size class is large or extra large.
 */
package com.soltatro.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class Util {
	
	public static boolean isTablet(Context context) {
	    // Masking screenLayout keeps only the size bits. A LARGE screen gives large true and
	    // xlarge false, while small and normal screens make the method return false.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    
	    Log.v("TAG", "xlarge="+xlarge);
	    Log.v("TAG", "large="+large);
	    
	    return (xlarge || large);
	}
}

/*
 * Wraps a FacebookConnector built from a fixed app id and the single publish_stream permission,
 * and hands its Facebook object to callers.
 */
package com.drabelor.ebook.utils.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.android.Facebook;

public class FacebookUtils {

    private FacebookConnector facebookConnector;

    public static final String   FACEBOOK_APPID     = "YOUR_FACEBOOK_APP_ID";
    public static final String   FACEBOOK_PERMISSION = "publish_stream";

    public static final String  message="test facebook";

    /**
     * The connector is created once per instance, so every getFacebook call on this instance reads
     * from that same connector.
     */
    public FacebookUtils(Activity activity, Context context){
        facebookConnector = new FacebookConnector(FACEBOOK_APPID, activity, context, new String[] {FACEBOOK_PERMISSION}) ;
    }

    public Facebook getFacebook(){
       return facebookConnector.getFacebook();
    }
}

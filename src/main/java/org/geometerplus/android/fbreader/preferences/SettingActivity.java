/*
 * Activity that, when created, only displays the setting_dialog layout; it keeps no state and
 * handles no input itself.
 */
package org.geometerplus.android.fbreader.preferences;

import android.app.Activity;
import android.os.Bundle;

import com.zenritia.drabelor.ebook.R;

public class SettingActivity extends Activity {
    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_dialog);

    }
}

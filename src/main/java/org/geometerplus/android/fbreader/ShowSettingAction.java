/*
 * Action that ignores its parameters and calls BaseActivity.showSettingDialog() to open the
 * settings dialog.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowSettingAction extends FBAndroidAction {

    ShowSettingAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.showSettingDialog();

    }
}

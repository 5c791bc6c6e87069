/*
 * Builds and runs the reader's top popup bar, which has an unread-count label, a logo area that
 * finishes the activity, and chapter and inbox buttons. createControlPanel inflates the layout
 * into myWindow once per activity, and run shows the bar through Application.showPopup only when
 * it is not already visible. Each click handler first closes the active popup. The handlers then
 * hide the bottom menu and this bar, some only on phones, before opening the table of contents or
 * running the openInbox action.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.soltatro.util.Util;
import com.drabelor.ebook.utils.Utils;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public final class TopMenu extends PopupPanel {
    public static final String ID = "TopMenu";
    /**
     * Null until createControlPanel builds the layout, which is why updateMessage checks it.
     */
    private TextView mNumberNotificationText;

    TopMenu(FBReaderApp fbreader, FBReader pReader) {
        super(fbreader);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    protected void show_() {
        super.show_();
        if (myWindow != null) {
            setupMenu(myWindow);
        }
    }

    public void hide() {
        hide_();
    }

    public void run() {
        // Showing happens only when there is no window or it is GONE, so calling run while the bar
        // is visible neither repositions nor re-shows it.
        if (myWindow == null || myWindow.getVisibility() == View.GONE) {
            initPosition();
            Application.showPopup(getId(), false);
        }
    }

    @Override
    public void createControlPanel(final FBReader activity, RelativeLayout root) {
        // The window is rebuilt when none exists or it belongs to another activity instance, for
        // example after FBReader is recreated; otherwise the existing views and listeners are
        // kept.
        if (myWindow == null || activity != myWindow.getActivity()) {
            myWindow = new PopupWindow(activity, root, PopupWindow.Location.Top, true, false);
            // The layout is inflated against the window but not attached (false); it is added
            // explicitly at the end, after every listener is set.
            final View layout = activity.getLayoutInflater().inflate(R.layout.top_menu, myWindow,
                    false);

            mNumberNotificationText = (TextView) layout
                    .findViewById(R.id.topmenu_number_inbox);
            Utils.setTextNotify(mNumberNotificationText,
                    Utils.getMessage());
            mNumberNotificationText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getReader().hideActivePopup();
                    // On tablets the top and bottom bars stay visible while the inbox opens; on
                    // phones both are hidden first.
                    if (!Util.isTablet(myActivity)) {
                        ((BottomMenu) getReader().getPopupById("BottomMenu")).hide();
                        TopMenu.this.hide();
                    }
                    openInbox();
                }
            });
            layout.findViewById(R.id.topmenu_logo_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myActivity.finish();
                }
            });

            ImageButton chapterButton = (ImageButton) layout.findViewById(R.id.topmenu_button_chapter);
            chapterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the inbox handlers, this one hides the bottom menu on every device;
                    // only hiding the top bar depends on not being a tablet.
                    getReader().hideActivePopup();
                    ((BottomMenu) getReader().getPopupById("BottomMenu")).hide();
                    // The table of contents is shown only when myActivity is set, and the inflated
                    // layout is passed to showTOC.
                    if (myActivity != null)
                        myActivity.showTOC(layout);
                    if (!Util.isTablet(myActivity)) {
                        TopMenu.this.hide();
                    }
                }
            });

            ImageButton inboxButton = (ImageButton) layout.findViewById(R.id.topmenu_button_inbox);
            inboxButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getReader().hideActivePopup();
                    if (!Util.isTablet(myActivity)) {
                        ((BottomMenu) getReader().getPopupById("BottomMenu")).hide();
                        TopMenu.this.hide();
                    }
                    openInbox();
                }
            });

            myWindow.addView(layout);

        }
    }

    public void updateMessage() {
        if (mNumberNotificationText != null)// show the number of unread messages
            Utils.setTextNotify(mNumberNotificationText,
                    Utils.getMessage());
    }

    private void setupMenu(PopupWindow panel) {
    }

    /**
     * Opens the inbox by running the action registered under "openInbox" rather than starting a
     * screen here.
     */
    private void openInbox() {
        Application.runAction("openInbox");
    }

    @Override
    protected void update() {
        // setupMenu runs again whenever the panel is refreshed, as it does after show_.
        if (myWindow != null) {
            setupMenu(myWindow);
        }
    }
}

/*
 * Shows the paged inbox as a screen, in one of two layouts. On tablets the message list sits in a
 * fixed-size PopupWindow dropped below an anchor view in the activity, and closing that popup
 * sends the activity back. On phones the same views are looked up in the activity itself. Either
 * init path must set lvMessengers, tvEditStatus, tvEmptyMess and editBtn before onActivityCreated
 * goes on. Paging follows a static PAGE_NO with 30 items a page, and replies arrive as
 * GET_MESSAGES intents in onLoadFinish. There they are appended, paging is stopped or kept on, and
 * an empty-inbox text replaces the list when there is nothing to show.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.json.model.Message;
import com.drabelor.ebook.json.model.Messages;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.OverviewActivity;
import com.drabelor.ebook.ui.adapter.InboxAdapter;
import com.drabelor.ebook.utils.LogUtils;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.wiget.ListviewLoadMore;

import java.util.ArrayList;
import java.util.List;

public class InboxFragment extends BaseFragment implements View.OnTouchListener {


    public static final String TAG = InboxFragment.class.getSimpleName();
    /**
     * Page size sent with each request; onLoadFinish compares the reply's size with it to decide
     * whether more pages follow.
     */
    public static final int PAGE_LENGTH = 30;
    private ListviewLoadMore lvMessengers;
    private List<Message> listMessengers;
    private InboxAdapter pmaAdapter;
    /**
     * Static, so the page counter is shared by all instances; each new list starts it again at 0.
     */
    public static int PAGE_NO = 0;
    /**
     * Static, so the edit state outlives an instance and is not reset in onActivityCreated;
     * checkEditStatus turns it into the button label.
     */
    public static boolean isEditButton = false;
    private Button editBtn;

    private TextView tvEditStatus, tvEmptyMess;

    /**
     * Set only on tablets; it stays null on phones, and the back key in the popup sets it to null.
     */
    private PopupWindow mPopUp;
    /**
     * Root of the popup's content on tablets and null on phones; onTouch measures the popup
     * against it.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On tablets this fragment inflates the tablet frame; the message-list layout is inflated
        // separately for the popup in initTabletView.
        return Utils.isTablet(getActivity())?inflater.inflate(R.layout.fragment_inbox_tablet, container, false):inflater.inflate(R.layout.fragment_private_messenger_box, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listMessengers = new ArrayList<Message>();
        // A fresh list starts from the first page.
        PAGE_NO = 0;

        pmaAdapter = new InboxAdapter(getActivity(), listMessengers,false);

        // Both init paths assign lvMessengers, editBtn and the text views, so they must run before
        // setAdapter and the listeners below.
        if (Utils.isTablet(getActivity())) {
            initTabletView();
        }else {
            initMobileView();
        }

        lvMessengers.setAdapter(pmaAdapter);

        lvMessengers.setOnLoadMoreListener(new ListviewLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                PAGE_NO++;
                requestMessages();
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isEditButton = !isEditButton;
                pmaAdapter.notifyDataSetChanged();
                // The label is refreshed after each toggle so it always matches isEditButton.
                checkEditStatus();
            }
        });

        // Sets the first label from the static flag, which may still be true from an earlier
        // instance.
        checkEditStatus();
        requestMessages();

    }

    private void initTabletView(){
        LayoutInflater mInflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the layout stands alone as popup content, and the attach flag has no
        // effect.
        view = mInflater.inflate(R.layout.fragment_private_messenger_box, null, true);

        // Fixed size of 650 by 400 pixels, and the last argument makes the popup not focusable.
        mPopUp = new PopupWindow(view, 650, 400,false);
        lvMessengers = (ListviewLoadMore) view.findViewById(R.id.fpmb_lv_messengers);
        tvEditStatus = (TextView)view.findViewById(R.id.fpmb_tv_edit_status);
        tvEditStatus.setTextColor(Color.BLACK);
        // Even on tablets the empty-inbox text comes from the activity's layout, not from the
        // popup.
        tvEmptyMess = (TextView)getActivity().findViewById(R.id.inbox_text_empty);
        editBtn = (Button) view.findViewById(R.id.fpmb_btn_edit);
        // The popup is shown 200 ms later through the content frame's message queue, dropped below
        // popup_view at 135 pixels right and 375 pixels up.
        getActivity().findViewById(R.id.activity_overview_content_frame).postDelayed(new Runnable() {
            @Override
            public void run() {
                mPopUp.showAsDropDown(InboxFragment.this.getActivity().findViewById(R.id.popup_view), 135, -375);
            }
        }, 200);


        mPopUp.setFocusable(false);
        // Back dismisses the popup and drops the reference; the listener returns true for every
        // key, so no key reaching this view goes further.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mPopUp != null) {
                        mPopUp.dismiss();
                    }
                    mPopUp = null;
                }
                return true;
            }
        });
        // However the popup closes, the activity is sent back, so closing the popup also leaves
        // the inbox screen.
        mPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getActivity().onBackPressed();
            }
        });
    }

    /** The tablet popup goes with the fragment, however the fragment leaves. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPopUp != null) {
            // The listener is cleared first so this dismissal does not call onBackPressed while
            // the fragment is already going away.
            mPopUp.setOnDismissListener(null);
            mPopUp.dismiss();
        }
    }

    /**
     * Compares a point against the view's screen rectangle with inclusive edges: a view at (100,
     * 200) sized 650 by 400 contains (750, 600) but not (751, 600).
     */
    private boolean isViewContains(View view, int rx, int ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();

        if (rx < x || rx > x + w || ry < y || ry > y + h) {
            return false;
        }
        return true;
    }

    /**
     * Looks the views up through the activity rather than getView(); the status text is white here
     * and black in the tablet popup.
     */
    private void initMobileView(){
        lvMessengers = (ListviewLoadMore) getActivity().findViewById(R.id.fpmb_lv_messengers);
        tvEditStatus = (TextView)getActivity().findViewById(R.id.fpmb_tv_edit_status);
        tvEditStatus.setTextColor(Color.WHITE);
        tvEmptyMess = (TextView)getActivity().findViewById(R.id.inbox_text_empty);
        editBtn = (Button) getActivity().findViewById(R.id.fpmb_btn_edit);
    }

    /**
     * The label reads OK while editing and Edit otherwise.
     */
    public void checkEditStatus(){
        if (isEditButton){
            tvEditStatus.setText(getResources().getString(R.string.button_ok));
        }else {
            tvEditStatus.setText(getResources().getString(R.string.button_edit));
        }
    }

    /**
     * Casts the host to OverviewActivity, so it throws ClassCastException under any other
     * activity.
     */
    public void switchInboxFragment(Fragment fragment, boolean addBackPackState) {
        ((OverviewActivity) getActivity()).switchFragmentContent(fragment, addBackPackState);
    }


    /**
     * Sends the current PAGE_NO and PAGE_LENGTH; the reply is handled in onLoadFinish.
     */
    protected void requestMessages() {
        ServiceHelper helper = new ServiceHelper(getActivity());
        helper.performGetMessenger(getActivity(),
                PAGE_NO,
                PAGE_LENGTH,
                Constant.LANGUAGE_ISO,
                Constant.CURRENCY_ISO);
    }


    @Override
    protected List<String> getFilters() {
        List<String> listFilter = new ArrayList<String>();
        listFilter.add("com.drabelor.ebook.GET_MESSAGES");

        return listFilter;
    }

    @Override
    protected void onLoadFinish(Intent intent) {
        super.onLoadFinish(intent);
        if (intent.getAction().equalsIgnoreCase("com.drabelor.ebook.GET_MESSAGES")) {
            Messages messages = (Messages) intent.getSerializableExtra("bundle_object");

            if (messages.code == 0) {
                listMessengers.addAll(messages.listMessengers);
                pmaAdapter.update(listMessengers);
                pmaAdapter.notifyDataSetChanged();

                // A full page of 30 keeps load-more on, and a shorter one marks the end: pages of
                // 30 then 12 stop paging after the second reply. A reply longer than 30 matches
                // neither branch.
                if (messages.listMessengers.size() == PAGE_LENGTH) {
                    lvMessengers.onLoadMoreComplete();
                } else if (messages.listMessengers.size() < PAGE_LENGTH) {
                    lvMessengers.onLoadTotalItem();
                }

                // Checked after every successful reply, so a first page with no messages hides the
                // list and shows the empty text instead.
                if (pmaAdapter.isEmpty()){
                    tvEmptyMess.setVisibility(View.VISIBLE);
                    lvMessengers.setVisibility(View.GONE);
                }else {
                    tvEmptyMess.setVisibility(View.GONE);
                    lvMessengers.setVisibility(View.VISIBLE);
                }

            } else {
                // The failed page is asked for again on the next load-more.
                if (PAGE_NO > 0) {
                    PAGE_NO--;
                }
                lvMessengers.onLoadMoreComplete();
            }
        }
    }

    /**
     * Logs each touch. On ACTION_UP it passes the event's x and y to isViewContains with the popup
     * content and dismisses the popup when they fall outside. It returns true, consuming every
     * event, and relies on view and mPopUp, which are set only on tablets.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtils.LOGE(TAG, "vao touch");
        if(event.getAction() == MotionEvent.ACTION_UP) {
            boolean intersects = isViewContains(view, (int) event.getX(), (int) event.getY());
            if (!intersects){
                mPopUp.dismiss();
            }

        }
        return true;
    }
}

/*
 * Shows a paged list of inbox messages inside a dialog. onActivityCreated binds an empty list to
 * an InboxAdapter, resets the page counter and requests page 0. Each load-more raises PAGE_NO and
 * requests the next page through ServiceHelper. Replies arrive as intents with the action returned
 * by getFilters, and onLoadFinish appends them or rolls the counter back. The edit button flips a
 * static flag and asks the adapter to redraw.
 */
package com.drabelor.ebook.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.json.model.Message;
import com.drabelor.ebook.json.model.Messages;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.CommonActivity;
import com.drabelor.ebook.ui.adapter.InboxAdapter;
import com.drabelor.ebook.wiget.ListviewLoadMore;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class InboxDialogFragment extends BaseDialogFragment {


    public static final String TAG = "PrivateMessengerBoxFragment";
    /**
     * Page size sent with each request; a reply shorter than this ends paging in onLoadFinish.
     */
    public static final int PAGE_LENGTH = 10;
    private ListviewLoadMore lvMessengers;
    private List<Message> listMessengers;
    private InboxAdapter pmaAdapter;
    /**
     * Static, so every instance shares the page counter; each new list starts it again at 0.
     */
    public static int PAGE_NO = 0;
    /**
     * Static and never reset in onActivityCreated, so an edit state left on by an earlier instance
     * carries over to the next one.
     */
    public static boolean isEditButton = false;
    private Button editBtn;
    private CommonActivity inboxActivity;

    /**
     * The no-argument form leaves inboxActivity null.
     */
    public InboxDialogFragment(){}
    public InboxDialogFragment(CommonActivity activity)
    {
       inboxActivity = activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_private_messenger_box, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listMessengers = new ArrayList<Message>();
        // A fresh list starts from the first page.
        PAGE_NO = 0;
        lvMessengers = (ListviewLoadMore) getView().findViewById(R.id.fpmb_lv_messengers);
        pmaAdapter = new InboxAdapter(getActivity(), listMessengers,false);
        lvMessengers.setAdapter(pmaAdapter);

        lvMessengers.setOnLoadMoreListener(new ListviewLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The counter is raised before the request, so the new value is the page asked
                // for; onLoadFinish lowers it again if that page fails.
                PAGE_NO++;
                requestMessages();
            }
        });

        editBtn = (Button) getView().findViewById(R.id.dlgpmb_btn_edit);


        editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isEditButton = !isEditButton;
                pmaAdapter.notifyDataSetChanged();
            }
        });


        requestMessages();




    }

    /**
     * Sends the current PAGE_NO and PAGE_LENGTH; the reply is handled in onLoadFinish, not
     * returned here.
     */
    protected void requestMessages() {
        ServiceHelper helper = new ServiceHelper(getActivity());
        helper.performGetMessenger(getActivity(),
                PAGE_NO,
                PAGE_LENGTH,
                Constant.LANGUAGE_ISO,
                Constant.CURRENCY_ISO);
    }


    /**
     * The single action listed here must match the action string checked in onLoadFinish.
     */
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

            // Only code 0 fills the list; any other code lets the failed page be asked for again.
            if (messages.code == 0) {
                listMessengers.addAll(messages.listMessengers);
                pmaAdapter.update(listMessengers);
                pmaAdapter.notifyDataSetChanged();
                lvMessengers.onLoadMoreComplete();

                // With 10 per page, a reply of 7 marks the list complete. A reply of exactly 10
                // leaves load-more on, so the next page may come back empty before paging stops.
                if (messages.listMessengers.size() < PAGE_LENGTH) {
                    lvMessengers.onLoadTotalItem();
                }

            } else {
                // The guard keeps the counter from going below 0 when the very first request
                // fails.
                if (PAGE_NO > 0) {
                    PAGE_NO--;
                }
                lvMessengers.onLoadMoreComplete();
            }
        }
    }

}

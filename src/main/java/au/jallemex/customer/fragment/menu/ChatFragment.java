/*
 * Shows the signed-in customer's bookings that have chat conversations, each row carrying the
 * booking's last message, and pages further results in as the list is scrolled. setViewWithData
 * wires the list, the endless-scroll listener and the host's add-chat button, resets paging and
 * requests page one; getAllCustomerBookingsWithConversation fetches a page on a worker thread and
 * posts every view change back to the UI thread. mDataset is the list the adapter draws, and
 * mDatasetTemp holds only the last page fetched; together they decide whether another page is
 * requested and where to scroll after appending. When the new-chat screen returns,
 * onActivityResult rebuilds the changed rows from the returned discussion objects and moves them
 * to the top, without contacting the server.
 */
package au.jallemex.customer.fragment.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.customer.CustomerBookingsWithLastConversationResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.IEndlessLastRecyclerView;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.activity.StartNewChatActivity;
import au.jallemex.customer.adapter.BookingChatsListAdapter;
import au.jallemex.customer.utils.CustomerUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * Must be attached to a MenuItemsActivity, since onAttach casts the context to it and
 * setViewWithData changes that activity's toolbar views.
 */
public class ChatFragment extends Fragment{

    /**
     * Replaced with a fresh adapter over mDataset after every change to that list, rather than
     * notified of the change.
     */
    private BookingChatsListAdapter bookingChatsListAdapter;
    RecyclerView rvListOfBookingsChats;
    /**
     * Read from the "hasBooking" argument, false when absent; when false, an empty list shows
     * wording that says a booking is needed before a chat can start.
     */
    private boolean hasBooking;
    /**
     * Every row shown, in display order, holding CustomerBookingsWithLastConversationResultObject
     * items; it is handed to each adapter, so changes show up once a new adapter is set.
     */
    private ArrayList<Serializable> mDataset=new ArrayList<Serializable>();
    /**
     * Only the rows of the most recently fetched page; its size is the paging test in onLoadMore
     * and the scroll offset after an append.
     */
    private ArrayList<Serializable> mDatasetTemp=new ArrayList<Serializable>();
    private RelativeLayout customer_fragment_chat_rlNoChat;
    View viewLayout;
    MenuItemsActivity menuItemsActivity=null;
    /**
     * Triggers onLoadMore near the end of the list; its loading flag is read there and cleared
     * when a request is given up for lack of connection.
     */
    IEndlessLastRecyclerView endlessLastRecyclerView;
    /**
     * One-based page requested from the server; page 1 shows the shimmer placeholders, later pages
     * show pbLoad instead.
     */
    private int pageNum=1;
    private ProgressBar pbLoad;
    RelativeLayout progressbar;
    TextView tvNoChat;
    TextView tvNoChatMessage;
    private LinearLayout ll_loading_placeholders;
    /**
     * Shimmer animation shown with ll_loading_placeholders while page 1 loads.
     */
    private ShimmerFrameLayout mShimmerViewContainer;

    // error view
    private RelativeLayout rl_customer_chat_fragment;
    LinearLayout ll_error;
    ImageView img_error_icon;
    TextView tv_error_msg,tv_error_description;
    Button btn_try_again;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Caches every view reference here, because setViewWithData and the background callbacks
        // use these fields after the view exists.
        viewLayout = inflater.inflate(R.layout.customer_fragment_chat, container, false);
        rl_customer_chat_fragment = (RelativeLayout) viewLayout.findViewById(R.id.rl_customer_chat_fragment);
        ll_error = (LinearLayout) viewLayout.findViewById(R.id.ll_error);
        img_error_icon = (ImageView) viewLayout.findViewById(R.id.img_error_icon);
        tv_error_msg = (TextView) viewLayout.findViewById(R.id.tv_error_msg);
        tv_error_description = (TextView) viewLayout.findViewById(R.id.tv_error_description);
        btn_try_again = (Button) viewLayout.findViewById(R.id.btn_try_again);
        mShimmerViewContainer = (ShimmerFrameLayout)viewLayout.findViewById(R.id.shimmer_view_container);
        ll_loading_placeholders = (LinearLayout) viewLayout.findViewById(R.id.ll_loading_placeholders);

        tvNoChat = (TextView)viewLayout.findViewById(R.id.customer_fragment_chat_tvNoChats);
        tvNoChatMessage = (TextView)viewLayout.findViewById(R.id.tv_no_chat_message);
        // Arguments are optional; without them hasBooking keeps its false default.
        if(getArguments()!=null){
            hasBooking=getArguments().getBoolean("hasBooking",false);
        }
        return viewLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViewWithData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the list and starts loading from page 1; refresh calls it again, so it clears both
     * lists and resets pageNum before fetching, so old rows are not kept.
     */
    private void setViewWithData(){
        try{
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            // menuItemsActivity is set in onAttach; the toolbar changes are skipped if the
            // fragment has not been attached.
            if(menuItemsActivity!=null){
                CustomerUtils.setHardwareAcceleratedON(menuItemsActivity.getWindow());
                menuItemsActivity.findViewById(R.id.rl_search).setVisibility(View.GONE);
                ((TextView)menuItemsActivity.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.my_booking_drawer_chat));

                menuItemsActivity.findViewById(R.id.rl_add_chat).setVisibility(View.VISIBLE);

                // Flags the host to hide its menu and asks it to rebuild the options menu so the
                // flag takes effect.
                menuItemsActivity.hideMenuFlag = true;
                menuItemsActivity.invalidateOptionsMenu();
            }
            rvListOfBookingsChats = (RecyclerView) viewLayout.findViewById(R.id.rv_list_of_bookings_chats);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rvListOfBookingsChats.setLayoutManager(llm);
            // The adapter gets the same mDataset instance that the fetch later fills.
            bookingChatsListAdapter = new BookingChatsListAdapter(mDataset,ChatFragment.this);
            rvListOfBookingsChats.setAdapter(bookingChatsListAdapter);
            pbLoad = (ProgressBar) viewLayout.findViewById(R.id.activity_discussion_booking_pbLoad);
            progressbar  = (RelativeLayout) viewLayout.findViewById(R.id.progressbar);
            endlessLastRecyclerView =new IEndlessLastRecyclerView(llm) {

                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // Asks for the next page only when the last page brought at least 15 rows and
                    // no load is running; a page of 14 rows, for example, is taken as the end of
                    // the list, so scrolling further fetches nothing.
                    if(mDatasetTemp.size()>=15&&!(loading)){
                        // Incremented before the fetch so the request carries the new page number;
                        // the offline path lowers it again.
                        pageNum++;
                        //select customer bookings with last_conversation (mobile) -> API
                        getAllCustomerBookingsWithConversation();
                    }

                }
            };
            rvListOfBookingsChats.addOnScrollListener(endlessLastRecyclerView);

            if(getActivity()!=null){
                // The add-chat button belongs to the host activity's layout, not this fragment's,
                // so it is looked up through getActivity.
                final ViewGroup rl_add_chat = (ViewGroup) getActivity().findViewById(R.id.rl_add_chat);
                if(rl_add_chat!=null){
                    rl_add_chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // Disabled straight away so a second tap cannot open the new-chat
                                // screen twice; when offline it is enabled again before the
                                // message is shown.
                                rl_add_chat.setEnabled(false);
                                if (MainApplication.isConnected) {
                                    Intent intent = new Intent(getActivity(), StartNewChatActivity.class);
                                    // Started from the fragment so the result comes back to this
                                    // fragment's onActivityResult; the request code is not checked
                                    // there.
                                    startActivityForResult(intent, 1);
                                } else {
                                    rl_add_chat.setEnabled(true);
                                    MsgWrapper.MsgNoInternetConnection();
                                }
                                CustomerUtils.enableClick(rl_add_chat);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }

            customer_fragment_chat_rlNoChat = (RelativeLayout) viewLayout.findViewById(R.id.customer_fragment_chat_rlNoChat);

            // Paging restarts at page 1 with both lists empty before the first fetch, which is
            // what lets the page-1 branches show the empty state.
            pageNum=1;
            mDatasetTemp.clear();
            mDataset.clear();
            //select customer bookings with last_conversation (mobile) -> API
            getAllCustomerBookingsWithConversation();
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Applies chat changes made on the new-chat screen to the visible list without a network call;
     * the extras carry a serializable list under "ReturnUpdatedList".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataBack) {
        try{
            if(dataBack!=null){
                List<BookingDiscussionResultObject> resultObjects = null;
                Bundle extras = dataBack.getExtras();
                if (extras != null) {
                    // Unchecked cast; entries that are not BookingDiscussionResultObject would
                    // throw at the loop below and end up in the catch.
                    resultObjects = (List<BookingDiscussionResultObject>) extras.getSerializable("ReturnUpdatedList");
                }
                if(resultObjects!=null){
                    boolean update = false;
                    for (int i = 0 ; i < resultObjects.size() ; i++){
                        BookingDiscussionResultObject bookingDiscussionResultObject = resultObjects.get(i);
                        // Only objects flagged as updated for the chat list change anything;
                        // update records whether the adapter must be rebuilt.
                        if(bookingDiscussionResultObject.isUpdatedForChatList()){
                            // A size of zero means the booking's chat is to be dropped from the
                            // list, so its row is removed and no replacement is added.
                            if(bookingDiscussionResultObject.getSizeForChatList()==0){
                                rvListOfBookingsChats.setVisibility(View.VISIBLE);
                                customer_fragment_chat_rlNoChat.setVisibility(View.GONE);
                                // Finds the row for this booking by booking id and removes the
                                // first match, so the rebuilt row below never appears twice.
                                for (int i2 = 0 ; i2 < mDataset.size() ; i2++){
                                    CustomerBookingsWithLastConversationResponse.CustomerBookingsWithLastConversationResultObject customerBookingsWithLastConversationResultObject
                                            = (CustomerBookingsWithLastConversationResponse.CustomerBookingsWithLastConversationResultObject) mDataset.get(i2);
                                    if(customerBookingsWithLastConversationResultObject.getBooking_id()==(bookingDiscussionResultObject.getBokIDForChatList())){
                                        mDataset.remove(i2);
                                        break;
                                    }
                                }
                            } else {
                                rvListOfBookingsChats.setVisibility(View.VISIBLE);
                                customer_fragment_chat_rlNoChat.setVisibility(View.GONE);
                                for (int i2 = 0 ; i2 < mDataset.size() ; i2++){
                                    CustomerBookingsWithLastConversationResponse.CustomerBookingsWithLastConversationResultObject customerBookingsWithLastConversationResultObject
                                            = (CustomerBookingsWithLastConversationResponse.CustomerBookingsWithLastConversationResultObject) mDataset.get(i2);
                                    if(customerBookingsWithLastConversationResultObject.getBooking_id()==(bookingDiscussionResultObject.getBokIDForChatList())){
                                        mDataset.remove(i2);
                                        break;
                                    }
                                }
                                // Builds a new row from the returned discussion object, created
                                // through an instance of the outer response class because the row
                                // type is an inner class.
                                CustomerBookingsWithLastConversationResponse.CustomerBookingsWithLastConversationResultObject customerBookingsWithLastConversationResultObject
                                        = new CustomerBookingsWithLastConversationResponse().new CustomerBookingsWithLastConversationResultObject();
                                // Last-message text: "1" in isAudio gives the audio-sent text; "0"
                                // with images or a non-empty large path and a blank decoded
                                // message gives the image-sent text; anything else gives the
                                // decoded message.
                                if(bookingDiscussionResultObject.getIsAudio().equals("1")){
                                    if (getActivity() != null) {
                                        customerBookingsWithLastConversationResultObject.setLast_msg(getActivity().getResources().getString(R.string.audio_sent));
                                    }
                                } else if (bookingDiscussionResultObject.getIsAudio().equals("0")&&
                                        ((bookingDiscussionResultObject.getImages()!=null&&bookingDiscussionResultObject.getImages().size()!=0)||bookingDiscussionResultObject.getLarge_path()!=null&&!bookingDiscussionResultObject.getLarge_path().isEmpty())
                                        &&CustomerUtils.decodeRequestObjects(bookingDiscussionResultObject.getUser_message()).trim().isEmpty()){
                                    customerBookingsWithLastConversationResultObject.setLast_msg(MainApplication.sLastActivity.getString(R.string.image_sent));
                                } else {
                                    customerBookingsWithLastConversationResultObject.setLast_msg(CustomerUtils.decodeRequestObjects(
                                            bookingDiscussionResultObject.getUser_message()
                                    ));
                                }
                                customerBookingsWithLastConversationResultObject.setLast_msg_time(bookingDiscussionResultObject.getCreated());

                                // The stored customer_id, 0 when absent, decides whether the
                                // sender is shown as "you" or by the message's username.
                                SharedPreferences sharedPreference = getActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                                int customer_id = sharedPreference.getInt("customer_id", 0);
                                if (bookingDiscussionResultObject.getUser_id() == customer_id) {
                                    customerBookingsWithLastConversationResultObject.setLast_msg_sender_name(getActivity().getResources().getString(R.string.you));
                                } else {
                                    customerBookingsWithLastConversationResultObject.setLast_msg_sender_name(bookingDiscussionResultObject.getUsername());
                                }

                                customerBookingsWithLastConversationResultObject.setLast_msg_user_id(bookingDiscussionResultObject.getUser_id());
                                customerBookingsWithLastConversationResultObject.setBooking_id(bookingDiscussionResultObject.getBokIDForChatList());
                                customerBookingsWithLastConversationResultObject.setBooking_num(bookingDiscussionResultObject.getBokNumForChatList());
                                customerBookingsWithLastConversationResultObject.setBooking_address(bookingDiscussionResultObject.getBokAddressForChatList());
                                customerBookingsWithLastConversationResultObject.setLast_msg_id(bookingDiscussionResultObject.getDiscussion_id());
                                customerBookingsWithLastConversationResultObject.setLast_msg_user_role(bookingDiscussionResultObject.getUser_role_id());
                                // Inserted at index 0 so the chat just changed is first in the
                                // list.
                                mDataset.add(0,customerBookingsWithLastConversationResultObject);
                            }
                            update = true;
                        }
                    }
                    // Rebuilt only when at least one returned object was flagged, so an unchanged
                    // return leaves the list as it is.
                    if(update){
                        bookingChatsListAdapter = new BookingChatsListAdapter(mDataset,ChatFragment.this);
                        rvListOfBookingsChats.setAdapter(bookingChatsListAdapter);
                    }
                }
            }
            // Reached only if nothing above threw; any exception is logged and reported to
            // Crashlytics instead.
            super.onActivityResult(requestCode, resultCode, dataBack);
        } catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a MenuItemsActivity.
        menuItemsActivity=(MenuItemsActivity) activity;
    }


    /**
     * Reloads the list from page 1 by running the full setup again.
     */
    public void refresh() {
        setViewWithData();
    }

    /**
     * Requests page pageNum on a new thread each call; network work stays off the UI thread and
     * every view change goes through runOnUiThread.
     */
    public void getAllCustomerBookingsWithConversation() {
        Thread loadChatsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connected: show a loading indicator, post the request, then handle success,
                    // a null result or a server error; offline: undo the page step and show the
                    // no-connection screen if nothing is listed.
                    if (MainApplication.isConnected) {
                        if (ChatFragment.this.getActivity() != null) {
                            ChatFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // Page 1 shows shimmer placeholders over the empty list,
                                        // while later pages show the smaller progress bar below
                                        // the rows already listed.
                                        if(pageNum==1){
                                            mShimmerViewContainer.startShimmerAnimation();
                                            ll_loading_placeholders.setVisibility(View.VISIBLE);
                                        }else {
                                            pbLoad.setVisibility(View.VISIBLE);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }

                                }
                            });
                        }
                        // The access code and customer id come from the "CUSTOMER_SETTING"
                        // preferences, with "" and 0 sent when missing.
                        SharedPreferences sharedPreference = getActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                        String access_code = sharedPreference.getString("access_code", "");
                        int customer_id = sharedPreference.getInt("customer_id", 0);
                        // Form fields sent: access_token, customer_id, page_number and
                        // have_conversations set to 1.
                        FormBody.Builder myBuilder = new FormBody.Builder();
                        myBuilder.add("access_token", access_code);
                        myBuilder.add("customer_id", String.valueOf(customer_id));
                        myBuilder.add("page_number", String.valueOf(pageNum));
                        myBuilder.add("have_conversations", String.valueOf(1));
                        // Blocking call made on this worker thread; a null response is handled
                        // like an unauthorized one.
                        CustomerBookingsWithLastConversationResponse customerBookingsWithLastConversationResponse = RequestWrapper.getCustomerBookingsWithLastConversationResponse(myBuilder);
                        // Both a null response and a false getAuthrezed lead to the server-error
                        // screen in the else branch.
                        if (customerBookingsWithLastConversationResponse !=null&& customerBookingsWithLastConversationResponse.getAuthrezed()) {
                            ChatFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Posted before the runnable that refills mDatasetTemp;
                                        // both go to the main thread's queue in that order, so the
                                        // clear always runs first.
                                        mDatasetTemp.clear();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            });
                            final ArrayList<CustomerBookingsWithLastConversationResponse.CustomerBookingsWithLastConversationResultObject>
                                    resultObject = customerBookingsWithLastConversationResponse.getResult();
                            // A null result still hides the loaders and, on page 1 with nothing
                            // listed, shows the empty-chat panel.
                            if (resultObject != null) {
                                ChatFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            // Hides the same indicator the request showed, chosen
                                            // by the same pageNum test.
                                            if(pageNum!=1){
                                                pbLoad.setVisibility(View.GONE);
                                            }
                                            else {
                                                mShimmerViewContainer.useDefaults();
                                                ll_loading_placeholders.setVisibility(View.GONE);
                                            }
                                            // New rows go to the end of mDataset, while
                                            // mDatasetTemp now holds only this page for the next
                                            // onLoadMore check.
                                            mDatasetTemp.addAll(resultObject);
                                            mDataset.addAll(resultObject);
                                            bookingChatsListAdapter = new BookingChatsListAdapter(mDataset,ChatFragment.this);
                                            rvListOfBookingsChats.setAdapter(bookingChatsListAdapter);
                                            // Because the adapter was replaced, the list is
                                            // scrolled to the first new row: with 15 rows listed
                                            // and 15 new ones, 30 - 15 = 15, the first row of the
                                            // new page.
                                            if (pageNum != 1) {
                                                rvListOfBookingsChats.getLayoutManager().scrollToPosition(mDataset.size() - mDatasetTemp.size());
                                            }else{
                                                // Page 1 with no rows shows the empty panel instead
                                                // of the list; any rows hide the panel again.
                                                if (mDataset != null && mDataset.isEmpty()) {
                                                    rvListOfBookingsChats.setVisibility(View.GONE);
                                                    customer_fragment_chat_rlNoChat.setVisibility(View.VISIBLE);
                                                    // Without a booking the empty panel says a booking
                                                    // is needed; with one it keeps the layout's own
                                                    // text.
                                                    if(!hasBooking){
                                                        tvNoChat.setText(R.string.no_active_chats);
                                                        tvNoChatMessage.setText(R.string.need_to_have_booking_in_order_to_start_a_chat);
                                                    }
                                                } else {
                                                    rvListOfBookingsChats.setVisibility(View.VISIBLE);
                                                    customer_fragment_chat_rlNoChat.setVisibility(View.GONE);
                                                }
                                            }
                                        } catch (Exception e){
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }

                                    }
                                });


                            } else {
                                // No result list: only the loaders are hidden, and on page 1 the
                                // list or empty panel is chosen from what mDataset already holds.
                                ChatFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            if(pageNum!=1){
                                                pbLoad.setVisibility(View.GONE);
                                            }
                                            else {
                                                mShimmerViewContainer.useDefaults();
                                                ll_loading_placeholders.setVisibility(View.GONE);
                                                if (mDataset != null && mDataset.isEmpty()) {
                                                    rvListOfBookingsChats.setVisibility(View.GONE);
                                                    customer_fragment_chat_rlNoChat.setVisibility(View.VISIBLE);
                                                    if(!hasBooking){
                                                        tvNoChat.setText(R.string.no_active_chats);
                                                        tvNoChatMessage.setText(R.string.need_to_have_booking_in_order_to_start_a_chat);
                                                    }
                                                } else {
                                                    rvListOfBookingsChats.setVisibility(View.VISIBLE);
                                                    customer_fragment_chat_rlNoChat.setVisibility(View.GONE);
                                                }
                                            }
                                        } catch (Exception e){
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }

                                    }
                                });
                            }
                        } else {
                            // Server error or rejected request: every loading indicator is hidden
                            // whatever the page, then the error screen replaces the content.
                            ChatFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mShimmerViewContainer.useDefaults();
                                        ll_loading_placeholders.setVisibility(View.GONE);
                                        pbLoad.setVisibility(View.GONE);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            });
                            // The icon comes from the application context, while the texts come
                            // from the activity.
                            showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null),
                                    ChatFragment.this.getActivity().getString(R.string.Server_error),
                                    ChatFragment.this.getActivity().getString(R.string.try_again_later));
                        }
                    } else {
                        // With rows already shown, going offline leaves them on screen and shows
                        // no error screen; only an empty list is replaced by the no-connection
                        // screen.
                        if (!(mDataset.size() > 0)) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if(pageNum!=1){
                                                pbLoad.setVisibility(View.GONE);
                                            }
                                            else {
                                                mShimmerViewContainer.useDefaults();
                                                ll_loading_placeholders.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e){
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                });
                            }
                            showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_no_connection_gray_64dp, null),
                                    ChatFragment.this.getActivity().getString(R.string.No_Connection),
                                    ChatFragment.this.getActivity().getString(R.string.check_internet_connection_and_click_try_again));
                        }
                        // Undoes the increment from onLoadMore so the same page is asked for again
                        // next time; page 1 is never lowered below 1.
                        if (pageNum > 1)
                            pageNum -= 1;
                        // Cleared so the scroll listener can call onLoadMore again once the
                        // connection returns.
                        endlessLastRecyclerView.loading = false;
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        loadChatsThread.start();
    }
    /**
     * Hides the chat content and fills the error panel with the given icon, title and description;
     * it runs on the UI thread and does nothing when the fragment has no activity.
     */
    private void showErrorView(final Drawable icon, final String error_title, final String error_description){
        if(getActivity()!=null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        rl_customer_chat_fragment.setVisibility(View.GONE);
                        ll_error.setVisibility(View.VISIBLE);
                        img_error_icon.setImageDrawable(icon);
                        tv_error_msg.setText(error_title);
                        tv_error_description.setText(error_description);
                        // Try again retries only while connected, restoring the content before
                        // fetching the current pageNum again; taps while offline do nothing.
                        btn_try_again.setOnClickListener(

                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Taps while still offline change nothing, so the error
                                        // panel stays up.
                                        if(MainApplication.isConnected) {
                                            ll_error.setVisibility(View.GONE);
                                            rl_customer_chat_fragment.setVisibility(View.VISIBLE);
                                            getAllCustomerBookingsWithConversation();
                                        }
                                    }
                                }
                        );
                    } catch (Exception e){
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
    }
}

/*
 * Shows the user's conversations as a paged list. loadDataNetwork fetches a page from the server
 * and either builds a new MessagesAdapter in createList or appends to the current one in
 * addItemToList. The list's pagination listener asks for the next server page, or for the next
 * page of search results while the search box holds text. Typing in the search box schedules a
 * filter run on the adapter after SEARCH_DELAY ms, and the adapter's callbacks show and hide the
 * loading bar and keep mPaginationEnd up to date. Item callbacks open a conversation, rename the
 * other party through EditNickDialog, or delete after a confirmation.
 */
package com.mivevik.dearcar.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivevik.dearcar.MainActivity;
import com.mivevik.dearcar.R;
import com.mivevik.dearcar.adapter.MessagesAdapter;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.apis.Consts;
import com.mivevik.dearcar.apis.RetrofitClient;
import com.mivevik.dearcar.interfaces.DownloadFileInterface;
import com.mivevik.dearcar.interfaces.OnFragmentInteractionListener;
import com.mivevik.dearcar.model.BaseModel;
import com.mivevik.dearcar.model.ContactPojo;
import com.mivevik.dearcar.model.MessageModel;
import com.mivevik.dearcar.model.MessagesModel;
import com.mivevik.dearcar.model.MessagesPojo;
import com.mivevik.dearcar.providers.contact.ContactProvider;
import com.mivevik.dearcar.providers.nickname.NickNameProvider;
import com.mivevik.dearcar.utils.Constants;
import com.mivevik.dearcar.utils.DialogUtils;
import com.mivevik.dearcar.utils.ProjectUtils;
import com.mivevik.dearcar.widget.EditNickDialog;
import com.mivevik.dearcar.widget.PaginationRecyclerView;

/**
 * This class is responsible for showing the list of conversations
 * with other users, with search, pagination, nickname editing and deletion.
 */
public class MessagesFragment extends Fragment implements TextWatcher {
    private static final String TAG = MessagesFragment.class.getName();

    /**
     * Shortest query that starts a search; at 1, any non-empty text searches and empty text
     * restores the initial list.
     */
    private static final int SEARCH_THRESHOLD = 1;
    /**
     * Milliseconds to wait after the last keystroke before the search runs; each new keystroke
     * restarts the wait.
     */
    private static final int SEARCH_DELAY = 800;
    private static final String ARG_USER = "username";
    private static final String ARG_TYPE = "field_type";
    /**
     * Turns server responses into MessagesModel in loadDataNetwork.
     */
    private Gson mGson = new Gson();
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so the delayed
     * search runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The search waiting to run, or null when none is waiting; it is kept so that the next
     * keystroke can cancel it.
     */
    private Runnable mRunnable;
    private OnFragmentInteractionListener mListener;
    /**
     * Starts true, so loadNext does nothing until createList has seen a full page.
     */
    private boolean mPaginationEnd = true;

    /**
     * Both dialogs are kept so that a new one replaces the old and onDetach can dismiss whatever
     * is still open.
     */
    private DialogInterface editNickDialog; //dialog to edit nick name
    private DialogInterface deleteConfirmationDialog; // dialog to delete message

    private NickNameProvider nickNameProvider;

    @Bind(R.id.search) EditText mSearchView;
    @Bind(R.id.list) PaginationRecyclerView mMessagesList;

    /**
     * Set only by createList; the nick callback checks it, and deleteItem removes items through
     * it.
     */
    private MessagesAdapter adapter;

    public MessagesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_messages, container, false);
        ButterKnife.bind(this,v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here, before any server response can reach createList, which hands it to the
        // adapter.
        nickNameProvider = NickNameProvider.getInstance(getActivity().getApplication());
        mSearchView.addTextChangedListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing when the host lacks the interface means mListener is non-null for as long as
        // the fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @OnClick(R.id.btn_new_message)
    public void onNewMessageClick(){
        // When the fragment is not attached, getContext() is null, the instanceof test fails and
        // the click does nothing.
        if (getContext() instanceof OnFragmentInteractionListener){
            ((OnFragmentInteractionListener) getContext()).newMessage(null, null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Clearing the search cancels a pending or running one; detaching the adapter then clears
        // its listener, so late image and search callbacks stop.
        mSearchView.setText("");
        mMessagesList.setAdapter(null);
        // Dismissing the open dialogs keeps their buttons from reaching deleteItem or the nick
        // callback after the fragment has left its activity.
        if (editNickDialog != null){
            editNickDialog.dismiss();
            editNickDialog = null;
        }
        if (deleteConfirmationDialog != null){
            deleteConfirmationDialog.dismiss();
            deleteConfirmationDialog = null;
        }
    }

    /**
     * Clearing the search box first cancels any pending search and, once an adapter exists, makes
     * onTextChanged restore its initial values. With pagination false the request always starts at
     * offset 0 and the result replaces the list; with true it starts at offset and is appended.
     */
    public void loadDataNetwork(final boolean pagination, int offset){
        mSearchView.setText("");
        MessagesPojo pojo = new MessagesPojo();

        if (!pagination)
            pojo.offset = 0;
        else
            pojo.offset = offset;

        // Page size; createList, onSearchEnd and addItemToList compare against the same limit to
        // decide whether more pages exist.
        pojo.limit = Constants.PAGINATION_LIMIT;

        final MainActivity act = ((MainActivity) getActivity());
        act.showLoadingBar("");
        DownloadFileInterface callback = new DownloadFileInterface() {
            @Override
            public void downloadComplete(String result) {
                // The response can arrive after the fragment has lost its view; it is then
                // dropped.
                if (isDetached() || getView() == null)
                    return;
                ApiManager.logResponse(result);

                try{
                    MessagesModel model = mGson.fromJson(result, MessagesModel.class);

                    // A paging request that arrives before any adapter exists builds the list
                    // instead of appending to it.
                    if (mMessagesList.getAdapter() != null && pagination)
                        addItemToList(model.result);
                    else
                        createList(model.result);

                } catch (Exception e) {
                    // Any failure while parsing or updating the list, a malformed response
                    // included, ends here and shows the internet error alert.
                    e.printStackTrace();
                    DialogUtils.showAlertDialog(getString(R.string.dialog_title), getString(R.string.message_internet_error), getActivity());
                }

                act.hideLoadingBar();
            }
        };
        ApiManager.getInstance().sendRequest(pojo, callback, Consts.ACTION_IO_MESSAGES);
    }



    /**
     * Builds a new adapter each time, so anything shown before is replaced. A page of exactly
     * PAGINATION_LIMIT items leaves pagination open, while one item fewer ends it.
     */
    private void createList(MessageModel[] messages) {
        if (messages == null || isDetached())
            return;

        if (messages.length >= Constants.PAGINATION_LIMIT) {
            mPaginationEnd = false;
        }else {
            mPaginationEnd = true;
        }
        // Kept final so the adapter's callbacks below can read the visible range from it.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        final MainActivity activity = (MainActivity) getActivity();
        mMessagesList.setLayoutManager(layoutManager);
        adapter = new MessagesAdapter(getContext(), messages, new MessagesAdapter.OnListItemInteraction() {
            @Override
            public void onItemListClick(MessagesAdapter.ViewHolder holder) {
                mListener.openMessage(holder.mItem, 0);
            }

            @Override
            public MessagesAdapter.ViewHolder getViewHolderFromPos(int pos) {
                // RecyclerView returns null for a position that is not laid out, so callers get
                // null for rows off screen.
                return (MessagesAdapter.ViewHolder) mMessagesList.findViewHolderForAdapterPosition(pos);
            }

            @Override
            public int getFirstVisibleItem() {
                return layoutManager.findFirstVisibleItemPosition();
            }

            @Override
            public int getLastVisibleItem() {
                // Unlike the partly visible first item above, this returns the last fully visible
                // item.
                return layoutManager.findLastCompletelyVisibleItemPosition();
            }

            @Override
            public void onSearchStart() {
                // runOnUiThread runs at once on the main thread and posts otherwise, so these
                // callbacks work from either thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showLoadingBar("");
                    }
                });

            }

            @Override
            public void onSearchEnd(MessageModel[] newMessages) {
                // Hidden on every end, a failed search (null) included.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoadingBar();
                    }
                });

                if (newMessages == null)
                    return;

                // a page shorter than the limit means there is nothing more to load
                if (newMessages.length < Constants.PAGINATION_LIMIT) {
                    mPaginationEnd = true;
                }else {
                    mPaginationEnd = false;
                }
            }

            @Override
            public void onEditNickClicked(MessageModel model) {
                showEditNickDialog(model);
            }

            @Override
            public void onDeleteClicked(final MessageModel item) {
                // Only one confirmation is open at a time; a new delete request closes the
                // previous one.
                if (deleteConfirmationDialog != null){
                    deleteConfirmationDialog.dismiss();
                    deleteConfirmationDialog = null;
                }

                deleteConfirmationDialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog_Large)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_message_confirm)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteItem(item);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                ((AlertDialog)deleteConfirmationDialog).show();
            }
        }, nickNameProvider);
        mMessagesList.setAdapter(adapter);
        // Routes each page request: while the query is shorter than the threshold it fetches the
        // next server page at offset; otherwise it continues the current search.
        mMessagesList.setPaginationListener(new PaginationRecyclerView.PaginationListener() {
            @Override
            public void loadNext(int offset) {
                if (mPaginationEnd)return;

                if (mSearchView.getText().length() < SEARCH_THRESHOLD) {
                    loadDataNetwork(true, offset);
                }else {
                    loadNextSearchResults();
                }
            }
        });

    }

    /**
     * Replaces any open nick dialog so that at most one is showing.
     */
    private void showEditNickDialog(MessageModel model){
        if (editNickDialog != null){
            editNickDialog.dismiss();
            editNickDialog = null;
        }

        editNickDialog = new EditNickDialog(getContext(), model, new EditNickDialog.OnNickChangedListener() {
            @Override
            public void onNickChanged(MessageModel model, String enteredNick) {
                // The nick is stored and the row redrawn only while the list has an adapter.
                if (adapter != null){
                    nickNameProvider.set(model, enteredNick);
                    adapter.updateItem(model);
                    ContactProvider contactProvider = ContactProvider.getInstance(MessagesFragment.this.getContext().getApplicationContext());
                    // If the message was sent to me, the other party is its sender; otherwise it
                    // is the recipient. Field and value are chosen the same way.
                    String otherUser = ProjectUtils.isItMe(model.to_register_id) ? model.from_value : model.to_value;
                    String otherField = ProjectUtils.isItMe(model.to_register_id) ? model.from_field : model.to_field;
                    ContactPojo contact = contactProvider.get(otherUser);
                    if (contact == null && !otherUser.equals(enteredNick)){ //if there was no contact for this user but the original nick is different than changed nick we will add it to contacts
                        contact = new ContactPojo();
                        // The nickname falls back to the other user's id when the entered text is
                        // empty. The id fills the original-nickname slot or the plate slot
                        // depending on the field type, e.g. field "plate" with id "ABC123" gives
                        // plate "ABC123" and an empty original nickname.
                        contact.setId(otherUser)
                                .setNickName(TextUtils.isEmpty(enteredNick) ? otherUser : enteredNick)
                                .setOriginalNickName("nickname".equals(otherField) ? otherUser : "")
                                .setPlate("plate".equals(otherField) ? otherUser : "");
                    }else if (contact != null){
                        // An existing contact takes the entered nick as is, even when it is empty.
                        contact.setNickName(enteredNick);
                    }
                    if (contact != null){
                        contactProvider.save(contact);
                    }

                    // Asks the host to reload its contacts after the save.
                    if (getContext() instanceof OnFragmentInteractionListener){
                        ((OnFragmentInteractionListener)getContext()).refreshContacts();
                    }
                }
            }
        });

        ((EditNickDialog) editNickDialog).show();
    }

    /**
     * Identifies the conversation by the other party's field and value, chosen the same way as in
     * the nick callback.
     */
    private void deleteItem(final MessageModel item) {
        MessagesPojo pojo = new MessagesPojo();

        if (ProjectUtils.isItMe(item.to_register_id)){
            pojo.other_field = item.from_field;
            pojo.other_value = item.from_value;
        }else{
            pojo.other_field = item.to_field;
            pojo.other_value = item.to_value;
        }

        final MainActivity act = (MainActivity) getActivity();
        act.showLoadingBar("");
        DownloadFileInterface dfi = new DownloadFileInterface(){
            // The callback keeps its own reference to item, set through item(...) at construction,
            // and removes that object on success.
            private MessageModel item;

            DownloadFileInterface item(MessageModel item){
                this.item = item;
                return this;
            }

            @Override
            public void downloadComplete(String result) {
                if (isDetached() || getView() == null)
                    return;
                BaseModel baseModel = ApiManager.getInstance().processResponse(result);
                // A null result shows the connection failure alert, and a non-empty error text
                // from the server is shown as is. Only a clean result removes the row and clears
                // the client cache.
                if (baseModel == null)
                    DialogUtils.showAlertDialog(getString(R.string.title_invalid_plate), getString(R.string.message_interner_fail), getActivity());
                else if (baseModel.getError() != null && !"".equals(baseModel.getError())){
                    //some error with retrieving data from server.
                    DialogUtils.showAlertDialog(getString(R.string.dialog_title), baseModel.getError(), getActivity());
                }else{
                    adapter.remove(item);
                    RetrofitClient.clearCache();
                }

                act.hideLoadingBar();
            }
        }.item(item);
        ApiManager.getInstance().sendRequest(pojo, dfi, Consts.ACTION_DELETE_MESSAGES);
    }

    /**
     * Only ever sets mPaginationEnd to true; a short page stops further loading, while a full page
     * leaves it unchanged.
     */
    public void addItemToList(MessageModel[] messages){
        if (isDetached() || getView() == null || messages == null)
            return;

        if (messages.length < Constants.PAGINATION_LIMIT)
            mPaginationEnd = true;

        MessagesAdapter adapter = (MessagesAdapter) mMessagesList.getAdapter();
        adapter.addItems(messages);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {

        try{
            // The adapter is null before the first createList and after onDetach, and typing then
            // does nothing.
            final MessagesAdapter adapter = (MessagesAdapter) mMessagesList.getAdapter();

            if (adapter == null)
                return;

            // Cancelling the waiting search makes a burst of keystrokes run one search: typing "a"
            // then "b" within the delay cancels the search for "a" and runs one for "ab" 800 ms
            // after the last key.
            if (mRunnable != null){
                mHandler.removeCallbacks(mRunnable);
                mRunnable = null;
            }
            if (s.length() >= SEARCH_THRESHOLD){
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Marks that no search is waiting before this one starts.
                        mRunnable = null;
                        if (isDetached())
                            return;
                        adapter.startSearch();
                        // Offset 0 starts a new search from the first result, using the text as it
                        // was when the change fired.
                        adapter.getFilter(0).filter(s);
                    }
                };
                mHandler.postDelayed(mRunnable, SEARCH_DELAY);
            }else{
                // Below the threshold, the waiting search has already been cancelled and the
                // unfiltered items come back at once.
                adapter.loadInitialValues();
            }
        }catch (NullPointerException ex){
            Log.d(TAG, "adapter is null");
        }
    }

    public void loadNextSearchResults() {
        // continue the current search from the number of items already shown
        MessagesAdapter adapter = (MessagesAdapter) mMessagesList.getAdapter();
        adapter.startSearch();
        // With 40 items shown, for example, the filter is asked for results starting at 40.
        adapter.getFilter(adapter.getItemCount()).filter(mSearchView.getText());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }



}

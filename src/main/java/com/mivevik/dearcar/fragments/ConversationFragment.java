/*
 * Shows one message thread with another user, who is identified by a field type and a value. The
 * user can page through older messages, reply with text and an optional photo, and report, block
 * or save the other user as a contact. onCreate reads the arguments and asks MainActivity for the
 * current location, and onCreateView requests the first page. Each response either builds a new
 * bottom-up adapter or appends to the existing one, and mPaginationEnd decides whether scrolling
 * asks for more. Server calls go through ApiManager.sendRequest with a DownloadFileInterface
 * callback, and the callbacks that touch views first check that the fragment is attached and still
 * has a view. Loaded messages are reported back as read, and a picked photo is resized off the
 * main thread before it replaces the add-photo icon.
 */
package com.mivevik.dearcar.fragments;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivevik.dearcar.MainActivity;
import com.mivevik.dearcar.R;
import com.mivevik.dearcar.adapter.ConversationAdapter;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.apis.Consts;
import com.mivevik.dearcar.engine.ScreenDetails;
import com.mivevik.dearcar.interfaces.DownloadFileInterface;
import com.mivevik.dearcar.interfaces.GetLocationListener;
import com.mivevik.dearcar.interfaces.OnFragmentInteractionListener;
import com.mivevik.dearcar.model.BaseModel;
import com.mivevik.dearcar.model.ContactPojo;
import com.mivevik.dearcar.model.MessageModel;
import com.mivevik.dearcar.model.MessagePojo;
import com.mivevik.dearcar.model.MessagesPojo;
import com.mivevik.dearcar.model.PhotoModel;
import com.mivevik.dearcar.model.ReportPojo;
import com.mivevik.dearcar.providers.contact.ContactProvider;
import com.mivevik.dearcar.providers.nickname.NickNameProvider;
import com.mivevik.dearcar.utils.Constants;
import com.mivevik.dearcar.utils.DialogUtils;
import com.mivevik.dearcar.utils.ImageChooser;
import com.mivevik.dearcar.utils.MyAnimationUtils;
import com.mivevik.dearcar.utils.PermissionUtils;
import com.mivevik.dearcar.utils.PictureUtils;
import com.mivevik.dearcar.utils.ProjectUtils;
import com.mivevik.dearcar.widget.EditContactDialog;
import com.mivevik.dearcar.widget.PaginationRecyclerView;

public class ConversationFragment extends BaseFragment {

    public static final String TAG = "com.mivevik.dearcar.fragments.ConversationFragment";

    // request codes
    private static final int REQUEST_LOCATION = 232;

    // fragment extras
    private static final String ARG_CONV_USER = "user";
    /**
     * The field type says which attribute of the other user the ARG_CONV_USER value is; the code
     * compares it with "nickname" and "plate".
     */
    private static final String ARG_FIELD_TYPE = "field";
    /**
     * The name argument is used as the lookup key into NickNameProvider and is also passed to
     * format.
     */
    private static final String ARG_USER_NAME = "name";

    /**
     * These fields are filled by the view binder in onCreateView and cleared again on unbind, so
     * they are null before the view exists.
     */
    @Bind(R.id.add_photo) ImageView mAddPhotoView;
    @Bind(R.id.list) PaginationRecyclerView mList;
    @Bind(R.id.new_message) EditText mNewMsgEditText;

    private ImageChooser imageChooser;
    private ContactProvider mContactProvider;
    private ListPopupWindow popupWindow;
    private EditContactDialog contactDialog;
    /**
     * Holds the photo picked for the next reply, already resized. It is written on a worker thread
     * in onActivityResult and read by reply, then cleared after a successful send or on detach.
     */
    private Bitmap mPhotoAttached = null;
    /**
     * Holds the saved nickname, or the conversation value itself when the field type is nickname
     * and nothing is saved; addToContacts uses it.
     */
    private String mNickName;
    /**
     * The display name returned by NickNameProvider.format serves as the header title and as the
     * caption for fullscreen images.
     */
    private String mUserName;
    /**
     * Stays null until MainActivity delivers a location; it is handed to the adapter when the
     * adapter is created and on each later update.
     */
    private Location mLocation; //current location
    private ConversationAdapter mAdapter;
    private String mConversationUser;
    private String mFieldType;
    private OnFragmentInteractionListener mListener;
    /**
     * Starts true, so no page is requested until createList sees a full first page, and addItems
     * sets it back to true once a page comes back short. With a limit of 12, a first page of 12
     * turns paging on and a later page of 5 turns it off.
     */
    private boolean mPaginationEnd = true;


    /**
     * The three values are stored as arguments, which survive the fragment being recreated, and
     * onCreate reads them back under the same keys.
     */
    public static ConversationFragment newInstance(String user, String fieldType, String name) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONV_USER, user);
        args.putString(ARG_FIELD_TYPE, fieldType);
        args.putString(ARG_USER_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty constructor
     */
    public ConversationFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mConversationUser = getArguments().getString(ARG_CONV_USER);
            mFieldType = getArguments().getString(ARG_FIELD_TYPE);
            // The saved nickname is looked up by the name argument, and format then combines that
            // nickname with the same name to give mUserName.
            mNickName = NickNameProvider.getInstance(getActivity().getApplication())
                    .get(getArguments().getString(ARG_USER_NAME));
            mUserName = NickNameProvider.format(mNickName, getArguments().getString(ARG_USER_NAME));

            // if the mNickName hasn't been saved yet and mFieldType is nickname, then the mConversationUser is the mNickName
            if (mNickName == null && mFieldType.equals("nickname")) {
                mNickName = mConversationUser;
            }
        }

        // Location is requested at creation and again from onRequestPermissionsResult once the
        // permission check started in createList is granted.
        getLocation();
    }

    /**
     * Request current location to pass it to the adapter to calculate the distance from it.
     */
    private void getLocation(){
        ((MainActivity) getActivity()).getMyLocation(new GetLocationListener() {
            @Override
            public void onLocationReceived(Location item) {
                // The location may arrive before or after the adapter exists. If it comes before,
                // createList takes it from mLocation; if after, it is pushed into the adapter
                // here.
                mLocation = item;
                if (mAdapter != null){
                    mAdapter.setMyLocation(mLocation);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conversation, container, false);
        // Binding fills mList, mNewMsgEditText and mAddPhotoView, which the lines below and the
        // request callbacks depend on.
        ButterKnife.bind(this, rootView);

        // Requests the first page at offset 0; because addItems is false, the response builds a
        // fresh adapter through createList.
        loadMessages(false, 0, Constants.PAGINATION_LIMIT);

        TextView headerTitle = (TextView) rootView.findViewById(R.id.headerTitle);
        // Falls back to the raw conversation value when no display name was resolved or the name
        // is only whitespace.
        if (mUserName != null && mUserName.trim().length() > 0) {
            headerTitle.setText(mUserName);
        } else {
            headerTitle.setText(mConversationUser);
        }

        mList.setPaginationListener(new PaginationRecyclerView.PaginationListener() {
            @Override
            public void loadNext(int itemCount) {
                // Offsets are 0-based: after a first page of 12 the next request uses offset 12.
                int offset = getCurrentItemCount();
                // Scrolling requests nothing until createList has seen a full first page, and
                // nothing again after a short page; when a request is sent, its response is
                // appended through addItems.
                if (!mPaginationEnd){
                    loadMessages(true, offset, Constants.PAGINATION_LIMIT);
                }
            }
        });

        return rootView;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the image chooser together with its request code and the
        // content resolver; for a handled image, onImageHandled runs with the bitmap.
        imageChooser.handleActivityResult(requestCode, resultCode,  data, getActivity().getContentResolver(),
                new ImageChooser.OnImageHandledListener() {
                    @Override
                    public void onImageHandled(final Bitmap image) {
                        // Resizing runs on a new thread so that scaling a large bitmap stays off
                        // the main thread, and changeGalleryIcon posts the visible change back to
                        // the view.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mPhotoAttached = image;

                                // A null bitmap leaves mPhotoAttached null, so the next reply
                                // sends no photo and the icon stays as it was.
                                if (mPhotoAttached == null){
                                    return;
                                }

                                int targetWidth = ScreenDetails.getInstance().getScreenWidth();
                                int targetHeight = ScreenDetails.getInstance().getScreenHeight();

                                // The limit is the longer screen side, for example 1920 on a 1080
                                // by 1920 screen in either orientation.
                                mPhotoAttached = PictureUtils.resizeImageToLimit(mPhotoAttached, Math.max(targetHeight, targetWidth));

                                changeGalleryIcon(mPhotoAttached);
                            }
                        }).start();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request delivers an empty grantResults array, which grants nothing.
        boolean allPermissionsGranted = grantResults.length > 0;
        // A single denied permission makes the whole request count as denied.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break;
            }
        }

        switch (requestCode){
            case REQUEST_LOCATION:
                if (allPermissionsGranted) {
                    // The location is requested again only when permission is granted; on denial,
                    // mLocation keeps its value and no message is shown.
                    getLocation();
                }
                break;
            case ImageChooser.IMAGE_PERMISSION:
                if (allPermissionsGranted){
                    // After the permission request comes back granted, the chooser is opened again
                    // so the pick the user started can go on.
                    imageChooser.openChooser();
                } else {
                    Toast.makeText(getActivity(), "Permissions required", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created at attach, before onCreate and onCreateView, so onActivityResult and
        // onAddPhotoClick always find a chooser.
        imageChooser = new ImageChooser(this);
        mContactProvider = ContactProvider.getInstance(context.getApplicationContext());
        // Attaching to a host that lacks the listener fails at once, instead of at the first
        // showLocation or fullscreen image call.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With mListener cleared, the location-click and mark-read callbacks skip the host, and
        // the attached photo is dropped along with the screen.
        mListener = null;
        mPhotoAttached = null;
        // The dialog was built with the activity, so it is dismissed here and the reference
        // released.
        if (contactDialog != null){
            contactDialog.dismiss();
            contactDialog = null;
        }
    }

    @OnClick(R.id.back)
    public void onBackClick(View view){
        getActivity().onBackPressed();
    }

    @OnClick(R.id.menu)
    public void onMenuClick(View view){
        showActionsMenu(view);
    }

    @OnClick(R.id.reply_btn)
    public void onReplyBtnClick(View view){
        // Sends whatever text is in the field, an empty string included, along with any attached
        // photo.
        reply(mNewMsgEditText.getText().toString());
    }

    @OnClick(R.id.add_photo)
    public void onAddPhotoClick(View view){
        imageChooser.openChooser();
    }

    /**
     * Request the messages from the server API
     */
    private void loadMessages(final boolean addItems, int offset, int limit) {
        // A page is requested by the other user's field type and value plus offset and limit,
        // where offset counts the messages already shown.
        MessagesPojo message = new MessagesPojo();
        message.offset = offset;
        message.limit = limit;
        message.other_field = mFieldType;
        message.other_value = mConversationUser;

        // The activity is captured now, so the callback can still hide the loading bar after the
        // fragment detaches.
        final MainActivity activity = (MainActivity) getActivity();
        activity.showLoadingBar("");
        DownloadFileInterface downloadInterface = new DownloadFileInterface() {
            @Override
            public void downloadComplete(String response) {

                // Every parsed message is marked read before the list is updated, even when the
                // fragment no longer has a view.
                MessageModel[] messagesQueue = ApiManager.getInstance()
                        .parseMessages(response);

                setRead(messagesQueue);

                ApiManager.logResponse(response);

                // A detached or removed fragment does not touch the list, but the loading bar is
                // still hidden.
                if (!isDetached() && getView() != null) {
                    // addItems appends a later page; otherwise createList replaces the whole
                    // adapter, which happens for the first page and for reloads.
                    if (addItems) {
                        addItems(messagesQueue);
                    } else {
                        createList(messagesQueue);
                    }
                }

                activity.hideLoadingBar();
            }
        };

        ApiManager.getInstance().sendRequest(message, downloadInterface,
                Consts.ACTION_MESSAGES);
    }

    /**
     * Reload the messages list
     */
    public void reloadMessages(){
        // Skips the reload until the first page has created an adapter, because
        // getCurrentItemCount needs one.
        if (isDetached() || getView() == null || mList.getAdapter() == null){
            return;
        }

        // Fetches everything shown plus one from offset 0 so a single new message fits; with 24
        // items on screen the limit is 25.
        loadMessages(false, 0, getCurrentItemCount() + 1);
    }

    /**
     * create the list of mesages
     * @param messagesQueue array of mesages
     */
    private void createList(MessageModel[] messagesQueue){
        // A failed parse leaves any existing list untouched.
        if (messagesQueue == null){
            return;
        }

        // if any message has location info
        // we will need to check for permissions
        for (MessageModel message : messagesQueue){
            // One message with a location is enough to start a single permission check, whose
            // result arrives in onRequestPermissionsResult.
            if (message.location != null && message.location.length() > 0) {
                PermissionUtils.checkLocationPermissions(this, REQUEST_LOCATION);
                break;
            }
        }

        // Only a full page turns paging on; a shorter page leaves the flag as it was.
        if (messagesQueue.length >= Constants.PAGINATION_LIMIT){
            mPaginationEnd = false;
        }

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // Reverse layout places adapter position 0 at the bottom of the list, so the list fills
        // from the bottom up.
        manager.setReverseLayout(true);

        // Each call makes a new adapter, so a reload resets the list rather than merging into it.
        mAdapter = new ConversationAdapter(getContext(), messagesQueue, new ConversationAdapter.OnListItemInteraction() {
            @Override
            public void onImageClickListener(MessageModel message) {
                showFullScreenImg(message);
            }

            @Override
            public void onLocationClick(MessageModel message) {
                if (mListener != null){
                    mListener.showLocation(ProjectUtils.getLocationFromMsg(message));
                }
            }

            @Nullable
            @Override
            public ConversationAdapter.ViewHolder getViewHolderAtPosition(int position) {
                // Returns null when that position has no bound view holder, for example when it is
                // scrolled out of view.
                return (ConversationAdapter.ViewHolder) mList.findViewHolderForAdapterPosition(position);
            }
        });
        // Picks up a location that arrived before this adapter existed.
        mAdapter.setMyLocation(mLocation);
        mList.setAdapter(mAdapter);
        mList.setLayoutManager(manager);
    }

    /**
     * Add new messages to the adapter.
     * @param messagesQueue new messages.
     */
    private void addItems(MessageModel[] messagesQueue){
        if (messagesQueue == null || mList == null){
            return;
        }

        // With a limit of 12, a page of 7 stops further paging, while a page of 12 keeps it on.
        if (messagesQueue.length < Constants.PAGINATION_LIMIT){
            mPaginationEnd = true;
        }

        ((ConversationAdapter) mList.getAdapter()).addItems(messagesQueue);
    }

    /**
     * Send the message to the server API
     * @param message message to sent
     */
    private void reply(final String message) {
        final MainActivity activity = (MainActivity) getActivity();
        activity.showLoadingBar("");
        MessagePojo msg = new MessagePojo();
        msg.to_field = mFieldType;
        msg.to_value = mConversationUser;
        msg.message = message;

        // A photo is added only when one is attached, and it is sent as a Base64 string inside the
        // same request as the text.
        if (mPhotoAttached != null){
            msg.photo = PictureUtils.encodeToBase64(mPhotoAttached);
        }

        DownloadFileInterface downloadInterface = new DownloadFileInterface() {
            @Override
            public void downloadComplete(String response) {
                //On the response from server
                ApiManager.logResponse(response);

                // Once the fragment has detached, the response is only logged and the loading bar
                // hidden.
                if (isDetached() || getView() == null) {
                    activity.hideLoadingBar();
                    return;
                }

                BaseModel baseModel = ApiManager.getInstance().processResponse(response);

                // The typed text is cleared whatever the outcome, including on failure.
                mNewMsgEditText.setText("");

                // There are three outcomes: no usable response, success when error is null, or a
                // server error message shown in a dialog.
                if (baseModel == null) {
                    DialogUtils.showAlertDialog(getString(R.string.dialog_title),
                            getString(R.string.null_response_new_msg), getActivity());
                    activity.hideLoadingBar();
                } else if(baseModel.error == null) {
                    // reload
                    loadMessages(false, 0, getCurrentItemCount() + 1);

                    //Refresh the adjacent lists in main activity
                    activity.refreshAllMessages();

                    // On success the loading bar stays up until the reload's callback hides it,
                    // and the photo and its icon are reset to the plain gallery icon.
                    mPhotoAttached = null;
                    changeGalleryIcon(null);
                } else {
                    DialogUtils.showAlertDialog(getString(R.string.dialog_title)
                            , baseModel.getError(), getActivity());
                    activity.hideLoadingBar();
                }
            }
        };

        ApiManager.getInstance().sendRequest(msg, downloadInterface,
                Consts.ACTION_NEW_MSG);
    }

    /**
     * Display a dropdown menu to perform some actions
     * @param view View to anchor the popup menu.
     */
    private void showActionsMenu(View view){
        final String[] menuItems;
        // The menu is built on the first open and cached until addToContacts clears it, so its
        // items reflect whether the user was a contact at that moment.
        if (popupWindow == null) {
            String[] allItems = getResources().getStringArray(R.array.conv_menu);
            // Known contacts lose the save entry, so index 2 in the click handler can be reached
            // only for non-contacts.
            if (mContactProvider.exists(mConversationUser)){
                menuItems = new String[]{allItems[0], allItems[1]}; // only report and block actions
            } else {
                menuItems = allItems;
            }

            popupWindow = new ListPopupWindow(getContext());
            popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.popup_width));
            popupWindow.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_dropview, menuItems));
            popupWindow.setAnchorView(view);
            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View clickedView, int menuIndex, long id) {
                    // The indices follow the order of the conv_menu array.
                    switch (menuIndex){
                        case 0: // Report
                            report();
                            break;
                        case 1: // Block
                            block();
                            break;
                        case 2: // Save to contacts
                            addToContacts();
                            break;
                    }
                }
            });
        }

        popupWindow.show();
    }

    /**
     * report a user
     */
    private void report(){
        final MainActivity activity = (MainActivity) getActivity();
        // Report and block send the same kind of payload and differ only in the action and in the
        // dialog strings.
        ReportPojo reportPojo = new ReportPojo();
        reportPojo.field = mFieldType;
        reportPojo.value = mConversationUser ;

        activity.showLoadingBar("");

        DownloadFileInterface downloadInterface = new DownloadFileInterface() {
            @Override
            public void downloadComplete(String response) {
                ApiManager.logResponse(response);

                // The loading bar is hidden before the detach check, so it clears even when no
                // dialog can be shown.
                activity.hideLoadingBar();
                if (isDetached() || getView() == null) {
                    return;
                }

                BaseModel baseModel = ApiManager.getInstance().processResponse(response);
                // A missing response and an error response are both reported as a connection
                // failure.
                if (baseModel != null && baseModel.error == null) {
                    // successful
                    DialogUtils.showAlertDialog(getString(R.string.report_title),
                            getString(R.string.report), getContext());
                } else {
                    // failed
                    DialogUtils.showAlertDialog("Error",
                            getString(R.string.message_interner_fail), getContext());
                }
            }
        };

        ApiManager.getInstance().sendRequest(reportPojo, downloadInterface,
                Consts.ACTION_REPORT);
    }

    /**
     * block a user
     */
    private void block(){
        final MainActivity activity = (MainActivity) getActivity();
        ReportPojo reportPojo = new ReportPojo();
        reportPojo.field = mFieldType;
        reportPojo.value = mConversationUser ;

        activity.showLoadingBar("");
        DownloadFileInterface downloadInterface = new DownloadFileInterface() {
            @Override
            public void downloadComplete(String response) {
                ApiManager.logResponse(response);

                activity.hideLoadingBar();
                if (isDetached() || getView() == null) {
                    return;
                }

                BaseModel baseModel = ApiManager.getInstance().processResponse(response);
                if (baseModel != null && baseModel.error == null) {
                    // succesful
                    DialogUtils.showAlertDialog(getString(R.string.block_title),
                            getString(R.string.block), getContext());
                } else {
                    // failed
                    DialogUtils.showAlertDialog("Error",
                            getString(R.string.message_interner_fail), getContext());
                }
            }
        };

        // The payload is built the same way as in report, and only the action tells the two
        // requests apart.
        ApiManager.getInstance().sendRequest(reportPojo, downloadInterface,
                Consts.ACTION_BLOCK);
    }

    /**
     * Add the current user to the contact list
     */
    private void addToContacts(){
        ContactPojo contact = new ContactPojo();
        // The original nickname and the plate get the conversation value only when the field type
        // matches; otherwise they get an empty string.
        contact.setId(mConversationUser)
                .setNickName(mNickName)
                .setOriginalNickName(mFieldType.equals("nickname") ? mConversationUser : "")
                .setPlate(mFieldType.equals("plate") ? mConversationUser : "");
        contactDialog = new EditContactDialog(getActivity(), contact, new EditContactDialog.OnContactUpdatedListener() {
            @Override
            public boolean onContactUpdated(ContactPojo contact) {
                // The contact is saved, its nickname is stored under the contact id for later name
                // lookups, and the host is then asked to refresh its contact lists.
                mContactProvider.save(contact);

                NickNameProvider.getInstance((Application) getActivity().getApplicationContext())
                        .set(contact.getId(), contact.getNickName());

                if (getContext() instanceof OnFragmentInteractionListener){
                    ((OnFragmentInteractionListener) getContext()).refreshContacts();
                }

                Toast.makeText(getContext(), getString(R.string.user_added_to_contacts, mConversationUser), Toast.LENGTH_SHORT).show();

                return true;
            }
        });
        contactDialog.show();
        // The cached menu is dropped so that the next open rebuilds it without the save entry.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Mark the queue as read
     * @param messages messages to mark as read
     */
    public void setRead(final MessageModel[] messages){
        // Nothing is sent when parsing produced no messages.
        if (messages == null){
            return;
        }

        DownloadFileInterface downloadInterface = new DownloadFileInterface() {
            @Override
            public void downloadComplete(String response) {
                ApiManager.logResponse(response);

                // The host hears about the messages only after the server answers, and not at all
                // once detach has cleared mListener.
                if (mListener != null){
                    mListener.onMessagesRead(messages);
                }
            }
        };

        JsonArray array = new JsonArray();

        // Each message becomes an object holding only its id_message, so two messages give an
        // array of two such objects.
        for (MessageModel message : messages) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id_message", message.id);
            array.add(obj);
        }

        ApiManager.getInstance().sendRequest(array, downloadInterface,
                Consts.ACTION_READ);
    }

    public void showFullScreenImg(MessageModel message) {
        final MainActivity activity = (MainActivity) getActivity();
        activity.showLoadingBar("");
        DownloadFileInterface downloadInterface = new DownloadFileInterface() {
            @Override
            public void downloadComplete(String response) {
                // Once detached or removed, no image or dialog is shown.
                if (isDetached() || getView() == null) {
                    activity.hideLoadingBar();
                    return;
                }

                ApiManager.logResponse(response);

                PhotoModel imageResponse = ApiManager.getInstance().parsePhoto(response);
                // A missing or empty result counts as a failure and shows the error dialog.
                if (imageResponse != null &&
                        imageResponse.result != null && imageResponse.result.length() > 0) {
                    mListener.showFullscreenImg(imageResponse.result, mUserName);
                } else {
                    DialogUtils.showAlertDialog(getString(R.string.dialog_title),
                            getString(R.string.message_internet_error), getActivity());
                }

                activity.hideLoadingBar();
            }
        };

        // The photo is fetched on demand by message id rather than taken from the list data.
        JsonObject jsonMessage = new JsonObject();
        jsonMessage.addProperty("id_message", message.id);

        ApiManager.getInstance().sendRequest(jsonMessage, downloadInterface,
                Consts.ACTION_GET_PHOTO);
    }

    private void changeGalleryIcon(final Bitmap galleryIcon) {
        // Decoding and scaling run on the caller's thread, which is a worker thread after a photo
        // pick; only the view change is posted to the main thread.
        final Bitmap finalIcon;
        // The view's resources and context, unlike the fragment's, stay reachable after the
        // screen is left while a picked photo is still being resized.
        if (galleryIcon == null) {
            finalIcon = BitmapFactory.decodeResource(mAddPhotoView.getResources(), R.drawable.gallery_icon);
        } else {
            // The thumbnail side is twice the conv_add_photo dimension, for example 96 px when
            // that dimension is 48 px.
            int smallLength = 2 * mAddPhotoView.getResources().getDimensionPixelSize(R.dimen.conv_add_photo);
            finalIcon = PictureUtils.getReSizedBitmap(galleryIcon, smallLength, smallLength);
        }

        // post moves the animation onto the main thread, which view changes require.
        mAddPhotoView.post(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(mAddPhotoView.getContext(), R.anim.fade_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bitmap is swapped while the view is faded out, and then the view
                        // fades back in.
                        mAddPhotoView.setImageBitmap(finalIcon);
                        MyAnimationUtils.fadeInView(mAddPhotoView, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                mAddPhotoView.startAnimation(animation);
            }
        });
    }

    /**
     * Needs an adapter on mList, so it works only after createList has run.
     */
    public int getCurrentItemCount() {
        return mList.getAdapter().getItemCount();
    }

    public String getConversationUser() {
        return mConversationUser;
    }

    public String getFieldType() {
        return mFieldType;
    }

    /**
     * Returns a new array in opposite order without changing the input; a null input gives null.
     */
    public MessageModel[] reversItems(MessageModel[] items) {
        if (items == null) {
            return null;
        }
        MessageModel[] reversedItems = new MessageModel[items.length];
        for (int i = 0; i < items.length; ++i) {
            reversedItems[items.length - 1 - i] = items[i];
        }
        return reversedItems;
    }
}

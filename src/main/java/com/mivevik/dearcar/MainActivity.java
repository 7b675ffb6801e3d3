package com.mivevik.dearcar;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.apis.Consts;
import com.mivevik.dearcar.engine.CurrentLocationProvider;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.engine.ScreenDetails;
import com.mivevik.dearcar.engine.TabsController;
import com.mivevik.dearcar.fragments.ContactsFragment;
import com.mivevik.dearcar.fragments.ConversationFragment;
import com.mivevik.dearcar.fragments.MapFragment;
import com.mivevik.dearcar.fragments.MessagesFragment;
import com.mivevik.dearcar.fragments.NewMessageFragment;
import com.mivevik.dearcar.fragments.SettingsFragment;
import com.mivevik.dearcar.gcm.MyFcmListenerService;
import com.mivevik.dearcar.interfaces.DownloadFileInterface;
import com.mivevik.dearcar.interfaces.GetLocationListener;
import com.mivevik.dearcar.interfaces.OnFragmentInteractionListener;
import com.mivevik.dearcar.model.MessageModel;
import com.mivevik.dearcar.model.UserModel;
import com.mivevik.dearcar.utils.Config;
import com.mivevik.dearcar.utils.ProjectUtils;
import com.mivevik.dearcar.utils.Utils;

/**
 * Hosts the Messages, Contacts and Settings tabs. Pushed screens (new message, conversation, map)
 * are added over the tabs in R.id.container and go on the back stack, so Back pops them first.
 */
public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Action of the local broadcast MyFcmListenerService sends while this activity is visible.
     */
    private static final String ACTION_PUSH = "dearCar";
    private static final String TAG_MAP = "map";

    private TabHost mTabHost;
    private TabsController mTabsController;
    private MessagesFragment mMessagesFragment;
    private ContactsFragment mContactsFragment;
    private SettingsFragment mSettingsFragment;
    private View mLoadingBar;
    private TextView mLoadingText;
    private GoogleApiClient mGoogleApiClient;
    private CurrentLocationProvider mLocationProvider;
    /**
     * Last point picked on the map, null when the pick was cancelled.
     */
    private LatLng mLocationSetByUser;

    /**
     * A push while visible reloads the lists and the open conversation with the sender.
     */
    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAllMessages();
            ConversationFragment conversation = (ConversationFragment) getSupportFragmentManager()
                    .findFragmentByTag(ConversationFragment.TAG);
            if (conversation != null
                    && conversation.getFieldType().equals(intent.getStringExtra(MyFcmListenerService.KEY_FIELD_TYPE))
                    && conversation.getConversationUser().equals(intent.getStringExtra(MyFcmListenerService.KEY_FIELD_VAL))) {
                conversation.reloadMessages();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before the layout inflates its texts.
        String lang = SavePref.getInstance().getLanguage();
        if (lang != null) Config.setResLanguage(lang, this);
        setContentView(R.layout.activity_main);
        // OrderListAdapter and TabsController read the density, so this comes before the tabs.
        ScreenDetails.init(this);

        mLoadingBar = findViewById(R.id.loading_bar);
        mLoadingText = (TextView) findViewById(R.id.loading_text);

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            mMessagesFragment = new MessagesFragment();
            mContactsFragment = new ContactsFragment();
            mSettingsFragment = new SettingsFragment();
            fm.beginTransaction()
                    .add(R.id.messages_fragment, mMessagesFragment)
                    .add(R.id.contacts_fragment, mContactsFragment)
                    .add(R.id.settings_fragment, mSettingsFragment)
                    .commit();
        } else {
            // After a recreation the fragment manager has restored the tab fragments already.
            mMessagesFragment = (MessagesFragment) fm.findFragmentById(R.id.messages_fragment);
            mContactsFragment = (ContactsFragment) fm.findFragmentById(R.id.contacts_fragment);
            mSettingsFragment = (SettingsFragment) fm.findFragmentById(R.id.settings_fragment);
        }

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabsController = new TabsController(mTabHost);
        mTabsController.setupTabs(this, new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                mTabsController.animateTab(mTabHost.getCurrentTab(), true, MainActivity.this);
            }
        });
        // setCurrentTab fires no change for the tab already shown, so the first tab is marked here.
        if (mTabHost.getCurrentTab() == TabsController.DEFAULT_SELECTED_TAB) {
            mTabsController.animateTab(TabsController.DEFAULT_SELECTED_TAB, true, this);
        }
        if (!SavePref.getInstance().isAdded()) {
            mTabsController.disableTabs();
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mLocationProvider = new CurrentLocationProvider(this, mGoogleApiClient);

        // A tapped notification carries the sender, whose conversation opens over the tabs. After
        // a recreation it is on the restored back stack already.
        Intent intent = getIntent();
        String fromValue = intent.getStringExtra(MyFcmListenerService.KEY_FIELD_VAL);
        if (fromValue != null && savedInstanceState == null) {
            pushFragment(ConversationFragment.newInstance(fromValue,
                    intent.getStringExtra(MyFcmListenerService.KEY_FIELD_TYPE),
                    intent.getStringExtra(MyFcmListenerService.KEY_USERNAME)), ConversationFragment.TAG);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The tab fragments have their views from onStart on, so the list can load from here.
        if (SavePref.getInstance().isAdded()) {
            ApiManager.getInstance().checkAccount(new ApiManager.Callback<UserModel>() {
                @Override
                public void onSuccess(UserModel user) {
                    SavePref.getInstance().saveUserData(user);
                }
            });
            mMessagesFragment.loadDataNetwork(false, 0);
            getUnreadMessagesNr();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.activityResumed();
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver, new IntentFilter(ACTION_PUSH));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
        MyApplication.activityPaused();
        super.onPause();
    }

    /**
     * Adds the fragment over the tabs; Back removes it again.
     */
    private void pushFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void showLoadingBar(String text) {
        mLoadingText.setText(text);
        mLoadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoadingBar() {
        mLoadingBar.setVisibility(View.GONE);
    }

    /**
     * Shows the count of unread messages as the badge of the Messages tab.
     */
    public void getUnreadMessagesNr() {
        ApiManager.getInstance().sendRequest(new Object(), new DownloadFileInterface() {
            @Override
            public void downloadComplete(String response) {
                int nr = ApiManager.getInstance().parseInboxNr(response);
                // -1 means the reply could not be read.
                if (nr >= 0) {
                    mTabsController.setNotificationsNr(nr);
                }
            }
        }, Consts.ACTION_GET_INBOX_NR);
    }

    /**
     * Reloads the conversations list and the unread count.
     */
    public void refreshAllMessages() {
        mMessagesFragment.loadDataNetwork(false, 0);
        getUnreadMessagesNr();
    }

    public void enableTabs() {
        mTabsController.enableTabs();
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public CurrentLocationProvider getLocationProvider() {
        return mLocationProvider;
    }

    /**
     * Answers with the current fix, which may be null. Without the location permission it asks for
     * it and does not answer.
     */
    public void getMyLocation(GetLocationListener listener) {
        if (CurrentLocationProvider.requestPermission(this, CurrentLocationProvider.REQUEST_LOCATION)) {
            listener.onLocationReceived(mLocationProvider.getNowLocation(mGoogleApiClient, this));
        }
    }

    public LatLng getLocationSetByUser() {
        return mLocationSetByUser;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Keeps the provider's fix current while connected.
        mLocationProvider.requestUpdate(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Without the client only the location features are missing.
    }

    @Override
    public void onMessagesRead(MessageModel[] result) {
        getUnreadMessagesNr();
    }

    @Override
    public void newMessage(String to_field, String to_value) {
        NewMessageFragment fragment = NewMessageFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("target", to_value);
        args.putString("targetType", to_field);
        fragment.setArguments(args);
        pushFragment(fragment, NewMessageFragment.TAG);
    }

    @Override
    public void showFullscreenImg(String url, String nick_name) {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_fullscreen_image);
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        ((TextView) dialog.findViewById(R.id.user)).setText(nick_name);
        Glide.with(this).load(Utils.imageUrl(url)).into(image);
        dialog.show();
    }

    @Override
    public void openMap() {
        // MapFragment hides the bar once it resumes.
        showLoadingBar(getString(R.string.loading));
        pushFragment(MapFragment.newInstance(null, null), TAG_MAP);
    }

    @Override
    public void showLocation(LatLng latLng) {
        String point = latLng.latitude + "," + latLng.longitude;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
    }

    @Override
    public void onLocationSet(LatLng latLng) {
        mLocationSetByUser = latLng;
        NewMessageFragment fragment = (NewMessageFragment) getSupportFragmentManager()
                .findFragmentByTag(NewMessageFragment.TAG);
        if (fragment == null) return;
        if (latLng != null) {
            fragment.setLocation(latLng);
        } else {
            fragment.setUserLocationFalse();
        }
    }

    /**
     * Opens the conversation with the other party of the message: the sender when the message
     * was addressed to me, otherwise the recipient.
     */
    @Override
    public void openMessage(MessageModel messageModel, int position) {
        ConversationFragment fragment;
        if (ProjectUtils.isItMe(messageModel.to_register_id)) {
            fragment = ConversationFragment.newInstance(messageModel.from_value, messageModel.from_field, messageModel.getFromName());
        } else {
            fragment = ConversationFragment.newInstance(messageModel.to_value, messageModel.to_field, messageModel.getToName());
        }
        pushFragment(fragment, ConversationFragment.TAG);
    }

    @Override
    public void refreshContacts() {
        mContactsFragment.refresh();
    }
}

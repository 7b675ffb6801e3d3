/*
 * Composes a message to a recipient given by plate, nickname, email or phone, then sends it. After
 * ButterKnife binds the view in onCreateView, onViewCreated wires the location switch, the
 * recipient-type spinner, an optional prefill from the arguments and the autocomplete input. A
 * photo arrives through ImageChooser, which is created in onAttach, by way of permission and
 * activity results and is held in mPicture. A location arrives through setLocation. On submit,
 * sendMessage builds a MessagePojo from the fields and sends it through ApiManager; its callback
 * shows an alert, resets the fields on success and refreshes the messages. The host activity must
 * be a MainActivity that implements OnFragmentInteractionListener.
 */
package com.mivevik.dearcar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.mivevik.dearcar.MainActivity;
import com.mivevik.dearcar.R;
import com.mivevik.dearcar.adapter.AutoCompleteAdapter;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.apis.Consts;
import com.mivevik.dearcar.interfaces.DownloadFileInterface;
import com.mivevik.dearcar.interfaces.OnFragmentInteractionListener;
import com.mivevik.dearcar.model.BaseModel;
import com.mivevik.dearcar.model.MessagePojo;
import com.mivevik.dearcar.utils.DialogUtils;
import com.mivevik.dearcar.utils.ImageChooser;
import com.mivevik.dearcar.utils.MapUtils;
import com.mivevik.dearcar.utils.MyAnimationUtils;
import com.mivevik.dearcar.utils.PictureUtils;
import com.mivevik.dearcar.utils.Utils;
import com.mivevik.dearcar.widget.DelayAutoCompleteTextView;

public class NewMessageFragment extends BaseFragment {

    public static final String TAG = NewMessageFragment.class.getName();

    public static final int UPLOAD_IMG_REQUEST = 1212;
    /**
     * These four values are sent as to_field, and sendMessage maps spinner positions 0 to 3 onto
     * them in this order.
     */
    private static final String TYPE_PLATE = "plate";
    private static final String TYPE_NICK = "nickname";
    private static final String TYPE_EMAIL = "email";
    private static final String TYPE_PHONE = "phone";
    @Bind (R.id.plate_nr) DelayAutoCompleteTextView mPlateEditText;
	@Bind (R.id.message) EditText mMessageEditText;
    @Bind (R.id.user_location) SwitchCompat mUseLocationSwitch;
    /**
     * Street name for the last location given to setLocation. While it is null or empty,
     * sendMessage sends no coordinates even if the switch is on.
     */
    private String mLocationName = "";
    @Bind (R.id.locationName) TextView mLocNameTextView;
    private OnFragmentInteractionListener mListener;
    private ImageChooser imageChooser;
    /**
     * Full-size bitmap that gets Base64-encoded on send. Only a downscaled copy is shown in the
     * preview.
     */
    private Bitmap mPicture;
    @Bind (R.id.spin_to) Spinner spinTo;
    @Bind (R.id.fieldType) TextView mFieldType;
    /**
     * Spinner position of the recipient type. The default 0 means plate.
     */
    private int mSelectedType = 0;

    @OnClick (R.id.back) public void onBackClick (View v) {
        getActivity().onBackPressed();
    }

    public static NewMessageFragment newInstance () {
        return new NewMessageFragment();
    }

    @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_message, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only switching on does anything. With no location provider nothing happens. With
        // location services off, the enable dialog is shown instead of the map. Otherwise the host
        // opens the map through the listener.
        mUseLocationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick (View v) {
                if (!mUseLocationSwitch.isChecked()) return;
                MainActivity act = (MainActivity) getActivity();
                if (null == act.getLocationProvider()) {
                    return;
                }
                if (!act.getLocationProvider().isLocationEnabled(getContext()))
                    act.getLocationProvider().showEnableLocationDialog(getActivity());
                else {
                    mListener.openMap();
                }
            }
        });
        // Entries come from the field_types array, and the chosen position is stored in
        // mSelectedType for sendMessage.
        spinTo.setAdapter(new ArrayAdapter(getContext(),
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.field_types)));
        spinTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                mSelectedType = position;
            }

            @Override public void onNothingSelected (AdapterView<?> parent) {
            }
        });
        // The prefill needs both target and targetType. A nickname type selects spinner position
        // 1, and any other type selects position 0.
        if (getArguments() != null) {
            String target = getArguments().getString("target");
            String targetType = getArguments().getString("targetType");
            if (target != null && targetType != null) {
                mPlateEditText.setText(target);
                spinTo.setSelection(TYPE_NICK.equals(targetType) ? 1 : 0);
            }
        }

        // Suggestions are requested only once at least two characters have been typed.
        mPlateEditText.setThreshold(2);
        final AutoCompleteAdapter adapter = new AutoCompleteAdapter(getContext());
        mPlateEditText.setAdapter(adapter);
        adapter.setOnItemClickListener(new AutoCompleteAdapter.OnItemClickListener() {
            @Override public void onClick (String text, int position) {
                mPlateEditText.setText(text, true);
            }
        });
        // The progress bar from this fragment's layout is handed to the input so it can show while
        // suggestions load.
        mPlateEditText.setLoadingIndicator((ProgressBar) view.findViewById(R.id.pb_loading_indicator));

        mPlateEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                String text = (String) parent.getItemAtPosition(position);
                mPlateEditText.setText(text);
                Utils.closeKeyBoard(getActivity());
            }
        });
        // Enter only hides the keyboard. Returning false leaves the key event to the view's normal
        // handling.
        mPlateEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Utils.closeKeyBoard(getActivity());
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and ImageChooser decides from requestCode
        // whether the result came from the camera or the gallery.
        if (resultCode == Activity.RESULT_OK) {
            imageChooser.handleActivityResult(requestCode, resultCode, data,
                    getActivity().getContentResolver(), new ImageChooser.OnImageHandledListener() {
                        @Override public void onImageHandled(final Bitmap image) {
                            // Resizing runs off the UI thread, and only the view update is posted
                            // back to it. mPicture keeps the full-size bitmap, which is what gets
                            // Base64-encoded on send. The preview is bounded at twice the item
                            // image size, e.g. px 60 gives at most 120x120. The activity is taken
                            // now, as the screen may be left before the resize ends.
                            final Activity activity = getActivity();
                            Thread t = new Thread(new Runnable() {
                                @Override public void run () {
                                    mPicture = image;
                                    // mPicture is assigned before this check, so a null image also
                                    // discards any photo picked earlier.
                                    if (mPicture == null) return;
                                    int px = activity.getResources().getDimensionPixelSize(R.dimen.messages_item_img);
                                    final Bitmap bmp = PictureUtils.resize(image, px*2, px*2);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override public void run () {
                                            // The view may be gone by the time this posts. The
                                            // preview is then skipped, but mPicture is already
                                            // set.
                                            if (getView() == null) return;
                                            ImageView imageView = (ImageView) getView().findViewById(R.id.picture);
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageBitmap(bmp);
                                            imageView.invalidate();
                                            MyAnimationUtils.fadeInView(imageView, 0);
                                        }
                                    });
                                }
                            });
                            t.start();
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case ImageChooser.IMAGE_PERMISSION:
                // An empty grantResults means the request was interrupted. Only a grant reopens
                // the chooser, and a denial does nothing.
                if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imageChooser.openChooser();
                }
                break;
            default:{}
        }
    }

    @Override public void refresh () {
        //don't have to refresh
    }

    @Override public void onAttach (Context context) {
        super.onAttach(context);
        // ImageChooser is built here, before any view exists, so it is ready for the permission
        // and activity results above.
        imageChooser = new ImageChooser(this);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override public void onDetach () {
        super.onDetach();
        // After detach, mListener is null, so the location switch's openMap call must not run
        // then.
        mListener = null;
    }

    private void sendMessage () {
        final MainActivity act = (MainActivity) getActivity();
        // The loading bar shown here is hidden only inside the response callback.
        act.showLoadingBar("");
        String plate = mPlateEditText.getText().toString();

        String message = mMessageEditText.getText().toString();
        String to_field = TYPE_PLATE;
        switch (mSelectedType) {

            case 0:
                break;
            case 1:
                to_field = TYPE_NICK;
                break;
            case 2:
                to_field = TYPE_EMAIL;
                break;
            case 3:
                to_field = TYPE_PHONE;
                break;
        }
        MessagePojo mp = new MessagePojo();
        mp.to_field = to_field;
        mp.to_value = plate;
        mp.message = message;
        if(mPicture != null){
            mp.photo = PictureUtils.encodeToBase64(mPicture);
        }

        LatLng loc = act.getLocationSetByUser();
        // Coordinates are attached only when the switch is on and setLocation found a street name.
        // They are joined as "lat,lng", so 54.6 and 25.3 give "54.6,25.3".
        boolean useLocation = mUseLocationSwitch.isChecked() && mLocationName != null && mLocationName.length() > 0;
        if (useLocation) mp.location = loc.latitude + "," + loc.longitude;
        mp.reply = 0;

        DownloadFileInterface downloadInterface = new DownloadFileInterface() {

            @Override public void downloadComplete (String response) {

                ApiManager.logResponse(response);
                // After the screen is left only the loading bar is hidden.
                if (isDetached() || getView() == null) {
                    act.hideLoadingBar();
                    return;
                }

                // A null parsed response gets its own alert. A null error field counts as success
                // and clears the form, and any other case shows the server's error text.
                BaseModel responseMessages = ApiManager.getInstance().processResponse(response);
                if (responseMessages == null) {
                    DialogUtils.showAlertDialog(getString(R.string.dialog_title),
                            getString(R.string.null_response_new_msg), getActivity());
                } else if (responseMessages.error == null) {
                    DialogUtils.showAlertDialog(getString(R.string.dialog_title),
                            getString(R.string.message_sended), getActivity());
                    resetFields();
                } else {
                    DialogUtils.showAlertDialog(getString(R.string.dialog_title),
                            responseMessages.getError(), getActivity());
                }
                // The loading bar is hidden and all messages refreshed on every outcome on this
                // screen.
                act.hideLoadingBar();
                ((MainActivity)getActivity()).refreshAllMessages();

            }
        };
        // The request goes out on ApiManager's own path, and everything after it happens in
        // downloadComplete.
        ApiManager.getInstance().sendRequest(mp, downloadInterface, Consts.ACTION_NEW_MSG);

    }

    /**
     * Clears the recipient, message, location and photo. The spinner keeps its selection, and the
     * preview ImageView stays visible with no bitmap.
     */
    public void resetFields () {
        mPlateEditText.setText("");
        mMessageEditText.setText("");
        setUserLocationFalse();
        mPicture = null;
        ImageView imageView = ButterKnife.findById(getView(), R.id.picture);
        imageView.setImageBitmap(null);
    }

    /**
     * Looks up a street name for the point. If none is found, the switch is turned back off so the
     * send skips the location.
     */
    public void setLocation (LatLng latLng) {
        if (isDetached()) {
            return;
        }
        mLocationName = MapUtils.getStreetName(getContext(), latLng);
        if (mLocationName != null && mLocationName.length() > 0) {
            // With a street name, the label reads "Attached location: " followed by that name and
            // becomes visible.
            mLocNameTextView.setText("Attached location: " + mLocationName);
            mLocNameTextView.setVisibility(View.VISIBLE);
        } else {
            setUserLocationFalse();
        }
    }

    /**
     * Unchecking through setChecked does not fire the switch's click listener, so the map is not
     * reopened.
     */
    public void setUserLocationFalse () {
        mUseLocationSwitch.setChecked(false);
        mLocNameTextView.setVisibility(View.GONE);
    }

    @OnClick (R.id.submit) public void onSubmit (View v) {
        sendMessage();
    }

    /**
     * The camera and gallery results both return through onActivityResult and end up in mPicture.
     */
    @OnClick (R.id.take_picture) public void onTakePictureClick (View v) {
        imageChooser.openCamera();
    }

    @OnClick (R.id.upload_photo) public void onUploadPhotoClick (View v) {
        imageChooser.openGallery();
    }
}

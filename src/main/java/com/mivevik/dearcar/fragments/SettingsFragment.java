/*
 * Lets the user edit and submit their profile and car details: names, contact data, plates,
 * document expiry dates, notification choice, language, photo and the order of displayed fields.
 * Each time the view is created, the form is filled from the SavePref singleton, and date fields
 * open a picker. The drag-sortable list is backed by mDataProvider, which onCreate loads from the
 * saved field order. Saving checks the input, packs everything into a RegisterPojo and sends it
 * through ApiManager as a register or settings action, depending on SavePref.isAdded. The reply is
 * handled by a callback that shows a dialog and hands the returned user to a background thread
 * that writes it into SavePref. Choosing a different language stores it and restarts the activity.
 */
package com.mivevik.dearcar.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.mivevik.dearcar.MainActivity;
import com.mivevik.dearcar.R;
import com.mivevik.dearcar.adapter.CustomSpinnerAdapter;
import com.mivevik.dearcar.adapter.OrderListAdapter;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.apis.Consts;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.interfaces.DownloadFileInterface;
import com.mivevik.dearcar.model.BaseModel;
import com.mivevik.dearcar.model.Languages;
import com.mivevik.dearcar.model.RegisterPojo;
import com.mivevik.dearcar.model.UserModel;
import com.mivevik.dearcar.modules.login.LoginActivity;
import com.mivevik.dearcar.providers.AbstractDataProvider;
import com.mivevik.dearcar.providers.FieldOrderDataProvider;
import com.mivevik.dearcar.utils.Constants;
import com.mivevik.dearcar.utils.DialogUtils;
import com.mivevik.dearcar.utils.ImageChooser;
import com.mivevik.dearcar.utils.MyAnimationUtils;
import com.mivevik.dearcar.utils.PictureUtils;
import com.mivevik.dearcar.utils.SerializeUtils;
import com.mivevik.dearcar.utils.Utils;
import com.mivevik.dearcar.widget.FontEditText;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Registered as the drag listener of the order list, although every drag callback is left empty.
 */
public class SettingsFragment extends Fragment implements RecyclerViewDragDropManager.OnItemDragEventListener {

    private static final String TAG = SettingsFragment.class.getName();

    @Bind(R.id.plate_nr)
    EditText mPlateNrEditText;

    @Bind(R.id.email)
    EditText mEmailEditText;

    @Bind(R.id.phone)
    EditText mPhoneEditText;

    @Bind(R.id.first_name)
    EditText mFirstName;

    @Bind(R.id.last_name)
    EditText mLastName;

    @Bind(R.id.nickname)
    EditText mNickname;

    @Bind(R.id.password)
    EditText mPassword;

    @Bind(R.id.get_notification)
    SwitchCompat mGetNotificationSwitch;

    @Bind(R.id.xplate_layout)
    ViewGroup mXPlateLayout;

    @Bind(R.id.profile)
    ImageView mProfileView;

    @Bind(R.id.insurance_1)
    TextView mInsurance1;

    @Bind(R.id.insurance_2)
    TextView mInsurance2;

    @Bind(R.id.technical_check)
    TextView mTechnicalCheck;

    @Bind(R.id.road_tax)
    TextView mRoadTax;

    @Bind(R.id.wrap_new_account)
    View newAccountWrap;

    @Bind(R.id.btn_login)
    View btnLogin;

    @Bind(R.id.btn_register)
    View btnRegister;

    /**
     * Holds the spinner position already in force; the selection listener ignores this position,
     * so only a real change triggers a restart.
     */
    private int mDefaultLangOpt;

    private Gson mGson = new Gson();

    /**
     * Holds the most recently chosen photo; mProfileChange records that it was picked in this
     * session, so the photo is uploaded only then.
     */
    private Bitmap mProfileBitmap;

    private boolean mProfileChange = false;

    private ImageChooser imageChooser;

    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;

    /**
     * Created in onCreate, which runs before onCreateView, so setupOrderList and getCurrentOrder
     * always find it.
     */
    AbstractDataProvider mDataProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The provider starts from the saved field order, so the list shows the last stored
        // ordering.
        this.mDataProvider = new FieldOrderDataProvider(SavePref.getInstance().getFieldOrder());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding must come first, because setupSpinner, setupOrderList and the visibility check
        // below all use bound fields.
        ButterKnife.bind(this, view);
        setupSpinner(view);
        setupOrderList(view);

        // This is SavePref's flag, not Fragment.isAdded: when it is set, the login and register
        // block is hidden.
        if (SavePref.getInstance().isAdded())
            newAccountWrap.setVisibility(View.GONE);
        else
            newAccountWrap.setVisibility(View.VISIBLE);

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The switch starts from the stored preference; a change is only read back when the form
        // is submitted.
        mGetNotificationSwitch.setChecked(SavePref.getInstance().isGetNotificationOn());
        initUI();
    }

    private void initUI() {
        SavePref pref = SavePref.getInstance();
        mEmailEditText.setText(pref.getEmail());
        mPhoneEditText.setText(pref.getPhone());
        mFirstName.setText(pref.getFirstName());
        mLastName.setText(pref.getLastName());
        mPlateNrEditText.setText(pref.getPlateNr());
        mNickname.setText(pref.getNickname());
        mInsurance1.setText(pref.getString(SavePref.KEY_INSURANCE_1));
        mInsurance2.setText(pref.getString(SavePref.KEY_INSURANCE_2));
        mTechnicalCheck.setText(pref.getString(SavePref.KEY_TECHNICAL_CHECK));
        mRoadTax.setText(pref.getString(SavePref.KEY_ROAD_TAX));
        // The extra plates are stored as one JSON string array and rebuilt as one edit field per
        // entry.
        createAllXPlates(pref.getXPlate());
        String img = SavePref.getInstance().getProfile();
        // The photo is stored as Base64 text and decoded back into a bitmap for display.
        if (img != null) {
            Bitmap bitmap = PictureUtils.decodeBase64(img);
            mProfileView.setImageBitmap(bitmap);

        }

        // All four expiry fields share one listener that opens a date picker on the clicked field.
        mInsurance1.setOnClickListener(mDateEditTextClick);
        mInsurance2.setOnClickListener(mDateEditTextClick);
        mTechnicalCheck.setOnClickListener(mDateEditTextClick);
        mRoadTax.setOnClickListener(mDateEditTextClick);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach, so it already exists when the add-photo click or activity and
        // permission results arrive.
        imageChooser = new ImageChooser(this);
    }

    @Override
    public void onDestroyView() {
        // onCreateView always builds the manager; it is released here and cleared so the next view
        // creation builds a new one.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }
        super.onDestroyView();
    }

    @OnClick({R.id.btn_register,R.id.save})
    public void save(View view) {
        register();
    }

    @OnClick(R.id.add_xplate)
    public void addXplateNr(View view) {
        // Example: with two plate fields and the second one empty, focus moves to that field and
        // nothing is added.
        int xplates_nr = mXPlateLayout.getChildCount();

        // don't add a new plate field while the last one is still empty
        if (xplates_nr > 0) {
            // Every child comes from createNewEditText, so the cast holds.
            EditText editText = (EditText) mXPlateLayout.getChildAt(xplates_nr-1);

            if (editText.getText().length() < 1) {
                editText.requestFocus();
                return;
            }
        }

        FontEditText editText = createNewEditText();
        mXPlateLayout.addView(editText);

        // The new field fades in over 400 milliseconds.
        MyAnimationUtils.fadeInView(editText, 400);
    }

    @OnClick(R.id.add_profile)
    public void onAddProfile(View view) {
        imageChooser.openChooser();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any request code is handled here, and success reopens the image chooser.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers an empty grantResults array, which grants nothing.
        boolean granted = grantResults.length > 0;
        // Example: results {GRANTED, DENIED} clear the flag at the second entry, so a toast is
        // shown instead.
        for (int status : grantResults) {
            if (status != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            imageChooser.openChooser();
        }else{
            Toast.makeText(getActivity(),"Permissions required",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chooser decodes the picked image and calls back; the bitmap is kept even when
        // detached, but the preview and change flag are set only when it is non-null and the
        // fragment is still attached.
        imageChooser.handleActivityResult(requestCode, resultCode, data, getActivity().getContentResolver(), new ImageChooser.OnImageHandledListener() {
            @Override
            public void onImageHandled(Bitmap bitmap) {
                mProfileBitmap = bitmap;
                if (mProfileBitmap != null && !isDetached()) {
                    mProfileView.setImageBitmap(mProfileBitmap);
                    mProfileChange = true;
                }
            }
        });
    }

    /**
     * Initialised with the fragment itself, so it already exists when initUI assigns it.
     */
    private View.OnClickListener mDateEditTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openDatePicker((TextView) view);
        }
    };

    /**
     * Inflating with the container but without attaching gives the field its layout parameters and
     * leaves adding it to the caller.
     */
    private FontEditText createNewEditText() {
        return (FontEditText) getActivity().getLayoutInflater()
                .inflate(R.layout.licence_plate_text, mXPlateLayout, false);
    }

    /**
     * Example: ["AB1","CD2"] yields two filled fields. A null stored value makes Gson return null,
     * and bad JSON makes it throw; either way the catch logs the error and no fields are added.
     */
    private void createAllXPlates(String jsonstringarray) {
        try {
            String[] array = mGson.fromJson(jsonstringarray, String[].class);
            for (String plate : array) {
                FontEditText editText = createNewEditText();
                editText.setText(plate);
                mXPlateLayout.addView(editText);
            }
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The checks run in order: the plate is checked only if it is non-empty, then a nickname is
     * required, then a non-empty token; only then is the loading bar shown and the request sent.
     */
    private void register() {
        String plate_nr = this.mPlateNrEditText.getText().toString();

        if (plate_nr.length() > 0) {
            if (!isPlateValid(plate_nr)) {
                DialogUtils.showAlertDialog(getString(R.string.title_invalid_plate), getString(R.string.message_invalid_plate), getContext());
                return;
            }
        }

        String email = mEmailEditText.getText().toString();
        String fname = mFirstName.getText().toString();
        String lname = mLastName.getText().toString();
        String phone = mPhoneEditText.getText().toString();
        String nickname = mNickname.getText().toString();
        String passwd = mPassword.getText().toString();

        final MainActivity act = (MainActivity) getActivity();

        if (nickname.length() == 0) {
            DialogUtils.showAlertDialog(getString(R.string.warning_title), getString(R.string.mandatory_fields), getContext());
            return;
        }

        if (SavePref.getInstance().getToken() == null || SavePref.getInstance().getToken().length() < 1) {
            DialogUtils.showAlertDialog(getString(R.string.warning_title), getString(R.string.settings_null_token), getContext());
            return;
        }

        act.showLoadingBar("");
        RegisterPojo pojo = new RegisterPojo();
        pojo.email = email;
        pojo.fname = fname;
        pojo.password = passwd;
        pojo.lname = lname;
        pojo.phone = phone;
        pojo.plate = plate_nr;
        pojo.unique_id = act.getAndroidId();
        pojo.xplate = XPlateToJsonArray();
        // The server receives the notification choice as 1 or 0.
        pojo.notifications = mGetNotificationSwitch.isChecked() ? 1 : 0;
        pojo.nickname = nickname;
        pojo.date_exp_rca = mInsurance1.getText().toString();
        pojo.date_exp_casco = mInsurance2.getText().toString();
        pojo.date_exp_itp = mTechnicalCheck.getText().toString();
        pojo.date_exp_vigneta = mRoadTax.getText().toString();
        // The field ids are joined with the shared delimiter in the list's current order.
        pojo.show_id_order = SerializeUtils.serializeLongArrayWithDelimiter(getCurrentOrder(), Constants.DELIMITER_ARRAY);

        // The photo is attached only when one was picked during this session.
        if (mProfileBitmap != null && mProfileChange)
            pojo.photo = PictureUtils.encodeToBase64(mProfileBitmap);

        DownloadFileInterface downloadFileInterface = new DownloadFileInterface() {
            @Override
            public void downloadComplete(String response) {
                // Both the generic result and the user model are parsed from the same raw response
                // before the fragment's state is checked.
                ApiManager.logResponse(response);
                BaseModel resp = ApiManager.getInstance().processResponse(response);
                UserModel model = ApiManager.getInstance().parseType(response, UserModel.class);
                // Answered after the screen was recreated or left: the saved user is still kept.
                if (isDetached() || getView() == null) {
                    saveUserData(model);
                    return;
                }
                // There are three outcomes: no parsable response, success with no error, or a
                // server error shown as its message; the loading bar is hidden after each of them.
                if (resp == null) {
                    DialogUtils.showAlertDialog(getString(R.string.dialog_title), getString(R.string.null_response), getActivity());
                }
                else if (resp.error == null) {
                    // The dialog text depends on isAdded, read before saveUserData runs, so it
                    // separates an update of existing data from a first registration.
                    if (SavePref.getInstance().isAdded()) DialogUtils.showAlertDialog(getString(R.string.dialog_title), getString(R.string.message_data_saved), getActivity());
                    else DialogUtils.showAlertDialog(getString(R.string.dialog_title), getString(R.string.message_thanks_for_register), getActivity());
                    saveUserData(model);
                    newAccountWrap.setVisibility(View.GONE);
                    act.enableTabs();
                    act.getUnreadMessagesNr();
                } else  {
                    DialogUtils.showAlertDialog(getString(R.string.dialog_title), resp.getError(), getActivity());
                }
                act.hideLoadingBar();
            }
        };

        // The same payload goes to the settings action for known users and to the register action
        // otherwise.
        String action = SavePref.getInstance().isAdded() ? Consts.ACTION_SETTINGS : Consts.ACTION_REGISTER;
        ApiManager.getInstance().sendRequest(pojo, downloadFileInterface, action);

    }

    /**
     * Both patterns must match somewhere in the text: "AB12" passes, while "1234" and "ABCD" fail.
     */
    private boolean isPlateValid(String plate) {
        return  plate.matches(".*[0-9].*") && plate.matches(".*[a-zA-Z].*");
    }

    /**
     * Returns a plain String array, not JSON text, and skips empty fields: fields holding "A", ""
     * and "B" give {"A","B"}.
     */
    private String[] XPlateToJsonArray() {
        int nr_x = mXPlateLayout.getChildCount();

        ArrayList<String> collectXPlates = new ArrayList<>();

        for (int i = 0; i < nr_x; ++i) {
            EditText editText = (EditText) mXPlateLayout.getChildAt(i);
            String text = editText.getText().toString();
            if (text.length() > 0)
                collectXPlates.add(text);
        }

        return collectXPlates.toArray(new String[collectXPlates.size()]);
    }

    /**
     * A null model is ignored. The preference writes run on a new thread so the callback returns
     * at once. Any photo held in memory is stored as Base64, whether or not it changed.
     */
    private void saveUserData(final UserModel user) {
        if (user == null)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SavePref.getInstance().saveUserData(user);
                if (mProfileBitmap != null)
                    SavePref.getInstance().setProfile(PictureUtils.encodeToBase64(mProfileBitmap));
            }
        }).start();

    }

    /**
     * The stored language comes first, and the device locale is used when none is stored. If
     * neither matches, mDefaultLangOpt stays 0.
     */
    private void setupSpinner(View view) {
        Spinner langs = (Spinner) view.findViewById(R.id.spinner_language);
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), R.array.langs);
        langs.setAdapter(adapter);

        if (SavePref.getInstance().getLanguage() != null) {
            mDefaultLangOpt = Languages.getByVal(SavePref.getInstance().getLanguage()).getPos();
            langs.setSelection(mDefaultLangOpt);
        }
        else
        {
            Languages lang = Languages.getByVal(Locale.getDefault().getLanguage());
            if (lang != null) {
                mDefaultLangOpt = lang.getPos();
                langs.setSelection(mDefaultLangOpt);
            }
        }

        langs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports its starting selection too; because that position equals
                // mDefaultLangOpt, it is ignored and no restart loop follows.
                if (position != mDefaultLangOpt) {
                    Languages lang = Languages.getAtPos(position);
                    String val = lang.getValue();
                    SavePref.getInstance().setLanguage(val);
                    // Setting -100, which no spinner position can equal, makes any later selection
                    // count as a change until the activity restarts.
                    mDefaultLangOpt = -100;
                    Utils.restartActivity(getActivity());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The order adapter is wrapped by the drag manager so items can be dragged. The manager is
     * attached last, after the layout manager, adapter and animator are set.
     */
    private void setupOrderList(View view) {
        final RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.list_order);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.order_item_shadow));
        mRecyclerViewDragDropManager.setOnItemDragEventListener(this);
        final OrderListAdapter orderListAdapter = new OrderListAdapter(mDataProvider);

        RecyclerView.Adapter wrapperAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(orderListAdapter);

        final GeneralItemAnimator animator = new DraggableItemAnimator();
        // Change animations are turned off on the drag animator.
        animator.setSupportsChangeAnimations(false);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(wrapperAdapter);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);

    }

    /**
     * Reads the field ids from the provider as it is when saving. Example: items with ids 3, 1 and
     * 2 in that order give {3, 1, 2}.
     */
    private long[] getCurrentOrder() {

        int count = mDataProvider.getCount();
        long[] arr = new long[count];
        for (int i=0; i< count; i++) {
            arr[i] = mDataProvider.getItem(i).getField().getId();
        }

        return arr;
    }

    /**
     * Drag events are received but trigger nothing here.
     */
    @Override
    public void onItemDragStarted(int position) {

    }

    @Override
    public void onItemDragPositionChanged(int fromPosition, int toPosition) {

    }

    @Override
    public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {

    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {

    }

    /**
     * The picker opens with the field's current text, and the chosen date is written back into
     * that same field as a string, which register later sends unchanged.
     */
    private void openDatePicker(final TextView textView) {
        final DatePickerFragment newFragment = DatePickerFragment.newInstance(textView.getText().toString());
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        newFragment.setListener(new DatePickerFragment.DatePickerListener() {
            @Override
            public void onDatePicked(String date) {
                textView.setText(date);
            }
        });
    }
}

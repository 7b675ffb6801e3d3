package com.mivevik.dearcar.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mivevik.dearcar.MainActivity;
import com.mivevik.dearcar.R;
import com.mivevik.dearcar.engine.CurrentLocationProvider;
import com.mivevik.dearcar.interfaces.GetLocationListener;
import com.mivevik.dearcar.interfaces.OnFragmentInteractionListener;

/**
 * Lets the user pan the map and returns the map centre as the chosen location through
 * OnFragmentInteractionListener, or null on cancel.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener {
    private static final String TAG = MapFragment.class.getName();


    private OnFragmentInteractionListener mListener;
    private GoogleMap mMap;
    /**
     * Set once the camera has centred on the user; later location updates then no longer move it,
     * so the user's own panning is kept.
     */
    private boolean mIsCameraMoved = false;

    public MapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MapFragment.
     */
    public static MapFragment newInstance(String param1, String param2) {
        MapFragment fragment = new MapFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.bind(this,v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // R.id.map must be a SupportMapFragment in fragment_map. The map arrives asynchronously in
        // onMapReady, and mMap stays null until then.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onResume() {
        // The host must be MainActivity, or this cast fails.
        super.onResume();
        ((MainActivity)getActivity()).hideLoadingBar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching anywhere else fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @OnClick(R.id.use_location)
    public void onUseLocationClick(View v){
        // Sends the centre of the visible map, not the device position, then closes this screen.
        mListener.onLocationSet(getMiddleLocation());
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.cancel)
    public void onCancel(View v){
        // null tells the listener that no location was chosen.
        mListener.onLocationSet(null);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MainActivity activity = (MainActivity)getActivity();
        mMap = googleMap;

        //location provider not null
        CurrentLocationProvider locationProvider = activity.getLocationProvider();
        if (locationProvider != null){
            mMap.setLocationSource(locationProvider);
        }

        // Without the permission the my-location layer stays off, and only the one-off lookup
        // below can centre the map.
        if (CurrentLocationProvider.checkPermission(getActivity())){
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationChangeListener(this);
        }else{
            CurrentLocationProvider.requestPermission(getActivity(), CurrentLocationProvider.REQUEST_LOCATION);
        }

        ((MainActivity)getActivity()).getMyLocation(new GetLocationListener() {
            @Override
            public void onLocationReceived(Location location) {
                moveToMyLocation(location);
            }
        });
    }

    public void moveToMyLocation(Location location){
        // Does nothing before the map is ready or when there is no fix.
        if (location != null && mMap != null){
            // Set before animating so that later onMyLocationChange calls stop recentring.
            mIsCameraMoved = true;

                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)      // Sets the center of the map to location user
                        .zoom(16)                   // Sets the zoom
                        .bearing(0)                // Sets the orientation of the camera to north
                        .tilt(0)                   // Sets the tilt of the camera to 0 degrees
                        .build();                   // Creates a CameraPosition from the builder
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }

    }

    /**
     * Null until onMapReady has given the map, so a choice made before then counts as none.
     */
    public LatLng getMiddleLocation(){
        return mMap != null ? mMap.getCameraPosition().target : null;
    }

    ///making this class the OnMyLocationChangeListener and
    // you can move the camera of the map to show current
    // position of the user on the map.
    @Override
    public void onMyLocationChange(Location location) {
        // Only the first fix recentres the camera.
        if (!mIsCameraMoved){
            moveToMyLocation(location);
        }
    }
}

/*
 * Actions a fragment hands to its host: reporting messages read, composing a new message to a
 * field/value, showing a fullscreen image, opening or setting map locations, opening a message at
 * a list position, and refreshing contacts.
 */
package com.mivevik.dearcar.interfaces;

import com.google.android.gms.maps.model.LatLng;
import com.mivevik.dearcar.model.MessageModel;

public interface OnFragmentInteractionListener {
    void onMessagesRead(MessageModel[] result);
    void newMessage(String to_field, String to_value);
    void showFullscreenImg(String url, String nick_name);
    void openMap();
    void showLocation(LatLng latLng);
    void onLocationSet(LatLng latLng);
    void openMessage(MessageModel messageModel, int position);
    void refreshContacts();

}

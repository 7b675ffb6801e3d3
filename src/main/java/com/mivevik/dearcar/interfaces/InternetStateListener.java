/*
 * Callback pair notified when internet connectivity is gained or lost.
 */
package com.mivevik.dearcar.interfaces;

public interface InternetStateListener {
    void onConnected();
    void onDisconnected();
}

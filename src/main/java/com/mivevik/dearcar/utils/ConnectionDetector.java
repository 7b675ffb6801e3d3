/*
 * Checks network connectivity in three ways: one-off checks that scan every network for a
 * CONNECTED state, a Timer that polls until a connection appears, and a broadcast receiver that
 * reports each connectivity change. It also shows the shared no-connection dialogs through
 * DialogUtils, one of which opens the system Wi-Fi settings.
 */
package com.mivevik.dearcar.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.mivevik.dearcar.interfaces.InternetStateListener;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class ConnectionDetector {

    /**
     * Request code sent with the Wi-Fi settings launch, for matching in the activity's
     * onActivityResult.
     */
    public static final int REQUEST_WIFI = 533;

    private Context _context;

    public ConnectionDetector(Context context) {
        this._context = context;
    }

    /**
     * Returns true as soon as any network reports CONNECTED, whatever its type; a missing
     * ConnectivityManager or network list counts as offline.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager)
                _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    /**
     * Same scan as isConnectingToInternet, but static, with the context passed as an argument.
     */
    public static boolean isConnectionToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    /**
     * Looks only at the Wi-Fi network; other connected networks are ignored.
     */
    public static boolean isWifiAvailable(Context _context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
            return true;
        return false;
    }

    /**
     * delay is both the first wait and the polling period in milliseconds, so it must be positive
     * or Timer throws IllegalArgumentException; e.g. 2000 checks at 2 s, 4 s, 6 s and so on until
     * online.
     */
    public static Timer startCheckInternetTimer(final Context _context, int delay,
                                                final CheckConnectionListener listener) {
        final Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (isConnectionToInternet(_context)) {
                    Log.d("ConnectionDetector", "startCheckInternetTimer running");
                    // Cancelling before the callback stops further polls, so onConnect fires once,
                    // on the Timer's background thread rather than the UI thread.
                    timer.cancel();
                    listener.onConnect();
                }
            }
        }, delay, delay);
        return timer;
    }

    public interface CheckConnectionListener {
        void onConnect();
    }

    public static void showNoInternetDialog(Context context) {
        DialogUtils.showAlertDialog("No Internet Connection",
                "Please check your internet connection or try again later.", context);
    }

    /**
     * The OK handler starts Wi-Fi settings for a result and dismisses the dialog itself, because
     * this DialogUtils variant does not dismiss when a listener is given.
     */
    public static void showEnableWifi(final Activity activity) {
        DialogUtils.showConfirmDialog("No Internet Connection",
                "Please check your internet connection or try again later.", activity
        , "Ok", new DialogUtils.MyDialogInterface() {
                    @Override public void onOk(Dialog dialog) {
                        activity.startActivityForResult(
                                new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_WIFI);
                        dialog.dismiss();
                    }

                    @Override public void onCancel(Dialog dialog) {}

                    @Override public void onDismiss(Dialog dialog) {}
                });
    }

    /**
     * Registers on the given activity and returns the receiver, which the caller must later pass
     * to unregisterReceiver.
     */
    public static BroadcastReceiver startInternetStateBroadcast(Activity _context,
                                                                final InternetStateListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo networkInfo = intent.getExtras().getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State state = networkInfo.getState();
                Log.d("TEST Internet", networkInfo.toString() + " " + state.toString());
                // Any state other than CONNECTED, such as CONNECTING, is reported as a disconnect.
                if (state == NetworkInfo.State.CONNECTED)
                    listener.onConnected();
                else listener.onDisconnected();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        _context.registerReceiver(receiver, filter);

        return receiver;
    }

}

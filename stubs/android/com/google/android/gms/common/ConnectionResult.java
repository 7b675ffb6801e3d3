// Stand-in for Google Play services (Play services is an on-device host program, absent here).
package com.google.android.gms.common;

/**
 * Outcome handed to GoogleApiClient.OnConnectionFailedListener. The stand-in client always
 * connects, so it is never built by the stand-ins themselves.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return false;
    }
}

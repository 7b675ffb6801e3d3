// Stand-in for Google Play services (Play services is an on-device host program, absent here).
package com.google.android.gms.common.api;

/**
 * Names a Play services API for GoogleApiClient.Builder.addApi; carries nothing else.
 */
public final class Api {
}

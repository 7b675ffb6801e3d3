/*
 * Callback given to ApiManager.sendRequest; downloadComplete receives the raw response string.
 */
package com.mivevik.dearcar.interfaces;

public interface DownloadFileInterface {
    void downloadComplete(String response);
}

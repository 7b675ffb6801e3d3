/*
 * Fetches a profile preview photo from the server and reports it back for one list item.
 * loadPreviewImage stores the listener and sends the request through the shared ApiManager. The
 * download callback parses the response and passes the photo result string to the listener,
 * together with the item position the request was started for.
 */
package com.mivevik.dearcar.engine;

import com.google.gson.JsonObject;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.apis.Consts;
import com.mivevik.dearcar.interfaces.DownloadFileInterface;
import com.mivevik.dearcar.model.PhotoModel;

public class ProfilePicController {

    /**
     * Only one listener is kept, so a later call replaces it and responses still pending also
     * report to the newest listener, each with its own position.
     */
    private LoadImageListener mLoadImgListener;

    // load image from web
    public void loadPreviewImage(LoadImageListener loadImageListener, String registerId, final int itemPos) {

        mLoadImgListener = loadImageListener;
        requestPreviewImage(registerId, itemPos);

    }

    private void requestPreviewImage(final String registerId, final int itemPos) {

        DownloadFileInterface downloadCallback = new DownloadFileInterface() {
            @Override
            public void downloadComplete(String data) {
                ApiManager.logResponse(data);
                PhotoModel photoModel = ApiManager.getInstance().parsePhoto(data);

                mLoadImgListener.onFinish(itemPos, photoModel.result);

            }
        };

        // Empty request body; the register id goes as the last argument.
        JsonObject jsonObject = new JsonObject();
        ApiManager.getInstance().sendRequest(jsonObject, downloadCallback, Consts.ACTION_GET_PROFILE_PREVIEW_PHOTO, registerId);

    }

    public interface LoadImageListener {
        void onFinish(int position, String resultImg);
    }
}

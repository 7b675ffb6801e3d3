/*
 * Action names placed in BasePojo.method to tell the server which operation a request performs;
 * every request goes to the same endpoint. ApiManager here uses the login, checkaccount,
 * recover_password and reset_password actions. sendRequest also clears the response cache whenever
 * the action is "message". The cache key hashes the whole body, so each action is cached
 * separately.
 */
package com.mivevik.dearcar.apis;

public class Consts {

    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_NEW_MSG = "message";
    public static final String ACTION_MESSAGES = "messages";
    public static final String ACTION_GET_PHOTO = "photo";
    public static final String ACTION_GET_PROFILE_PREVIEW_PHOTO = "prphoto";
    public static final String ACTION_SEARCH = "search";
    public static final String ACTION_SETTINGS = "settings";
    public static final String ACTION_REFRESH_TOKEN = "rtoken";
    public static final String ACTION_GET_INBOX_NR = "unreads";
    public static final String ACTION_DELETE_MESSAGES = "dmessages";
    public static final String ACTION_IO_MESSAGES = "iomessages";
    public static final String ACTION_CHECK_ACCOUNT = "checkaccount";
    public static final String ACTION_READ = "read";
    public static final String ACTION_SEARCH_MESSAGE = "hsearch";
    public static final String ACTION_REPORT = "report_user";
    public static final String ACTION_BLOCK = "block_user";
    public static final String ACTION_RESET_PASSWORD = "reset_password";
    public static final String ACTION_RECOVER_PASSWORD = "recover_password";
}

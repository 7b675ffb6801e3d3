/*
 * Checks how ApiManager reads replies. ErrorModel builds one error text from its fields,
 * processResponse and parseType handle unreadable or partial JSON, and a live request passes some
 * text to its Callback. The request tests share a one-slot outcome that record() clears and
 * await() polls, so each result is read only after that call's own callback has run.
 */
package com.mivevik.dearcar;

import com.google.gson.Gson;
import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.model.ErrorModel;
import com.mivevik.dearcar.model.UserModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class ApiRulesTest extends AppTestBase {

    private final ApiManager api = ApiManager.getInstance();

    @Test
    public void errorModelJoinsPlainFieldAndPhotoErrors() {
        Gson gson = new Gson();
        assertEquals("", new ErrorModel().getError());
        // The plain error comes first with no separator, then each field message on its own line:
        // "bad" + "a\n" + "b\n" + "c\n".
        assertEquals("bada\nb\nc\n", gson.fromJson("{\"error\":\"bad\",\"email\":[\"a\",\"b\"],\"to_value\":[\"c\"]}", ErrorModel.class).getError());
        // An empty photo list still yields the fixed picture message.
        assertEquals("Fail to sent picture", gson.fromJson("{\"photo\":[]}", ErrorModel.class).getError());
    }

    @Test
    public void processResponseReadsErrorKinds() {
        assertNull(api.processResponse("not json"));
        assertEquals("bad", api.processResponse("{\"error\":\"bad\"}").getError());
        // An error object is flattened to its field messages, each ending in a newline.
        assertEquals("taken\n", api.processResponse("{\"error\":{\"plate\":[\"taken\"]}}").getError());
        // An error that is neither a string nor an object leaves the error text null, as does a
        // reply with no error key.
        assertNull(api.processResponse("{\"error\":5}").getError());
        assertNull(api.processResponse("{\"result\":{}}").getError());
    }

    @Test
    public void parseTypeAndResultField() throws Exception {
        assertNull(api.parseType("nope", UserModel.class));
        assertEquals("ana", api.parseType("{\"result\":{\"nickname\":\"ana\"}}", UserModel.class).nickname);
        assertEquals("[1,2]", ApiManager.getResultField(new JSONObject("{\"result\":[1,2]}")));
        assertEquals("{\"a\":1}", ApiManager.getResultField(new JSONObject("{\"result\":{\"a\":1}}")));
        try {
            ApiManager.getResultField(new JSONObject("{\"result\":3}"));
            fail("bare number accepted");
        } catch (JSONException expected) {
            // neither array nor object
        }
    }

    /**
     * A one-element array, so the anonymous callbacks can write into it; null means no answer yet.
     */
    private final String[] outcome = new String[1];

    /**
     * Clears the slot before handing out the callback, so await() cannot return the previous
     * step's outcome.
     */
    private ApiManager.Callback<UserModel> record() {
        outcome[0] = null;
        return new ApiManager.Callback<UserModel>() {
            @Override
            public void onSuccess(UserModel result) {
                outcome[0] = "success " + result.nickname;
            }

            @Override
            public void onFailure(String error) {
                outcome[0] = "failure " + error;
            }
        };
    }

    private String await() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        return outcome[0];
    }

    @Test
    public void callbackGetsServerErrorText() throws Exception {
        signUp("ana", "A11ANA");
        api.auth("ana@mail.test", "wrong", record());
        // The server's text for a bad password reaches onFailure unchanged, trailing newline
        // included.
        assertEquals("failure Wrong e-mail or password\n", await());
        api.auth("ana@mail.test", "secret", record());
        assertEquals("success ana", await());
    }

    @Test
    public void callbackFailsWithoutTextOnUnreadableReply() throws Exception {
        final String[] body = new String[1];
        // Port 0 lets the system pick a free port. The handler replies with whatever body[0] holds
        // when the request arrives.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] bytes = body[0].getBytes("UTF-8");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            }
        });
        other.start();
        // Points the dearcar.api property, which AppTestBase set for the test server, at this
        // server instead.
        System.setProperty("dearcar.api", "http://127.0.0.1:" + other.getAddress().getPort() + "/");
        try {
            for (String reply : new String[]{"oops", "{\"result\":7}"}) {
                body[0] = reply;
                api.checkAccount(record());
                // Both a non-JSON body and a result that is a bare number end in onFailure(null),
                // which the concatenation prints as "null".
                assertEquals(reply, "failure null", await());
            }
        } finally {
            other.stop(0);
        }
    }
}

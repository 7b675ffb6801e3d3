/*
 * Stand-in for the DearCar backend: the app's own API server cannot be reached from here, so this
 * small in-memory server answers the app's calls instead. It is written from what the app's
 * callers send and parse (apis/ApiManager, model/*Pojo, model/*Model), keeps users, tokens,
 * messages, read flags, deletions, blocks, reports, reset codes and photos in memory, and computes
 * every reply from that state. Start it in-process with DearCarServer.start(port) or on its own
 * with main (argument: port).
 */
package com.mivevik.dearcar.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mivevik.dearcar.model.MessageModel;
import com.mivevik.dearcar.model.MessagePojo;
import com.mivevik.dearcar.model.RegisterPojo;
import com.mivevik.dearcar.model.UserModel;
import com.mivevik.dearcar.utils.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * POST /api/v2/action takes a BasePojo envelope {method, params, register_id} and answers
 * {"result": ...} or {"error": "text" | {"field": ["text"]}}. GET /photos/N.jpg serves stored photos.
 */
public class DearCarServer {

    private static final String API_PATH = "/api/v2/";
    private static final String PHOTO_PATH = "/photos/";

    /** A stored user: the record that goes out as UserModel, plus what never goes out. */
    private static class User {
        final UserModel m = new UserModel();
        String password = "";
        String[] xplate = new String[0];
        /** Blocked party key -> id of the last message sent before the block. */
        final Map<String, Integer> blocks = new HashMap<>();
    }

    /** A stored message. "to" is the recipient found when it was sent, null for a plate nobody held. */
    private static class Msg {
        int id;
        User from;
        User to;
        String toField;
        String toValue;
        String text;
        String location;
        String photoUrl;
        String createdAt;
        int read;
        final Set<User> deletedFor = new HashSet<>();
    }

    /** Thrown by the methods; its value becomes the reply's "error". */
    private static class ApiError extends Exception {
        final JsonElement error;

        ApiError(JsonElement error) {
            super(null, null, false, false);
            this.error = error;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String base;
    private final List<User> users = new ArrayList<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<byte[]> photos = new ArrayList<>();
    private final List<String[]> reports = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();

    private DearCarServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(API_PATH, this::handleApi);
        http.createContext(PHOTO_PATH, this::handlePhoto);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static DearCarServer start(int port) {
        try {
            return new DearCarServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL the app takes as its API address (system property dearcar.api). */
    public String apiUrl() {
        return base + API_PATH;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code recover_password issued for this e-mail, or null. */
    public synchronized String lastCode(String email) {
        return codes.get(email.toLowerCase(Locale.ROOT));
    }

    public static void main(String[] args) {
        DearCarServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("DearCar stand-in server: " + server.apiUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handleApi(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        String method = null;
        try {
            if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().equals(API_PATH + "action")) {
                throw error("Unknown action");
            }
            JsonObject envelope = gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            method = str(envelope, "method");
            // The client signs the full URL it called; rebuild it from the Host header and the path.
            String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
            String token = token(ex.getRequestHeaders().getFirst("Authorization"), url);
            synchronized (this) {
                reply.add("result", call(method, envelope.get("params"), str(envelope, "register_id"), byToken(token)));
            }
        } catch (ApiError e) {
            reply.add("error", e.error);
        } catch (RuntimeException e) {
            reply.addProperty("error", "Bad request");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Only a profile picture answer may be kept by the app's POST cache.
        ex.getResponseHeaders().set("Cache-Control", "prphoto".equals(method) && reply.has("result") ? "max-age=60" : "no-store");
        send(ex, 200, body);
    }

    private void handlePhoto(HttpExchange ex) throws IOException {
        byte[] data = null;
        String name = ex.getRequestURI().getPath().substring(PHOTO_PATH.length());
        synchronized (this) {
            try {
                data = photos.get(Integer.parseInt(name.substring(0, name.length() - ".jpg".length())) - 1);
            } catch (RuntimeException e) {
                // not one of ours: 404 below
            }
        }
        if (data == null || !name.endsWith(".jpg")) {
            send(ex, 404, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", data.length > 0 && data[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        send(ex, 200, data);
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Authorization is URL-safe Base64 of "hmacMd5(url):token". Returns the token (maybe empty);
     * a missing or wrong signature is refused.
     */
    private static String token(String authorization, String url) throws ApiError {
        String decoded;
        try {
            decoded = new String(Base64.getUrlDecoder().decode(authorization.trim()), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            throw error("Bad signature");
        }
        int colon = decoded.indexOf(':');
        if (colon < 0 || !decoded.substring(0, colon).equals(Utils.hmacMd5(url))) {
            throw error("Bad signature");
        }
        return decoded.substring(colon + 1);
    }

    // ---------------------------------------------------------------- methods

    private JsonElement call(String method, JsonElement params, String registerId, User me) throws ApiError {
        JsonObject p = params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject();
        switch (method) {
            case "register":
                return register(gson.fromJson(params, RegisterPojo.class), registerId);
            case "login":
                return login(str(p, "email"), str(p, "password"), registerId);
            case "recover_password":
                return recoverPassword(str(p, "email"));
            case "reset_password":
                return resetPassword(str(p, "email"), str(p, "code"), str(p, "password"), registerId);
            case "prphoto":
                return profilePhoto(registerId);
            default:
                break;
        }
        if (me == null) {
            throw error("Not signed in");
        }
        switch (method) {
            case "settings":
                update(me, gson.fromJson(params, RegisterPojo.class));
                return user(me);
            case "checkaccount":
                return user(me);
            case "rtoken":
                device(me, str(p, "new_register_id"));
                return new JsonObject();
            case "message":
                return message(me, gson.fromJson(params, MessagePojo.class));
            case "iomessages":
                return conversations(me, num(p, "offset"), num(p, "limit"));
            case "messages":
                return list(conversation(me, str(p, "other_field"), str(p, "other_value")), num(p, "offset"), num(p, "limit"));
            case "read":
                for (JsonElement e : params.getAsJsonArray()) {
                    Msg m = byId(num(e.getAsJsonObject(), "id_message"));
                    if (m != null && to(m) == me) m.read = 1;
                }
                return new JsonObject();
            case "unreads":
                int unread = 0;
                for (Msg m : mine(me)) {
                    if (to(m) == me && m.read == 0) unread++;
                }
                return new JsonPrimitive(unread);
            case "dmessages":
                for (Msg m : conversation(me, str(p, "other_field"), str(p, "other_value"))) {
                    m.deletedFor.add(me);
                }
                return new JsonObject();
            case "hsearch":
                return search(me, str(p, "text"), num(p, "offset"), num(p, "limit"));
            case "search":
                return names(str(p, "text"), num(p, "limit"));
            case "photo":
                Msg m = byId(num(p, "id_message"));
                if (m == null || !visible(m, me) || m.photoUrl == null) throw error("No photo");
                return new JsonPrimitive(m.photoUrl);
            case "report_user":
                reports.add(new String[]{me.m.nickname, str(p, "field"), str(p, "value")});
                return new JsonObject();
            case "block_user":
                me.blocks.put(party(str(p, "field"), str(p, "value")), messages.size());
                return new JsonObject();
            default:
                throw error("Unknown method " + method);
        }
    }

    private JsonElement register(RegisterPojo p, String registerId) throws ApiError {
        User u = new User();
        u.m.idclients = users.size() + 1;
        u.m.accesstoken = UUID.randomUUID().toString().replace("-", "");
        update(u, p);
        users.add(u);
        device(u, registerId);
        return user(u);
    }

    /** Register and settings: e-mail, plates and nickname must not be another user's. */
    private void update(User u, RegisterPojo p) throws ApiError {
        for (User o : users) {
            if (o == u) continue;
            if (same(p.email, o.m.email)) throw error("email", "The e-mail " + p.email + " is already registered");
            if (holds(o, "plate", p.plate)) throw error("plate", "The plate " + p.plate + " is already registered");
            for (String x : p.xplate != null ? p.xplate : new String[0]) {
                if (holds(o, "plate", x)) throw error("plate", "The plate " + x + " is already registered");
            }
            if (same(p.nickname, o.m.nickname)) throw error("The nickname " + p.nickname + " is already taken");
        }
        String photo = p.photo != null && !p.photo.isEmpty() ? store(p.photo) : null;
        u.m.email = p.email;
        u.m.nickname = p.nickname;
        u.m.display_name = p.nickname;
        u.m.plate = p.plate;
        u.xplate = p.xplate != null ? p.xplate : new String[0];
        u.m.xplate = gson.toJson(u.xplate);
        u.m.phone = p.phone;
        u.m.fname = p.fname;
        u.m.lname = p.lname;
        u.m.unique_id = p.unique_id;
        u.m.notifications = p.notifications;
        u.m.date_exp_rca = p.date_exp_rca;
        u.m.date_exp_vigneta = p.date_exp_vigneta;
        u.m.date_exp_casco = p.date_exp_casco;
        u.m.date_exp_itp = p.date_exp_itp;
        u.m.show_id_order = p.show_id_order;
        if (p.password != null && !p.password.isEmpty()) u.password = p.password;
        if (photo != null) u.m.pphoto = photo;
    }

    private JsonElement login(String email, String password, String registerId) throws ApiError {
        User u = find("email", email);
        if (u == null || !u.password.equals(password)) throw error("password", "Wrong e-mail or password");
        device(u, registerId);
        return user(u);
    }

    private JsonElement recoverPassword(String email) throws ApiError {
        User u = find("email", email);
        if (u == null) throw error("email", "No account has the e-mail " + email);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(email.toLowerCase(Locale.ROOT), code);
        // Stands in for the e-mail the user would get.
        System.out.println("recover_password code for " + email + ": " + code);
        return new JsonObject();
    }

    private JsonElement resetPassword(String email, String code, String password, String registerId) throws ApiError {
        User u = find("email", email);
        if (u == null || code.isEmpty() || !code.equals(codes.get(email.toLowerCase(Locale.ROOT)))) {
            throw error("Wrong or expired code");
        }
        codes.remove(email.toLowerCase(Locale.ROOT));
        u.password = password;
        device(u, registerId);
        return user(u);
    }

    private JsonElement profilePhoto(String registerId) throws ApiError {
        for (User u : users) {
            if (same(registerId, u.m.register_id) && u.m.pphoto != null) return new JsonPrimitive(u.m.pphoto);
        }
        throw error("No profile picture");
    }

    private JsonElement message(User me, MessagePojo p) throws ApiError {
        String value = p.to_value != null ? p.to_value.trim() : "";
        if (value.isEmpty()) throw error("to_value", "Enter who the message is for");
        User to = find(p.to_field, value);
        // A plate nobody holds yet is kept for whoever registers it.
        if (to == null && !"plate".equals(p.to_field)) throw error("to_value", "Nobody has the " + p.to_field + " " + value);
        Msg m = new Msg();
        m.photoUrl = p.photo != null && !p.photo.isEmpty() ? store(p.photo) : null;
        m.id = messages.size() + 1;
        m.from = me;
        m.to = to;
        m.toField = p.to_field;
        m.toValue = value;
        m.text = p.message;
        m.location = p.location;
        m.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        messages.add(m);
        return gson.toJsonTree(model(m));
    }

    /** Newest message per other party, newest first. */
    private JsonElement conversations(User me, int offset, int limit) {
        List<Msg> out = new ArrayList<>();
        Set<String> parties = new HashSet<>();
        for (Msg m : mine(me)) {
            if (parties.add(party(m, me))) out.add(m);
        }
        return list(out, offset, limit);
    }

    /** My messages with the party named by field and value, newest first. */
    private List<Msg> conversation(User me, String field, String value) {
        String key = party(field, value);
        List<Msg> out = new ArrayList<>();
        for (Msg m : mine(me)) {
            if (party(m, me).equals(key)) out.add(m);
        }
        return out;
    }

    /** My messages whose text or other party contains the text, newest first. */
    private JsonElement search(User me, String text, int offset, int limit) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : mine(me)) {
            MessageModel o = model(m);
            String other = m.from == me ? o.to_value + "\n" + Objects.toString(o.to_display_name, "") : o.from_value;
            if (contains(o.message, text) || contains(other, text)) out.add(m);
        }
        return list(out, offset, limit);
    }

    /** Plates and nicknames of users that contain the text. */
    private JsonElement names(String text, int limit) {
        Set<String> out = new LinkedHashSet<>();
        for (User u : users) {
            List<String> names = new ArrayList<>();
            names.add(u.m.plate);
            for (String x : u.xplate) names.add(x);
            names.add(u.m.nickname);
            for (String n : names) {
                if (n != null && !n.isEmpty() && contains(n, text) && (limit <= 0 || out.size() < limit)) out.add(n);
            }
        }
        return gson.toJsonTree(out);
    }

    // ---------------------------------------------------------------- state helpers

    private static boolean same(String a, String b) {
        return a != null && !a.isEmpty() && a.equalsIgnoreCase(b);
    }

    private static boolean contains(String s, String text) {
        return s != null && s.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /** Whether the user is the one named by an identity: plate (or extra plate), nickname, email or phone. */
    private static boolean holds(User u, String field, String value) {
        switch (field == null ? "" : field) {
            case "plate":
                if (same(value, u.m.plate)) return true;
                for (String x : u.xplate) {
                    if (same(value, x)) return true;
                }
                return false;
            case "nickname":
                return same(value, u.m.nickname);
            case "email":
                return same(value, u.m.email);
            case "phone":
                return same(value, u.m.phone);
            default:
                return false;
        }
    }

    private User find(String field, String value) {
        for (User u : users) {
            if (holds(u, field, value)) return u;
        }
        return null;
    }

    private User byToken(String token) {
        for (User u : users) {
            if (same(token, u.m.accesstoken)) return u;
        }
        return null;
    }

    private Msg byId(int id) {
        return id >= 1 && id <= messages.size() ? messages.get(id - 1) : null;
    }

    /** The device token moves to this user; no other user keeps it. */
    private void device(User u, String registerId) {
        if (registerId.isEmpty()) return;
        for (User o : users) {
            if (registerId.equals(o.m.register_id)) o.m.register_id = null;
        }
        u.m.register_id = registerId;
    }

    /** The recipient: found at sending time, or else whoever holds the identity now. */
    private User to(Msg m) {
        return m.to != null ? m.to : find(m.toField, m.toValue);
    }

    /** A party is a user when the identity names one, else the identity itself. */
    private String party(String field, String value) {
        User u = find(field, value);
        return u != null ? "u" + u.m.idclients : field + ":" + String.valueOf(value).toLowerCase(Locale.ROOT);
    }

    private String party(Msg m, User me) {
        User other = m.from == me ? to(m) : m.from;
        return other != null ? "u" + other.m.idclients : party(m.toField, m.toValue);
    }

    private boolean visible(Msg m, User me) {
        if (m.from != me && to(m) != me || m.deletedFor.contains(me)) return false;
        Integer blockedAfter = me.blocks.get("u" + m.from.m.idclients);
        return m.from == me || blockedAfter == null || m.id <= blockedAfter;
    }

    /** My messages, newest first. */
    private List<Msg> mine(User me) {
        List<Msg> out = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (visible(messages.get(i), me)) out.add(messages.get(i));
        }
        return out;
    }

    private MessageModel model(Msg m) {
        MessageModel o = new MessageModel();
        User to = to(m);
        o.id = m.id;
        o.from_field = "nickname";
        o.from_value = m.from.m.nickname;
        o.from_display_name = m.from.m.display_name;
        o.from_register_id = m.from.m.register_id;
        o.profile_image_url = m.from.m.pphoto;
        o.to_field = m.toField;
        o.to_value = m.toValue;
        if (to != null) {
            o.to_display_name = to.m.display_name;
            o.to_register_id = to.m.register_id;
        }
        o.message = m.text;
        o.location = m.location;
        o.photo_url = m.photoUrl;
        o.read = m.read;
        o.created_at = m.createdAt;
        return o;
    }

    /** One page (0-based offset; limit 0 means all) of messages as MessageModel records. */
    private JsonElement list(List<Msg> all, int offset, int limit) {
        List<MessageModel> out = new ArrayList<>();
        for (int i = Math.max(offset, 0); i < all.size() && (limit <= 0 || out.size() < limit); i++) {
            out.add(model(all.get(i)));
        }
        return gson.toJsonTree(out);
    }

    private JsonElement user(User u) {
        return gson.toJsonTree(u.m);
    }

    /** Keeps the Base64 picture and gives the URL it is served at. */
    private String store(String base64) throws ApiError {
        try {
            photos.add(Base64.getMimeDecoder().decode(base64.replace('-', '+').replace('_', '/')));
        } catch (IllegalArgumentException e) {
            throw error("photo", "The picture could not be read");
        }
        return base + PHOTO_PATH + photos.size() + ".jpg";
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() ? e.getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() ? e.getAsInt() : 0;
    }

    private static ApiError error(String text) {
        return new ApiError(new JsonPrimitive(text));
    }

    private static ApiError error(String field, String text) {
        JsonArray texts = new JsonArray();
        texts.add(text);
        JsonObject o = new JsonObject();
        o.add(field, texts);
        return new ApiError(o);
    }
}

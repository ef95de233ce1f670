/*
 * A stand-in for the app's backend server, for tests and local runs. It listens on loopback
 * (127.0.0.1) only and keeps all its state in memory: the verify codes it issued, the users it
 * created and their tokens. Every answer is computed from earlier requests.
 *
 * Protocol, as sent by com.briroza.core.net.RequestParams: POST /request with form fields path,
 * uid, reqid, mCode, source, params (JSON text or "null") and, except for the login paths, sig =
 * md5(path + uid + source + reqid + mCode + token + params) in lowercase hex.
 * Replies: {"status":200,"errorCode":0,"data":...} or {"status":500,"errorCode":<code>,"data":null}.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** Login expired: unknown uid, no token, or a signature that does not match. */
    public static final int ERR_LOGIN_EXPIRED = 10000;
    /** Phone number empty or not 11 digits. */
    public static final int ERR_BAD_PHONE = 10001;
    /** Verify code does not match the last one issued for the phone. */
    public static final int ERR_BAD_CODE = 10002;
    /** Path not handled by this server. */
    public static final int ERR_UNKNOWN_PATH = 10004;

    private static final int STATUS_OK = 200;
    private static final int STATUS_ERROR = 500;

    private static class User {
        long uid;
        String phone;
        String nickName;
        String token;
    }

    /** Thrown by a handler to answer a business error. */
    private static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code) {
            super("errorCode " + code);
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();

    // All state is guarded by "this": answer() is synchronized.
    private final Map<String, String> codesByPhone = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<Long, User> usersByUid = new HashMap<>();
    private long nextUid = 10001;

    private HttpServer server;
    private ExecutorService executor;

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.executor = Executors.newFixedThreadPool(4);
        backend.server.setExecutor(backend.executor);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last verify code issued for the phone, or null if none was issued. */
    public synchronized String issuedCode(String phone) {
        return codesByPhone.get(phone);
    }

    /** Makes the user's current token invalid, so the next signed request gets 10000. */
    public synchronized void expireToken(long uid) {
        User user = usersByUid.get(uid);
        if (user != null) {
            user.token = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            int httpStatus;
            String reply;
            if ("/request".equals(exchange.getRequestURI().getPath())
                    && "POST".equals(exchange.getRequestMethod())) {
                httpStatus = 200;
                reply = answer(parseForm(readBody(exchange.getRequestBody())));
            } else {
                httpStatus = 404;
                reply = "";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(httpStatus, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized String answer(Map<String, String> form) {
        String path = form.get("path");
        JsonObject params = parseParams(form.get("params"));
        JsonElement data;
        try {
            if (path == null) {
                throw new ApiError(ERR_UNKNOWN_PATH);
            }
            switch (path) {
                case "app/GET/verifyCode":
                    data = verifyCode(params);
                    break;
                case "app/LOGIN/phone":
                    data = loginByPhone(params);
                    break;
                case "app/GET/userInfo":
                    data = userInfo(checkSig(form));
                    break;
                default:
                    throw new ApiError(ERR_UNKNOWN_PATH);
            }
        } catch (ApiError e) {
            return reply(STATUS_ERROR, e.code, JsonNull.INSTANCE);
        }
        return reply(STATUS_OK, 0, data);
    }

    /** Finds the user by the uid field and checks sig against that user's token. */
    private User checkSig(Map<String, String> form) throws ApiError {
        User user = null;
        try {
            user = usersByUid.get(Long.parseLong(form.get("uid")));
        } catch (NumberFormatException e) {
            // an absent or malformed uid is treated like an unknown one
        }
        if (user == null || user.token == null) {
            throw new ApiError(ERR_LOGIN_EXPIRED);
        }
        String expected = md5(form.get("path") + form.get("uid") + form.get("source")
                + form.get("reqid") + form.get("mCode") + user.token + form.get("params"));
        if (!expected.equals(form.get("sig"))) {
            throw new ApiError(ERR_LOGIN_EXPIRED);
        }
        return user;
    }

    private JsonElement verifyCode(JsonObject params) throws ApiError {
        String phone = string(params, "phone");
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new ApiError(ERR_BAD_PHONE);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codesByPhone.put(phone, code);
        // The "SMS": lets a standalone run show the code to whoever plays the user.
        System.out.println("verifyCode " + phone + " " + code);
        return new JsonObject();
    }

    private JsonElement loginByPhone(JsonObject params) throws ApiError {
        String phone = string(params, "phone");
        String code = string(params, "verifyCode");
        String issued = phone == null ? null : codesByPhone.get(phone);
        if (issued == null || !issued.equals(code)) {
            throw new ApiError(ERR_BAD_CODE);
        }
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.uid = nextUid++;
            user.phone = phone;
            user.nickName = "用户" + phone.substring(phone.length() - 4);
            usersByPhone.put(phone, user);
            usersByUid.put(user.uid, user);
        }
        user.token = newToken();
        JsonObject data = new JsonObject();
        data.addProperty("uid", user.uid);
        data.addProperty("token", user.token);
        return data;
    }

    private JsonElement userInfo(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", user.uid);
        data.addProperty("nickName", user.nickName);
        data.addProperty("phone", user.phone);
        return data;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String reply(int status, int errorCode, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("errorCode", errorCode);
        reply.add("data", data);
        // JsonElement.toString() keeps "data":null.
        return reply.toString();
    }

    private static JsonObject parseParams(String text) {
        if (text == null) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return hex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /** Runs the server standalone on the port given as the first argument (default: any). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer backend = start(port);
        System.out.println("BackendServer listening on " + backend.baseUrl());
    }
}

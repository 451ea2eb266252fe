/*
 * Runs one HTTPS server on the loopback address for both services and keeps tokens, codes, photos,
 * albums and posts in memory; every token it hands out stays valid as long as the server runs,
 * while the real services let their tokens expire.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the VKontakte and Odnoklassniki services over HTTPS: the sign-in pages answer with
 * the redirect that carries a token (VKontakte) or a code (Odnoklassniki), the token endpoint
 * trades codes and refresh tokens, and each API method the app calls answers with the fields it
 * reads. Uploaded photos, albums, wall posts and committed photos are kept. Odnoklassniki requests
 * must carry a valid signature made with the app's secret, {@link #OK_APP_SECRET}.
 */
public final class SocialServer {

    void stop() {
        mServer.stop(0);
    }

    /** The application secret the app signs Odnoklassniki requests with. */
    public static final String OK_APP_SECRET = "YOUR_OK_SECRET_KEY";

    private final HttpsServer mServer;
    private final Set<String> mVkTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> mOkTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> mOkRefreshTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> mOkCodes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mPhotos = new ConcurrentHashMap<>();
    private final Map<String, String> mAlbums = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JsonObject> mWallPosts = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> mOkCommitted = new ConcurrentHashMap<>();

    SocialServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/certs/server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/authorize", this::vkAuthorize);
        mServer.createContext("/method/", this::vkMethod);
        mServer.createContext("/upload/", this::upload);
        mServer.createContext("/oauth/authorize", this::okAuthorize);
        mServer.createContext("/oauth/token.do", this::okToken);
        mServer.createContext("/fb.do", this::okMethod);
        mServer.start();
    }

    /** VKontakte wall posts as sent: message and attachments. */
    public List<JsonObject> wallPosts() {
        return mWallPosts;
    }

    /** Photos uploaded to either service, by id. */
    public Map<String, byte[]> photos() {
        return mPhotos;
    }

    /** Odnoklassniki albums, title by id. */
    public Map<String, String> albums() {
        return mAlbums;
    }

    /** Odnoklassniki photos committed, their comment by id. */
    public Map<String, String> committed() {
        return mOkCommitted;
    }

    /**
     * Hands out a token at once, with no sign-in page and no check of client_id or scope, and
     * always for user 1.
     */
    private void vkAuthorize(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServers.params(exchange);
        String token = "vk" + UUID.randomUUID().toString().replace("-", "");
        mVkTokens.add(token);
        StubServers.redirect(exchange, params.get("redirect_uri") + "#access_token=" + token + "&expires_in=86400&user_id=1");
    }

    /**
     * The API version parameter that VKontakte requires is not checked, and neither are the other
     * parameters of a method, apart from the photo id for photos.saveWallPhoto.
     */
    private void vkMethod(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServers.params(exchange);
        String method = exchange.getRequestURI().getPath().substring("/method/".length());
        JsonObject answer = new JsonObject();
        if (!mVkTokens.contains(params.get("access_token"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", 5);
            error.addProperty("error_msg", "User authorization failed");
            answer.add("error", error);
        } else if (method.equals("photos.getWallUploadServer")) {
            JsonObject server = new JsonObject();
            // Gives one fixed upload address, where VKontakte gives an address made for each
            // upload.
            server.addProperty("upload_url", "https://api.vk.com/upload/wall");
            answer.add("response", server);
        } else if (method.equals("photos.saveWallPhoto") && mPhotos.containsKey(params.get("photo"))) {
            JsonObject photo = new JsonObject();
            photo.addProperty("id", params.get("photo"));
            JsonArray photos = new JsonArray();
            photos.add(photo);
            answer.add("response", photos);
        } else if (method.equals("wall.post")) {
            JsonObject post = new JsonObject();
            post.addProperty("message", params.get("message"));
            post.addProperty("attachments", params.get("attachments"));
            mWallPosts.add(post);
            JsonObject response = new JsonObject();
            response.addProperty("post_id", mWallPosts.size());
            answer.add("response", response);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", 100);
            error.addProperty("error_msg", "One of the parameters specified was missing or invalid");
            answer.add("error", error);
        }
        StubServers.sendJson(exchange, 200, answer.toString());
    }

    /**
     * VKontakte's wall upload answers with server, photo and hash; Odnoklassniki's with a token per
     * reserved photo id.
     */
    private void upload(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] photo = StubServers.multipartFile(exchange);
        JsonObject answer = new JsonObject();
        if (path.equals("/upload/wall")) {
            String id = "photo1_" + (mPhotos.size() + 1);
            mPhotos.put(id, photo);
            answer.addProperty("server", 1);
            answer.addProperty("photo", id);
            answer.addProperty("hash", md5(id));
        } else {
            String id = StubServers.params(exchange).get("photo_id");
            mPhotos.put(id, photo);
            JsonObject token = new JsonObject();
            token.addProperty("token", md5(id));
            JsonObject photos = new JsonObject();
            photos.add(id, token);
            answer.add("photos", photos);
        }
        StubServers.sendJson(exchange, 200, answer.toString());
    }

    /**
     * Issues a code with no sign-in page; the client_id is stored with the code but is not
     * compared when the code is traded.
     */
    private void okAuthorize(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServers.params(exchange);
        String code = "code" + UUID.randomUUID().toString().replace("-", "");
        mOkCodes.put(code, params.get("client_id"));
        StubServers.redirect(exchange, params.get("redirect_uri") + "?code=" + code);
    }

    /**
     * Unlike Odnoklassniki, this does not check client_id or redirect_uri against the code, and
     * neither the access tokens nor the refresh tokens issued here expire.
     */
    private void okToken(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServers.params(exchange);
        boolean valid = "authorization_code".equals(params.get("grant_type"))
                ? mOkCodes.remove(String.valueOf(params.get("code"))) != null
                : mOkRefreshTokens.contains(params.get("refresh_token"));
        if (!valid || !OK_APP_SECRET.equals(params.get("client_secret"))) {
            StubServers.sendJson(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = "ok" + UUID.randomUUID().toString().replace("-", "");
        mOkTokens.add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "session");
        if (!params.containsKey("refresh_token")) {
            String refresh = "rf" + UUID.randomUUID().toString().replace("-", "");
            mOkRefreshTokens.add(refresh);
            answer.addProperty("refresh_token", refresh);
        }
        StubServers.sendJson(exchange, 200, answer.toString());
    }

    /**
     * The application_key parameter that Odnoklassniki requires is not checked; here it only goes
     * into the signature like any other parameter.
     */
    private void okMethod(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServers.params(exchange);
        String token = params.remove("access_token");
        String sig = params.remove("sig");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            signed.append(param.getKey()).append('=').append(param.getValue());
        }
        signed.append(md5(token + OK_APP_SECRET));
        String answer;
        if (!mOkTokens.contains(token)) {
            answer = "{\"error_code\":102,\"error_msg\":\"PARAM_SESSION_EXPIRED : Session expired\"}";
        } else if (!md5(signed.toString()).equals(sig)) {
            answer = "{\"error_code\":104,\"error_msg\":\"PARAM_SIGNATURE : Invalid signature\"}";
        } else {
            answer = okAnswer(params.get("method"), params);
        }
        StubServers.sendJson(exchange, 200, answer);
    }

    private String okAnswer(String method, Map<String, String> params) throws IOException {
        switch (method) {
            case "auth.touchSession":
                return "{\"uid\":\"1\"}";
            case "photos.getAlbums": {
                JsonArray albums = new JsonArray();
                synchronized (mAlbums) {
                    for (Map.Entry<String, String> album : mAlbums.entrySet()) {
                        JsonObject json = new JsonObject();
                        json.addProperty("aid", album.getKey());
                        json.addProperty("title", album.getValue());
                        albums.add(json);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("albums", albums);
                answer.addProperty("hasMore", false);
                return answer.toString();
            }
            case "photos.createAlbum": {
                String aid = "album" + (mAlbums.size() + 1);
                mAlbums.put(aid, params.get("title"));
                return "\"" + aid + "\"";
            }
            case "photosV2.getUploadUrl": {
                if (!mAlbums.containsKey(params.get("aid"))) {
                    return "{\"error_code\":160,\"error_msg\":\"PARAM_ALBUM_ID : Invalid album\"}";
                }
                String pid = "pid" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                JsonObject answer = new JsonObject();
                answer.addProperty("upload_url", "https://api.ok.ru/upload/photo?photo_id=" + URLEncoder.encode(pid, "UTF-8"));
                JsonArray ids = new JsonArray();
                ids.add(pid);
                answer.add("photo_ids", ids);
                return answer.toString();
            }
            case "photosV2.commit": {
                String pid = params.get("photo_id");
                boolean ok = mPhotos.containsKey(pid) && md5(pid).equals(params.get("token"));
                if (ok) {
                    mOkCommitted.put(pid, params.getOrDefault("comment", ""));
                }
                return "{\"photos\":[{\"photo_id\":\"" + pid + "\",\"status\":\"" + (ok ? "SUCCESS" : "FAILURE") + "\"}]}";
            }
            default:
                return "{\"error_code\":3,\"error_msg\":\"METHOD : Method is unknown\"}";
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

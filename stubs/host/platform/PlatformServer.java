// Stand-in for the game platform's servers (a game's servers, not reachable here): GMC2 constants, auth
// (sign-in, refresh, channels, profiles, OTP), game logs, attribution, the EveryZalvovan member pages,
// push, MarblePop, notices, reviews, rewards, game info, image upload and the plain HTML pages the web
// views load. One HTTPS server (com.sun.net.httpserver) on 127.0.0.1; res/xml/nmconfiguration.xml's
// gmc2Url names port 18443. State is kept in memory; every answer is computed from the requests.
// The sign-in account's friends (local.LocalAccount) are EveryZalvovan members; those with a "playerId"
// in the account file play the game: players connected on every channel under the friend's id.
// Started by the host example (UnityHost) and by tests: PlatformServer.start(PlatformServer.PORT) ... stop().
package platform;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import local.LocalAccount;

public class PlatformServer {
    /** The port res/xml/nmconfiguration.xml's gmc2Url names. */
    /** The port gmc2Url names (18443); -Dplatform.port moves it for a run whose nmconfiguration.xml says so. */
    public static final int PORT = Integer.getInteger("platform.port", 18443);

    /** Keystore with the server's key and self-signed certificate (SAN ip:127.0.0.1, dns:localhost). */
    public static final String KEYSTORE_PROPERTY = "platform.keystore";
    public static final String DEFAULT_KEYSTORE = "target/platform.jks";
    public static final String KEYSTORE_PASSWORD = "platform";

    private static final String UTF8 = "UTF-8";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final int MAX_OTP_FAILS = 5;
    private static final long OTP_LOCK_MILLIS = 10 * 60 * 1000L;
    private static final byte[] BLANK_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** Channel code (as Channel.getChannelCode() sends it) -> the player JSON field holding its ID (Channel.getIdKey()). */
    private static final Map<String, String> ID_KEYS = new LinkedHashMap<String, String>();
    static {
        ID_KEYS.put("0", "everyZalvovanKey");
        ID_KEYS.put("1", "facebookKey");
        ID_KEYS.put("2", "kakaoKey");
        ID_KEYS.put("5", "googlePlusKey");
        ID_KEYS.put("6", "appleGameCenterKey");
        ID_KEYS.put("7", "naverKey");
        ID_KEYS.put("9", "qqKey");
        ID_KEYS.put("10", "weChatKey");
        ID_KEYS.put("11", "coKey");
    }

    /** /channel/set parameters that carry the channel's user ID itself (other channels send only a token). */
    private static final String[] CHANNEL_ID_PARAMS = { "googleUserId", "qqOpenId", "wechatOpenId", "cosdkOpenId", "kakao_user_id" };

    private final HttpsServer server;
    private final ExecutorService executor;
    private final String base;
    private final String logBase;
    private final SecureRandom random = new SecureRandom();

    // auth
    private final Map<String, JSONObject> players = new HashMap<String, JSONObject>();      // playerId -> player
    private final Map<String, String> tokens = new HashMap<String, String>();               // gameToken -> playerId
    private final Map<String, String> channelOwners = new HashMap<String, String>();        // channelCode:userKey -> playerId
    private final Map<String, String> channelLookups = new HashMap<String, String>();       // gameToken:channelCode -> userKey asked by /channel/get
    // OTP
    private final Map<String, JSONObject> otps = new HashMap<String, JSONObject>();         // otpCode -> {owner, gameCode, expires}
    private final Map<String, List<JSONObject>> otpHistories = new HashMap<String, List<JSONObject>>(); // owner -> uses
    private final Map<String, long[]> otpFails = new HashMap<String, long[]>();             // playerId -> {count, lockedUntil}
    // security constants (GMC2 serviceCode=security)
    private final String securityKey;
    private final String securityIv;
    private final String securitySalt;
    // EveryZalvovan members
    private final Map<String, JSONObject> members = new HashMap<String, JSONObject>();      // login id -> member
    // push
    private final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();      // deviceKey -> pushInformation
    private final Map<String, JSONObject> allows = new HashMap<String, JSONObject>();       // registrationId:userKey -> allow*Push
    private final Map<String, JSONObject> worldAllows = new HashMap<String, JSONObject>();  // gameCode:registrationId -> {world: flag}
    private final List<JSONObject> pushMessages = new ArrayList<JSONObject>();
    // logs, reviews, uploads
    private final List<JSONObject> logs = new ArrayList<JSONObject>();
    private final Map<String, Boolean> reviewRewards = new HashMap<String, Boolean>();      // serviceCode:userKey -> rewarded
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    private PlatformServer(int port) throws Exception {
        base = "https://127.0.0.1:" + port;
        // The log URL gets a host name of its own: HttpAsyncTask treats every request whose host:port
        // the logUrl contains as a game-log request.
        logBase = "https://localhost:" + port;
        securityKey = hex(16);
        securityIv = hex(16);
        securitySalt = hex(16);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "platform-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        addFriends();
        server.start();
        System.out.println("[platform] listening on " + base);
    }

    public static PlatformServer start(int port) {
        try {
            return new PlatformServer(port);
        } catch (Exception e) {
            throw new RuntimeException("platform server did not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        System.out.println("[platform] stopped");
    }

    /** Each friend of the sign-in account is a member (cn: the friend's id); one with a playerId plays, on every channel. */
    private void addFriends() throws JSONException {
        JSONArray friends = LocalAccount.get().optJSONArray("friends");
        for (int i = 0; friends != null && i < friends.length(); i++) {
            JSONObject friend = friends.getJSONObject(i);
            String id = friend.getString("id");
            members.put(id, new JSONObject().put("id", id).put("cn", id).put("nickname", friend.optString("name"))
                    .put("persistentToken", hex(16)).put("publicToken", hex(16)).put("secureToken", hex(16))
                    .put("games", new JSONArray()));
            if (friend.has("playerId")) {
                JSONObject player = new JSONObject().put("playerId", friend.getString("playerId")).put("statusCode", 0);
                for (Map.Entry<String, String> channel : ID_KEYS.entrySet()) {
                    player.put(channel.getValue(), id);
                    channelOwners.put(channel.getKey() + ":" + id, friend.getString("playerId"));
                }
                players.put(friend.getString("playerId"), player);
            }
        }
    }

    /** The GMC2 URL res/xml/nmconfiguration.xml names, for this server's port. */
    public String getGMC2Url() {
        return base + "/v2/commonCs/getKey";
    }

    /** Every game log body received (the JSON after "body="), in order. */
    public synchronized List<JSONObject> getLogs() {
        return new ArrayList<JSONObject>(logs);
    }

    /** Every push message accepted by /v2/messages/ingame, in order. */
    public synchronized List<JSONObject> getPushMessages() {
        return new ArrayList<JSONObject>(pushMessages);
    }

    // ---- TLS

    private static SSLContext sslContext() throws Exception {
        File file = new File(System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE));
        if (!file.exists()) {
            makeKeyStore(file);
        }
        // The runs trust the same file (the build passes these properties; a run without them gets them here,
        // before its first TLS connection).
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory.getKeyManagers(), null, null);
        return context;
    }

    /** Same command as the build's step, for a run that has no keystore yet. */
    private static void makeKeyStore(File file) throws Exception {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "platform", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                .redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(process.getInputStream(), out);
        if (process.waitFor() != 0 || !file.exists()) {
            throw new IOException("keytool failed: " + out.toString(UTF8));
        }
    }

    // ---- requests

    private static class Request {
        String method;
        String path;
        String query;
        Headers headers;
        String remote;
        byte[] body = new byte[0];
        Map<String, String> params = new LinkedHashMap<String, String>();

        String param(String name) {
            return params.get(name);
        }

        String text() throws IOException {
            return new String(body, UTF8);
        }

        JSONObject json() throws JSONException, IOException {
            return new JSONObject(text());
        }

        String cookie(String name) {
            List<String> values = headers.get("Cookie");
            if (values == null) {
                return null;
            }
            for (String header : values) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                        return pair.substring(eq + 1).trim();
                    }
                }
            }
            return null;
        }
    }

    private static class Reply {
        int status = 200;
        String type = JSON;
        byte[] body;
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        Reply header(String name, String value) {
            List<String> values = headers.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                headers.put(name, values);
            }
            values.add(value);
            return this;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        Reply reply;
        try {
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getRawPath();
            request.query = exchange.getRequestURI().getRawQuery();
            request.headers = exchange.getRequestHeaders();
            request.remote = exchange.getRemoteAddress().getAddress().getHostAddress();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(request.headers.getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            copy(in, out);
            request.body = out.toByteArray();
            parseParams(request.query, request.params);
            String contentType = request.headers.getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseParams(request.text(), request.params);
            }
            synchronized (this) {
                if (request.path.equals(failPath)) {
                    failPath = null;
                    reply = new Reply(TEXT, ("HTTP " + failStatus).getBytes(UTF8));
                    reply.status = failStatus;
                } else {
                    reply = route(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, "{\"resultCode\":500,\"resultMessage\":" + JSONObject.quote(String.valueOf(e)) + ",\"errorCode\":500}");
        }
        System.out.println("[platform] " + request.method + " " + exchange.getRequestURI() + " -> " + reply.status);
        for (Map.Entry<String, List<String>> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().put(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(Request r) throws Exception {
        String p = r.path;
        switch (p) {
            case "/v2/commonCs/getKey":            return gmc2(r);
            case "/auth/signin":                   return signIn(r);
            case "/auth/refresh":                  return refresh(r);
            case "/auth/channel/get":              return channelGet(r);
            case "/auth/channel/set":              return channelSet(r);
            case "/auth/profiles":                 return profiles(r);
            case "/auth/otp/issue":                return otpIssue(r);
            case "/auth/otp":                      return otpInfo(r);
            case "/auth/otp/verify":               return otpVerify(r);
            case "/log":                           return log(r);
            case "/attribution/ver1/launch":
            case "/attribution/ver1/app/click":    return attribution(r);
            case "/member/applicationSignIn":      return applicationSignIn(r);
            case "/member/login":                  return loginPage(r);
            case "/member/login/submit":           return loginSubmit(r);
            case "/member/catchLogin":             return page("Signed in", "<p>EveryZalvovan sign-in complete.</p>");
            case "/profile/access":                return memberAccess(r);
            case "/profile/profiles":              return memberProfiles(r);
            case "/community/buddies":             return memberBuddies(r);
            case "/product/product_update_check":  return skuVersion(r);
            case "/product/product_list_select":   return skuList(r);
            case "/push/v3/devices":               return pushDevices(r);
            case "/push/v2/messages/ingame":       return pushMessage(r);
            case "/push/v1/push/allow":            return pushAllow(r);
            case "/marblepop":                     return marblePop(r);
            case "/review/v2/goodReview":          return goodReview(r);
            case "/achievement/reward/item/webview": return rewardItems(r);
            case "/freecharge/v1/reward/apply":    return json(200, "{\"errorCode\":0,\"errorMessage\":\"\"}");
            case "/freecharge/v1/freecharge":      return freeChargePage(r);
            case "/gameinfo/extend":               return gameInfo(r);
            case "/upload":                        return upload(r);
            case "/coupon/coupon/events":          return couponPage(r, "Coupon events");
            case "/coupon/coupon/logs":            return couponPage(r, "Coupon logs");
            case "/consult":                       return consultPage(r);
            case "/cafe/gateway/login":            return page("Cafe " + r.cookie("cafeId"), "<p>Community cafe of the game.</p>");
            case "/terms/service":                 return page("Terms of service", "<p>Terms of service of " + esc(r.param("gameCode")) + ".</p>");
            case "/terms/privacy":                 return page("Privacy policy", "<p>Privacy policy of " + esc(r.param("gameCode")) + ".</p>");
            default:
                break;
        }
        if (p.startsWith("/columbus/device/v1/pushAllow/world/")) {
            return worldsAllow(r, p.substring("/columbus/device/v1/pushAllow/world/".length()));
        }
        if (p.startsWith("/webview/mobileNotice/") && p.endsWith("/getNoticeCount")) {
            return noticeCount(r, p.substring("/webview/mobileNotice/".length(), p.length() - "/getNoticeCount".length()));
        }
        if (p.startsWith("/mobileNotice/")) {
            return noticePage(r, p.substring("/mobileNotice/".length()));
        }
        if (p.startsWith("/marblepop/pages/")) {
            return promotionPage(r, p.substring("/marblepop/pages/".length()));
        }
        if (p.startsWith("/reply/")) {
            return reviewPage(r, p);
        }
        if (p.startsWith("/upload/files/") && uploads.containsKey(p.substring("/upload/files/".length()))) {
            return new Reply("application/octet-stream", uploads.get(p.substring("/upload/files/".length())));
        }
        if (p.startsWith("/img/")) {
            return new Reply("image/png", BLANK_PNG);
        }
        return json(404, new JSONObject().put("resultCode", 404).put("resultMessage", "Not found: " + p).put("errorCode", 404));
    }

    // ---- GMC2

    private Reply gmc2(Request r) throws Exception {
        String serviceCode = r.param("serviceCode");
        JSONArray result = new JSONArray();
        if ("netmarbles".equals(serviceCode)) {
            String auth = base + "/auth";
            put(result, "authUrl", auth);
            put(result, "logUrl", logBase + "/log");
            // HttpAsyncTask swallows every reply from the latency host: it lives elsewhere
            put(result, "latencyUrl", "http://latency.invalid/latency");
            put(result, "achievementViewUrl", base + "/achievement");
            put(result, "achievementUrl", base + "/achievement");
            put(result, "attributionUrl", base + "/attribution");
            put(result, "applicationSignUrl", base + "/member/applicationSignIn");
            put(result, "consultUrl", base + "/consult");
            put(result, "couponUrl", base + "/coupon");
            put(result, "gameInfoUrl", base + "/gameinfo");
            put(result, "imageUploadServerUrl", base + "/upload");
            put(result, "loginUrl", base + "/member");
            put(result, "marblePopUrl", base + "/marblepop");
            put(result, "noticeUrl", base + "/mobileNotice");
            put(result, "pushUrl", base + "/push");
            put(result, "reviewInfoUrl", base + "/review");
            put(result, "reviewUrl", base + "/reply");
            put(result, "taskStatementUrl", base + "/task");
            put(result, "webviewUrl", base + "/webview");
            put(result, "freeChargeUrl", base + "/freecharge");
            put(result, "cafeUrl", base + "/cafe");
            put(result, "columbusPushUrl", base + "/columbus");
            put(result, "profileUrl", base + "/profile");
            put(result, "communityUrl", base + "/community");
            put(result, "termsOfServiceURL", base + "/terms/service?gameCode=" + r.param("gameCode"));
            put(result, "privacyPolicyURL", base + "/terms/privacy?gameCode=" + r.param("gameCode"));
            put(result, "freeChargeUrlChance", "100");
        } else if ("security".equals(serviceCode)) {
            put(result, "iv", securityIv);
            put(result, "key", securityKey);
            put(result, "salt", securitySalt);
        }

        String country = countryOf(r);
        StringBuilder answer = new StringBuilder();
        if (result.length() == 0) {
            answer.append("{\"resCode\":1,\"resMessage\":\"unknown serviceCode\"}");
            return json(200, answer.toString());
        }
        // The client keeps the text after "result": up to the last character as its cache and sends
        // sha256(cache + "CheckSumGenerate") back: "result" comes last and the same cache gets resCode 2.
        String resultJson = result.toString();
        answer.append("{\"geoLocation\":").append(JSONObject.quote(country));
        answer.append(",\"clientIp\":").append(JSONObject.quote(r.remote));
        if (checksum(resultJson).equals(r.param("checksum"))) {
            answer.append(",\"resCode\":2}");
        } else {
            answer.append(",\"resCode\":0,\"result\":").append(resultJson).append("}");
        }
        return json(200, answer.toString());
    }

    private static void put(JSONArray result, String key, String value) throws JSONException {
        result.put(new JSONObject().put("key", key).put("value", value));
    }

    /** The platform locates a client by its address; on 127.0.0.1 the device's locale header tells its country. */
    private static String countryOf(Request r) {
        String locale = r.headers.getFirst("locale");
        if (locale != null) {
            int underscore = locale.indexOf('_');
            if (underscore >= 0 && locale.length() >= underscore + 3) {
                return locale.substring(underscore + 1, underscore + 3).toUpperCase(Locale.ENGLISH);
            }
        }
        return "KR";
    }

    private static String checksum(String constants) throws Exception {
        byte[] sha256 = MessageDigest.getInstance("SHA-256").digest((constants + "CheckSumGenerate").getBytes(UTF8));
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256) {
            hex.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return hex.toString();
    }

    // ---- auth

    private static String regionOf(String countryCode) {
        String country = countryCode == null ? "" : countryCode.toUpperCase(Locale.ENGLISH);
        if (country.equals("KR")) {
            return "korea";
        }
        if ("JP CN TW HK MO TH ID VN PH MY SG IN".contains(country) && country.length() == 2) {
            return "asia";
        }
        if ("US CA MX BR AR CL CO PE".contains(country) && country.length() == 2) {
            return "america";
        }
        return "europe";
    }

    private JSONObject authResult(int resultCode, String message) throws JSONException {
        return new JSONObject().put("resultCode", resultCode).put("resultMessage", message)
                .put("errorCode", resultCode == 200 ? 0 : resultCode);
    }

    /** The player the gameToken was issued to, when it is the player the request names. */
    private JSONObject tokenPlayer(Request r) {
        String playerId = tokens.get(r.param("gameToken"));
        if (playerId == null || !playerId.equals(r.param("playerId"))) {
            return null;
        }
        return players.get(playerId);
    }

    private Reply signIn(Request r) throws Exception {
        String playerId = r.param("playerId");
        if (isEmpty(playerId) || isEmpty(r.param("deviceKey")) || isEmpty(r.param("gameCode"))) {
            return json(200, authResult(400, "playerId, deviceKey and gameCode are required"));
        }
        JSONObject player = players.get(playerId);
        if (player == null) {
            player = new JSONObject();
            player.put("playerId", playerId);
            player.put("gameCode", r.param("gameCode"));
            player.put("joinedCountryCode", r.param("countryCode"));
            player.put("gameRegion", regionOf(r.param("countryCode")));
            player.put("statusCode", 0);
            player.put("deviceKey", r.param("deviceKey"));
            players.put(playerId, player);
        }
        player.put("nmDeviceKey", r.param("nmDeviceKey"));

        String gameToken = hex(16);
        tokens.put(gameToken, playerId);

        JSONArray keyInfos = new JSONArray();
        keyInfos.put(new JSONObject().put("cipherType", "RC4_40").put("secretKey", hex(5)).put("aesInitVec", ""));
        keyInfos.put(new JSONObject().put("cipherType", "AES_128_CBC").put("secretKey", hex(16)).put("aesInitVec", hex(16)));
        JSONArray hmacInfos = new JSONArray();
        hmacInfos.put(new JSONObject().put("hmacType", "HMAC_SHA256").put("hmacKey", hex(32)));

        JSONObject answer = authResult(200, "OK");
        answer.put("resultData", new JSONObject()
                .put("gameToken", gameToken)
                .put("cipherKeyList", new JSONObject().put("keyInfos", keyInfos))
                .put("hmacInfoList", new JSONObject().put("hmacInfos", hmacInfos)));
        answer.put("player", playerJson(player));
        return json(200, answer);
    }

    /** What the client sees of a player: ids, region, status and one <idKey> per connected channel. */
    private JSONObject playerJson(JSONObject player) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("playerId", player.getString("playerId"));
        json.put("gameRegion", player.optString("gameRegion"));
        json.put("joinedCountryCode", player.optString("joinedCountryCode"));
        json.put("statusCode", player.optInt("statusCode"));
        for (String idKey : ID_KEYS.values()) {
            if (player.has(idKey)) {
                json.put(idKey, player.getString(idKey));
            }
        }
        return json;
    }

    private Reply refresh(Request r) throws Exception {
        if (tokenPlayer(r) == null) {
            return json(200, authResult(401, "invalid gameToken"));
        }
        JSONObject answer = authResult(200, "OK");
        answer.put("resultData", new JSONObject().put("gameToken", r.param("gameToken")));
        return json(200, answer);
    }

    private Reply channelGet(Request r) throws Exception {
        JSONObject player = tokenPlayer(r);
        if (player == null) {
            return json(200, authResult(401, "invalid gameToken"));
        }
        String channelCode = r.param("channelCode");
        String userKey = r.param("channelUserKey");
        if (!ID_KEYS.containsKey(channelCode) || isEmpty(userKey)) {
            return json(200, authResult(400, "unknown channelCode or empty channelUserKey"));
        }
        channelLookups.put(r.param("gameToken") + ":" + channelCode, userKey);

        JSONArray resultData = new JSONArray();
        resultData.put(new JSONObject().put("type", "playerId").put("player", playerJson(player)));
        String owner = channelOwners.get(channelCode + ":" + userKey);
        if (owner != null) {
            resultData.put(new JSONObject().put("type", "channelUserKey").put("player", playerJson(players.get(owner))));
        }
        JSONObject answer = authResult(200, "OK");
        answer.put("resultData", resultData);
        return json(200, answer);
    }

    private Reply channelSet(Request r) throws Exception {
        JSONObject player = tokenPlayer(r);
        if (player == null) {
            return json(200, authResult(401, "invalid gameToken"));
        }
        String channelCode = r.param("channelCode");
        String idKey = ID_KEYS.get(channelCode);
        if (idKey == null) {
            return json(200, authResult(400, "unknown channelCode " + channelCode));
        }
        // the channel's user: named by the channel's own parameter, else the one /channel/get was asked about
        String userKey = null;
        for (String name : CHANNEL_ID_PARAMS) {
            if (!isEmpty(r.param(name))) {
                userKey = r.param(name);
            }
        }
        if (userKey == null) {
            userKey = channelLookups.get(r.param("gameToken") + ":" + channelCode);
        }
        if (userKey == null && r.headers.getFirst("NMChannelUserID") != null) {
            // a new player's token: the channel IDs the client sends with every request (NMChannelUserID)
            userKey = new JSONObject(r.headers.getFirst("NMChannelUserID")).optString(channelCode, null);
        }
        if (isEmpty(userKey)) {
            return json(200, authResult(400, "channel user unknown: call /channel/get first"));
        }
        JSONObject target = players.get(r.param("targetPlayerId"));
        if (target == null) {
            return json(200, authResult(404, "targetPlayerId not found"));
        }

        String ownerKey = channelCode + ":" + userKey;
        String formerOwner = channelOwners.get(ownerKey);
        if (formerOwner != null) {
            players.get(formerOwner).remove(idKey);
        }
        if (target.has(idKey)) {
            channelOwners.remove(channelCode + ":" + target.getString(idKey));
        }
        target.put(idKey, userKey);
        channelOwners.put(ownerKey, target.getString("playerId"));
        return json(200, authResult(200, "OK"));
    }

    private Reply profiles(Request r) throws Exception {
        JSONObject player = tokenPlayer(r);
        if (player == null) {
            return json(200, authResult(401, "invalid gameToken"));
        }
        String channelCode = r.param("channelCode");
        JSONArray found = new JSONArray();
        String keys = r.param("channelKeys");
        if (!isEmpty(keys)) {
            for (String key : keys.split(",")) {
                String playerId = channelCode == null ? key : channelOwners.get(channelCode + ":" + key);
                if (playerId == null && players.containsKey(key) && players.get(key).has(String.valueOf(ID_KEYS.get(channelCode)))) {
                    playerId = key; // a player named by ID (Facebook's deleteInviters asks for inviters' channel keys so)
                }
                if (playerId != null && players.containsKey(playerId)) {
                    found.put(playerJson(players.get(playerId)));
                }
            }
        }
        JSONObject answer = authResult(200, "OK");
        answer.put("resultData", new JSONObject().put("count", found.length()).put("players", found));
        return json(200, answer);
    }

    // ---- OTP

    private JSONArray histories(String owner, int periodDays) throws JSONException {
        JSONArray array = new JSONArray();
        List<JSONObject> uses = otpHistories.get(owner);
        if (uses != null) {
            long since = System.currentTimeMillis() - periodDays * 24L * 3600 * 1000;
            for (JSONObject use : uses) {
                if (use.getLong("time") >= since) {
                    array.put(new JSONObject().put("gameCode", use.getString("gameCode"))
                            .put("otpAuthPlayerId", use.getString("otpAuthPlayerId"))
                            .put("creationDate", use.getString("creationDate")));
                }
            }
        }
        return array;
    }

    private Reply otpIssue(Request r) throws Exception {
        JSONObject player = tokenPlayer(r);
        if (player == null) {
            return json(200, authResult(401, "invalid gameToken"));
        }
        int length = Integer.parseInt(r.param("otpLength"));
        int lifeCycle = Integer.parseInt(r.param("otpLifeCycle"));
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        while (code.length() < length) {
            code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        otps.put(code.toString(), new JSONObject().put("owner", player.getString("playerId"))
                .put("gameCode", r.param("gameCode"))
                .put("expires", System.currentTimeMillis() + lifeCycle * 1000L));

        JSONObject answer = authResult(200, "OK");
        answer.put("resultData", new JSONObject().put("otpCode", code.toString())
                .put("otpAuthenticationHistories", histories(player.getString("playerId"), intParam(r, "period", 30))));
        return json(200, answer);
    }

    /**
     * The OTP a request names, or the failure answer: unknown 404, expired 1001,
     * and 2001 (fail count, retry time) once a player has failed MAX_OTP_FAILS times.
     */
    private Object checkOtp(Request r, String playerId) throws Exception {
        long now = System.currentTimeMillis();
        long[] fails = otpFails.get(playerId);
        if (fails != null && fails[1] > now) {
            return restricted(fails);
        }
        JSONObject otp = otps.get(r.param("otpCode"));
        if (otp != null && otp.getLong("expires") >= now) {
            otpFails.remove(playerId);
            return otp;
        }
        if (fails == null || fails[1] != 0) {
            fails = new long[2];
            otpFails.put(playerId, fails);
        }
        fails[0]++;
        if (fails[0] >= MAX_OTP_FAILS) {
            fails[1] = now + OTP_LOCK_MILLIS;
            return restricted(fails);
        }
        JSONObject answer = otp == null ? authResult(404, "OTP not found") : authResult(1001, "OTP expired");
        answer.put("resultData", new JSONObject().put("otpAuthenticationFailCount", fails[0]));
        return json(200, answer);
    }

    private Reply restricted(long[] fails) throws JSONException, IOException {
        JSONObject answer = authResult(2001, "OTP input restricted");
        answer.put("resultData", new JSONObject().put("otpAuthenticationFailCount", fails[0])
                .put("retryDatetime", date(fails[1])));
        return json(200, answer);
    }

    private Reply otpInfo(Request r) throws Exception {
        JSONObject player = tokenPlayer(r);
        if (player == null) {
            return json(200, authResult(401, "invalid gameToken"));
        }
        Object checked = checkOtp(r, player.getString("playerId"));
        if (checked instanceof Reply) {
            return (Reply) checked;
        }
        JSONObject owner = players.get(((JSONObject) checked).getString("owner"));
        JSONObject answer = authResult(200, "OK");
        answer.put("resultData", new JSONObject().put("playerId", owner.getString("playerId"))
                .put("gameRegion", owner.optString("gameRegion"))
                .put("otpAuthenticationHistories", histories(owner.getString("playerId"), intParam(r, "period", 30))));
        return json(200, answer);
    }

    private Reply otpVerify(Request r) throws Exception {
        JSONObject player = tokenPlayer(r);
        if (player == null) {
            return json(200, authResult(401, "invalid gameToken"));
        }
        Object checked = checkOtp(r, player.getString("playerId"));
        if (checked instanceof Reply) {
            return (Reply) checked;
        }
        JSONObject otp = (JSONObject) checked;
        otps.remove(r.param("otpCode"));
        String ownerId = otp.getString("owner");
        List<JSONObject> uses = otpHistories.get(ownerId);
        if (uses == null) {
            uses = new ArrayList<JSONObject>();
            otpHistories.put(ownerId, uses);
        }
        long now = System.currentTimeMillis();
        uses.add(new JSONObject().put("gameCode", r.param("gameCode")).put("otpAuthPlayerId", player.getString("playerId"))
                .put("creationDate", date(now)).put("time", now));

        JSONObject owner = players.get(ownerId);
        JSONObject answer = authResult(200, "OK");
        answer.put("resultData", new JSONObject().put("playerId", ownerId).put("gameRegion", owner.optString("gameRegion")));
        return json(200, answer);
    }

    // ---- logs, attribution

    private Reply log(Request r) throws Exception {
        // game logs come as a raw "body=<json>"; billing's NMS logs as a form field "body"
        String text = r.param("body") != null ? r.param("body") : r.text();
        if (text.startsWith("body=")) {
            text = text.substring("body=".length());
        }
        JSONObject body;
        try {
            body = new JSONObject(text);
        } catch (JSONException e) {
            return new Reply(JSON, "\"RETRY\"".getBytes(UTF8));
        }
        logs.add(body);
        JSONArray entries = body.optJSONArray("I_LogDes");
        StringBuilder ids = new StringBuilder();
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                if (entry != null) {
                    ids.append(' ').append(entry.opt("I_LogId")).append('/').append(entry.opt("I_LogDetailId"));
                }
            }
        }
        System.out.println("[platform] log " + body.opt("I_LogId") + "/" + body.opt("I_LogDetailId") + ids);
        return new Reply(JSON, "\"OK\"".getBytes(UTF8));
    }

    private Reply attribution(Request r) throws Exception {
        return json(200, new JSONObject().put("errorCode", 0).put("targetGameCode", r.param("targetGameCode")));
    }

    // ---- EveryZalvovan members

    private Reply loginPage(Request r) throws Exception {
        StringBuilder form = new StringBuilder();
        form.append("<form method=\"get\" action=\"").append(base).append("/member/login/submit\">");
        for (Map.Entry<String, String> param : r.params.entrySet()) {
            form.append("<input type=\"hidden\" name=\"").append(esc(param.getKey())).append("\" value=\"")
                    .append(esc(param.getValue())).append("\">");
        }
        form.append("<p>ID <input name=\"id\" value=\"player@localhost\"></p>");
        form.append("<p><input type=\"submit\" value=\"Sign in\"></p></form>");
        return page("EveryZalvovan sign-in", form.toString());
    }

    private JSONObject member(String id) throws JSONException {
        JSONObject member = members.get(id);
        if (member == null) {
            member = new JSONObject();
            member.put("id", id);
            member.put("cn", String.valueOf(100000001 + members.size()));
            member.put("nickname", id.indexOf('@') > 0 ? id.substring(0, id.indexOf('@')) : id);
            member.put("persistentToken", hex(16));
            member.put("games", new JSONArray());
            members.put(id, member);
        }
        member.put("publicToken", hex(16));
        member.put("secureToken", hex(16));
        return member;
    }

    /** The login form's target: signs the member in, sets the cookies LoginActivity reads and ends at /catchLogin. */
    private Reply loginSubmit(Request r) throws Exception {
        String id = r.param("id");
        if (isEmpty(id)) {
            return loginPage(r);
        }
        JSONObject member = member(id);
        Reply reply = new Reply(HTML, new byte[0]);
        reply.status = 302;
        reply.header("Location", base + "/member/catchLogin");
        reply.header("Set-Cookie", "UserNumber=" + member.getString("cn") + "; Path=/");
        reply.header("Set-Cookie", "PublicToken=" + member.getString("publicToken") + "; Path=/");
        reply.header("Set-Cookie", "PersistentToken=" + member.getString("persistentToken") + "; Path=/");
        return reply;
    }

    private JSONObject memberByPersistentToken(String token) throws JSONException {
        for (JSONObject member : members.values()) {
            if (member.getString("persistentToken").equals(token)) {
                return member;
            }
        }
        return null;
    }

    private Reply applicationSignIn(Request r) throws Exception {
        JSONObject member = memberByPersistentToken(r.param("persistentSignToken"));
        JSONObject response = new JSONObject();
        if (member == null) {
            response.put("errorCode", 401).put("errorMessage", "unknown persistentSignToken");
        } else {
            member = member(member.getString("id"));
            response.put("errorCode", 0).put("errorMessage", "");
            response.put("cookies", new JSONObject().put("PublicToken", member.getString("publicToken"))
                    .put("SecureToken", new JSONObject().put("$", member.getString("secureToken"))));
            response.put("clients", new JSONObject().put("cn", member.getString("cn"))
                    .put("DisplayCn", member.getString("cn"))
                    .put("MobileVerification", false)
                    .put("PersistentSignToken", member.getString("persistentToken")));
        }
        return json(200, new JSONObject().put("response", response));
    }

    private JSONObject memberByPublicToken(Request r) throws JSONException {
        String token = r.cookie("PublicToken");
        for (JSONObject member : members.values()) {
            if (member.getString("publicToken").equals(token)) {
                return member;
            }
        }
        return null;
    }

    private JSONObject profileJson(JSONObject member) throws JSONException {
        return new JSONObject().put("cn", member.getString("cn"))
                .put("nickname", member.getString("nickname"))
                .put("profileImageUrl", base + "/img/member-" + member.getString("cn") + ".png")
                .put("profileThumbnailImageUrl", base + "/img/member-" + member.getString("cn") + "-s.png")
                .put("statusMessage", "");
    }

    /** The member (PublicToken cookie) plays the game: the game joins the member's games. */
    private Reply memberAccess(Request r) throws Exception {
        JSONObject member = memberByPublicToken(r);
        if (member == null) {
            return json(200, new JSONObject().put("errorCode", 401).put("errorMessage", "invalid PublicToken"));
        }
        String gameCode = r.param("gameCode");
        JSONArray games = member.getJSONArray("games");
        boolean known = false;
        for (int i = 0; i < games.length(); i++) {
            known |= games.getString(i).equals(gameCode);
        }
        if (!known) {
            games.put(gameCode);
        }
        return json(200, new JSONObject().put("errorCode", 0).put("errorMessage", ""));
    }

    /** cn comes hex AES encrypted with the GMC2 security key and iv; the answer is encrypted the same way. */
    private Reply memberProfiles(Request r) throws Exception {
        JSONObject member = memberByPublicToken(r);
        JSONArray profiles = new JSONArray();
        if (member != null && member.getString("cn").equals(decrypt(r.param("cn")))) {
            profiles.put(profileJson(member));
        }
        return new Reply(TEXT, encrypt(new JSONObject().put("profiles", profiles).toString()).getBytes(UTF8));
    }

    /** The member's buddies: the other members (whether each plays the game is for /profiles to tell); gameCode hex AES encrypted. */
    private Reply memberBuddies(Request r) throws Exception {
        JSONObject member = memberByPublicToken(r);
        JSONArray buddies = new JSONArray();
        if (member != null && !isEmpty(decrypt(r.param("gameCode")))) {
            for (JSONObject other : members.values()) {
                if (other != member) {
                    buddies.put(profileJson(other));
                }
            }
        }
        return new Reply(TEXT, encrypt(new JSONObject().put("buddies", buddies).toString()).getBytes(UTF8));
    }

    private String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(securityKey), "AES"), new IvParameterSpec(bytes(securityIv)));
        return hex(cipher.doFinal(text.getBytes(UTF8)));
    }

    private String decrypt(String hex) throws Exception {
        if (isEmpty(hex)) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bytes(securityKey), "AES"), new IvParameterSpec(bytes(securityIv)));
        return new String(cipher.doFinal(bytes(hex)), UTF8);
    }

    // ---- SKU (billing's product catalogue)

    private static final String SKU_VERSION = "1.0.0";

    private Reply skuVersion(Request r) throws Exception {
        if (isEmpty(r.param("gameCode"))) {
            return json(200, new JSONObject().put("RESULTCODE", "1").put("RESULTMESSAGE", "gameCode is required"));
        }
        return json(200, new JSONObject().put("RESULTCODE", "0").put("RESULTMESSAGE", "").put("LASTUPDATE", SKU_VERSION));
    }

    /** The game's products for the store (param: the SkuData JSON): three gem packs priced for the nation. */
    private Reply skuList(Request r) throws Exception {
        JSONObject query = new JSONObject(r.param("param"));
        String gameCode = query.optString("gameCode");
        String store = query.optString("storeCd");
        if (isEmpty(gameCode)) {
            return json(200, new JSONObject().put("RESULTCODE", "1").put("RESULTMESSAGE", "gameCode is required"));
        }
        boolean korea = "KR".equalsIgnoreCase(query.optString("nationCd"));
        int[] gems = { 100, 550, 1200 };
        String[] prices = korea ? new String[] { "1100", "5500", "11000" } : new String[] { "0.99", "4.99", "9.99" };
        JSONArray data = new JSONArray();
        for (int i = 0; i < gems.length; i++) {
            String productNo = gameCode + "_gem_" + gems[i];
            JSONObject product = new JSONObject();
            product.put("PRODUCT_NO", productNo);
            product.put("STORE_PRODUCT_NO", (isEmpty(store) ? "" : store.toLowerCase(Locale.ENGLISH) + ".") + productNo);
            product.put("PRODUCT_NAME", gems[i] + " gems");
            product.put("PRODUCT_NOTE", "A pack of " + gems[i] + " gems");
            product.put("AMOUNT", prices[i]);
            product.put("DISP_AMOUNT", (korea ? "\u20a9" : "$") + prices[i]);
            product.put("CURRENCY_CD", korea ? "KRW" : "USD");
            product.put("CURRENCY_SYMBOL", korea ? "\u20a9" : "$");
            product.put("DISCOUNT_RATE", "0");
            product.put("IMG_URL", base + "/img/" + productNo + ".png");
            product.put("SOURCE", query.optString("source", "store"));
            product.put("REWARD_ITEM", new JSONArray().put(new JSONObject().put("ITEMID", "gem").put("ITEMNAME", gems[i] + " gems")));
            data.put(product);
        }
        return json(200, new JSONObject().put("RESULTCODE", "0").put("RESULTMESSAGE", "")
                .put("TOTALROWS", data.length()).put("DATA", data));
    }

    // ---- push

    private Reply pushDevices(Request r) throws Exception {
        if (r.method.equals("GET")) {
            JSONObject device = devices.get(r.param("deviceKey"));
            if (device == null) {
                return json(200, new JSONObject().put("errorCode", 404).put("errorMessage", "device not registered"));
            }
            int flag = device.optInt("pushAllowFlag");
            // the device view answers PushAllowFlag 0 when notices or game pushes are allowed (1000NGN)
            boolean allowed = (flag / 100) % 10 == 1 || (flag / 10) % 10 == 1;
            JSONObject view = new JSONObject()
                    .put("DeviceKey", device.optString("deviceKey"))
                    .put("ServiceCode", device.optString("serviceCode"))
                    .put("ChannelCode", device.optInt("channelCode"))
                    .put("UserKey", device.optString("userKey"))
                    .put("PushRegistrationID", device.optString("pushRegistrationID"))
                    .put("PushServiceType", device.optInt("pushServiceType"))
                    .put("PushAllowFlag", allowed ? 0 : 1);
            return json(200, new JSONObject().put("errorCode", 0).put("errorMessage", "").put("device", view));
        }
        JSONObject info = r.json().getJSONObject("pushInformation");
        String deviceKey = info.optString("deviceKey");
        if (isEmpty(deviceKey)) {
            return json(200, new JSONObject().put("errorCode", 400).put("errorMessage", "deviceKey is required"));
        }
        if (r.method.equals("DELETE") || "D".equals(info.optString("operateType"))) {
            devices.remove(deviceKey);
        } else {
            devices.put(deviceKey, info);
        }
        return json(200, new JSONObject().put("errorCode", 0).put("errorMessage", ""));
    }

    private Reply pushMessage(Request r) throws Exception {
        JSONObject message = r.json();
        if (isEmpty(tokens.get(r.headers.getFirst("gameToken")))) {
            return json(200, new JSONObject().put("errorCode", 401).put("errorMessage", "invalid gameToken"));
        }
        JSONArray targets = message.optJSONArray("targetUserList");
        if (targets == null || targets.length() == 0) {
            return json(200, new JSONObject().put("errorCode", 400).put("errorMessage", "targetUserList is empty"));
        }
        pushMessages.add(message);
        System.out.println("[platform] push to " + targets + ": " + message.optJSONObject("payload"));
        // through GCM to the targets' devices whose push setting (1000NGN) allows game pushes
        for (JSONObject device : devices.values()) {
            for (int i = 0; i < targets.length(); i++) {
                if (targets.optString(i).equals(device.optString("userKey")) && device.optInt("pushAllowFlag") / 10 % 10 == 1) {
                    GcmServer.send(device.optString("pushRegistrationID"), message.getJSONObject("payload"));
                }
            }
        }
        return json(200, new JSONObject().put("errorCode", 0).put("errorMessage", ""));
    }

    private Reply pushAllow(Request r) throws Exception {
        if (r.method.equals("GET")) {
            JSONObject allow = allows.get(r.param("registrationId") + ":" + r.param("userKey"));
            JSONObject data = new JSONObject();
            data.put("allowNoticePush", allow == null || allow.optBoolean("allowNoticePush", true));
            data.put("allowGamePush", allow == null || allow.optBoolean("allowGamePush", true));
            data.put("allowNightNoticePush", allow != null && allow.optBoolean("allowNightNoticePush", false));
            return json(200, new JSONObject().put("success", true).put("resultData", data));
        }
        JSONObject body = r.json();
        String registrationId = body.optString("registrationId");
        if (isEmpty(registrationId)) {
            return json(200, new JSONObject().put("success", false).put("errorCode", 400).put("resultData", "registrationId is required"));
        }
        String key = registrationId + ":" + body.optString("userKey");
        JSONObject allow = allows.get(key);
        if (allow == null) {
            allow = new JSONObject();
            allows.put(key, allow);
        }
        for (String name : new String[] { "allowNoticePush", "allowGamePush", "allowNightNoticePush" }) {
            if (body.has(name)) {
                allow.put(name, body.getBoolean(name));
            }
        }
        return json(200, new JSONObject().put("success", true).put("resultData", allow));
    }

    private Reply worldsAllow(Request r, String gameCode) throws Exception {
        String registrationId = r.param("registrationId");
        if (isEmpty(registrationId) || "null".equals(registrationId)) {
            return json(200, new JSONObject().put("success", false).put("resultData", "registrationId is required"));
        }
        String key = gameCode + ":" + registrationId;
        JSONObject worlds = worldAllows.get(key);
        if (worlds == null) {
            worlds = new JSONObject();
            worldAllows.put(key, worlds);
        }
        if (r.method.equals("POST")) {
            JSONObject body = r.json();
            for (Iterator<String> it = body.keys(); it.hasNext();) {
                String world = it.next();
                worlds.put(world, body.getInt(world));
            }
        }
        return json(200, new JSONObject().put("success", true).put("resultData", worlds));
    }

    // ---- MarblePop, notices, game info, rewards, review

    private Reply marblePop(Request r) throws Exception {
        String gameCode = r.param("gameCode");
        JSONArray webViews = new JSONArray();
        // location 1: a web page; location 2: image HTML the SDK caches
        webViews.put(new JSONObject().put("seq", 1).put("webViewLoc", 1).put("priority", 1)
                .put("webViewTypeCd", "1").put("todayEnableFlag", "Y")
                .put("fileUrl", base + "/marblepop/pages/" + gameCode + "-1.html"));
        webViews.put(new JSONObject().put("seq", 2).put("webViewLoc", 2).put("priority", 1)
                .put("webViewTypeCd", "0").put("todayEnableFlag", "Y")
                .put("fileUrl", base + "/marblepop/pages/" + gameCode + "-2.html"));
        JSONObject exitGame = new JSONObject().put("imgUrl", base + "/img/exit-" + gameCode + ".png")
                .put("link", "").put("seq", 3);
        return json(200, new JSONObject()
                .put("webView", new JSONObject().put("webViews", webViews))
                .put("exitView", new JSONObject().put("game", exitGame)));
    }

    private Reply promotionPage(Request r, String name) throws Exception {
        if (name.endsWith("-2.html")) {
            // image HTML: the SDK keeps the <a href> and <img src> it finds
            return page("Promotion", "<a href=\"http://receiveRewardOk?action=close\"><img src=\"" + base
                    + "/img/promotion-" + esc(name.replace(".html", "")) + ".png\"></a>");
        }
        return page("Promotion", "<p>Promotion " + esc(name) + ".</p><p><a href=\"http://receiveRewardOk?action=close\">Get the reward</a></p>");
    }

    /** The notices posted for the game (numbered 1..noticeCount). */
    private int noticeCount = 2;

    /** A test's gateway in trouble: the next request to failPath is answered with the HTTP status failStatus. */
    private String failPath;
    private int failStatus;

    public synchronized void failNext(String path, int status) {
        failPath = path;
        failStatus = status;
    }

    /** Posts (or takes down) notices: the game then has count of them. */
    public synchronized void setNotices(int count) {
        noticeCount = count;
    }

    private Reply noticeCount(Request r, String gameCode) throws Exception {
        return json(200, new JSONObject().put("rtnCode", 0).put("totalCount", noticeCount)
                .put("gameCode", gameCode).put("marketType", r.param("marketType")));
    }

    /** {noticeUrl}/{gameCode}/list and its notices {noticeUrl}/{gameCode}/view/{seq}. */
    private Reply noticePage(Request r, String rest) throws Exception {
        String[] parts = rest.split("/");
        String gameCode = parts[0];
        if (parts.length == 3 && parts[1].equals("view")) {
            return page("Notice " + esc(parts[2]), "<p>Notice " + esc(parts[2]) + " of " + esc(gameCode) + ".</p>");
        }
        StringBuilder list = new StringBuilder("<ul>");
        for (int seq = 1; seq <= noticeCount; seq++) {
            list.append("<li><a href=\"").append(base).append("/mobileNotice/").append(esc(gameCode)).append("/view/")
                    .append(seq).append("\">Notice ").append(seq).append("</a></li>");
        }
        list.append("</ul>");
        return page("Notices", list.toString());
    }

    private static String packageOf(String gameCode) {
        return "com.zalvovan." + gameCode;
    }

    private Reply gameInfo(Request r) throws Exception {
        String gameCode = r.param("gameCode");
        JSONObject game = new JSONObject();
        game.put("gameCode", gameCode);
        game.put("packageName", new JSONObject().put("googlePackage", packageOf(gameCode)));
        game.put("appStores", new JSONArray().put(new JSONObject().put("appStoreType", "googleMobile")
                .put("appStoreUrl", "market://details?id=" + packageOf(gameCode))));
        return json(200, new JSONObject().put("games", new JSONArray().put(game)));
    }

    /** The rewards the achievement server knows: reward code -> title. */
    private static final Map<String, String> REWARDS = new LinkedHashMap<String, String>();
    static {
        REWARDS.put("DAILY_LOGIN", "Daily login bonus");
        REWARDS.put("FIRST_CLEAR", "First clear reward");
        REWARDS.put("FRIENDS_5", "Five friends invited");
    }

    private Reply rewardItems(Request r) throws Exception {
        String gameCode = r.param("gameCode");
        String codes = r.param("rewardCode");
        JSONArray rewards = new JSONArray();
        if (!isEmpty(codes)) {
            for (String code : codes.split(",")) {
                if (REWARDS.containsKey(code)) {
                    rewards.put(new JSONObject().put("rewardCode", code).put("gameName", gameCode)
                            .put("rewardTitle", REWARDS.get(code))
                            .put("rewardImageUrl", base + "/img/reward-" + code + ".png"));
                }
            }
        }
        // resultCode 1: no data
        return json(200, new JSONObject().put("resultCode", rewards.length() == 0 ? 1 : 0).put("rewards", rewards));
    }

    private Reply goodReview(Request r) throws Exception {
        String key = r.param("serviceCode") + ":" + r.param("userKey");
        if (isEmpty(r.param("userKey"))) {
            return json(200, new JSONObject().put("errorCode", 400).put("errorMessage", "userKey is required"));
        }
        boolean rewarded = Boolean.TRUE.equals(reviewRewards.get(key));
        if (r.method.equals("POST")) {
            if (rewarded) {
                return json(200, new JSONObject().put("errorCode", 409).put("errorMessage", "already rewarded"));
            }
            reviewRewards.put(key, true);
            return json(200, new JSONObject().put("errorCode", 0).put("errorMessage", "")
                    .put("rewardCode", "REVIEW_" + r.param("serviceCode")));
        }
        JSONObject answer = new JSONObject();
        answer.put("errorCode", 0).put("errorMessage", "");
        answer.put("open", true).put("rewarded", rewarded).put("accessCount", 3);
        answer.put("title", "Enjoying the game?").put("description", "Leave a review and get a reward.");
        answer.put("buttonMarket", "Review").put("buttonOpinion", "Send an opinion");
        answer.put("buttonLater1", "Later").put("buttonLater2", "Never");
        answer.put("rewardTitle", "Thank you").put("rewardDesc", "Your reward is in the mailbox.").put("buttonClose", "Close");
        answer.put("marketUrl", new JSONObject().put("googlePackage", packageOf(r.param("serviceCode"))));
        return json(200, answer);
    }

    /** {reviewUrl}/reply/{gameCode}/99: an opinion form whose answer page is .../result. */
    private Reply reviewPage(Request r, String path) throws Exception {
        if (path.endsWith("/result")) {
            return page("Thank you", "<p>Your opinion was sent.</p>");
        }
        return page("Your opinion", "<form method=\"get\" action=\"" + base + path + "/result\">"
                + "<textarea name=\"opinion\"></textarea><input type=\"submit\" value=\"Send\"></form>");
    }

    // ---- pages

    private Reply couponPage(Request r, String title) throws Exception {
        return page(title, "<p>Coupons of " + esc(r.cookie("gameCode")) + ".</p>"
                + "<p><a href=\"" + base + "/coupon/coupon/logs\">Used coupons</a></p>");
    }

    private Reply consultPage(Request r) throws Exception {
        return page("Customer support: " + esc(r.param("urlparam")), "<p>Customer support.</p>");
    }

    private Reply freeChargePage(Request r) throws Exception {
        return page("Free charge", "<p><a href=\"http://receiverewardok\">Get free gems</a></p>");
    }

    /** Multipart image upload ("files" plus gameCode, playerID): keeps the file and answers its URL. */
    private Reply upload(Request r) throws Exception {
        String text = new String(r.body, "ISO-8859-1");
        int name = text.indexOf("filename=\"");
        if (name < 0) {
            return json(200, new JSONObject().put("errorCode", 400).put("errorMessage", "no file"));
        }
        String fileName = text.substring(name + "filename=\"".length(), text.indexOf('"', name + "filename=\"".length()));
        int start = text.indexOf("\r\n\r\n", name) + 4;
        int end = text.indexOf("\r\n--", start);
        byte[] content = new byte[end - start];
        System.arraycopy(r.body, start, content, 0, content.length);
        String stored = hex(4) + "-" + fileName;
        uploads.put(stored, content);
        return json(200, new JSONObject().put("errorCode", 0).put("errorMessage", "")
                .put("url", base + "/upload/files/" + stored).put("size", content.length));
    }

    private static Reply page(String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(HTML, html.getBytes(UTF8));
    }

    // ---- helpers

    private static Reply json(int status, JSONObject object) throws IOException {
        return json(status, object.toString());
    }

    private static Reply json(int status, String text) throws IOException {
        Reply reply = new Reply(JSON, text.getBytes(UTF8));
        reply.status = status;
        return reply;
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return hex(data);
    }

    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static int intParam(Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    private static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void parseParams(String text, Map<String, String> params) {
        if (isEmpty(text)) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    /** GET parameters come unencoded from HttpAsyncTask: a value that is no valid encoding stays as it is. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, UTF8);
        } catch (Exception e) {
            return text;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}

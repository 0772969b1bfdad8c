// Stands in for the app's server (https://www.tripguide.example/mobile/..., files over http), Google's reverse geocoder (maps.google.com/maps/api/geocode/json) and WeChat's OAuth API (https://api.weixin.qq.com/sns/...): an in-memory HTTP server on 127.0.0.1, reached as the JVM's HTTP proxy, and over TLS through its HTTPS proxy (a CONNECT tunnel), seeded from seed.json.
package tripserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Replies use the envelope {"status":100,"result":...}; a failure is {"status":101 (102: not
 * logged in),"result":"","error":"..."}. Logged-in calls carry the TokenCode/TokenInfo headers of
 * the User that register/login returned. Request parameters come as a query string (GET) or a
 * JSON body; uploads as multipart file parts. All state lives in memory; reset() reloads the seed.
 */
public class TripServer implements HttpHandler {

    /**
     * Prefix put before seeded /files/ and /share/ paths, upload links, share links and WeChat
     * avatar links; handle serves those by path alone, so the host name only has to reach this
     * server through the proxy.
     */
    public static final String HOST = "http://www.tripguide.example";
    /**
     * The envelope's status values: FAIL is what a Fail carries by default, and NO_LOGIN is what
     * me() throws when no valid token pair came with the request.
     */
    private static final int OK = 100, FAIL = 101, NO_LOGIN = 102;
    /** How far (m) from a seeded city the geocoder still names it. */
    private static final double GEOCODE_RADIUS = 50000;
    /**
     * Space-separated key lists for pick; a key the record lacks is skipped, so a reply holds only
     * the fields that are present.
     */
    private static final String CITY_KEYS = "cityid name smallimage image summary lat lng viewrestaurant viewshop";
    /**
     * Route fields for list replies; scenelist appends " scenes" to this list.
     */
    private static final String ROUTE_KEYS = "viewspotid name summary image needtime address arrivaltype opentime ticket memo lat lng";
    /**
     * Shop fields for list replies; shopdetail appends its detail fields to this list.
     */
    private static final String SHOP_KEYS = "shopid type name image memo";

    /**
     * Its port is the http proxy port that useAsProxy sets, and its thread pool also runs the TLS
     * server, the tunnel's accept loop and the tunnel's copy tasks.
     */
    private final HttpServer mServer;
    /**
     * Serves the same handler over TLS and is reached only through mTunnel, so handle can tell its
     * requests apart as HttpsExchange.
     */
    private final HttpsServer mTlsServer;
    /** The HTTPS proxy's port: a CONNECT opens a tunnel to mTlsServer. */
    private final ServerSocket mTunnel;
    /** This server's key and certificate, and trust in it for the app's side. */
    private final SSLContext mTls;
    /**
     * The raw seed is kept so that reset can parse a fresh copy, which drops every change made in
     * memory.
     */
    private final String mSeedText;
    private final Random mRandom = new Random();
    /**
     * now() uses this formatter only from api, which runs under this object's lock both from
     * handle and from createUser.
     */
    private final SimpleDateFormat mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    /**
     * reset replaces the parsed seed; the arrays below are live members of it, so table() sees
     * every change made through them.
     */
    private JsonObject mSeed;
    private JsonArray mUsers, mRoutes, mRestaurants, mShops, mRemarks, mReplies, mFootprints, mCardPacks, mCouponUses;
    private final Map<String, String[]> mTokens = new HashMap<>();     // tokenCode -> {tokenInfo, userid}
    private final Map<String, String> mCodes = new HashMap<>();        // email -> last code sent
    private final Map<String, String> mWxTokens = new HashMap<>();     // access_token -> openid
    private final Map<String, byte[]> mUploads = new HashMap<>();      // path -> bytes
    private final Set<String> mFiles = new HashSet<>();                // placeholder file paths: the seed's and WeChat avatars
    private final Set<String> mFailOnce = new HashSet<>();             // file paths whose next request fails (tests)
    /**
     * Counter behind id(); reset sets it to 10000, so the first id handed out is "10001". Users,
     * remarks, replies and uploads share it, so no two records get the same id.
     */
    private int mSeq;

    /**
     * Port 0 lets the system pick free ports for all three sockets; neither server answers until
     * start() starts it.
     */
    private TripServer() throws IOException {
        mSeedText = readSeed();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        // Daemon threads, so that pool threads left idle or blocked do not keep the JVM alive.
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "trip-server");
            t.setDaemon(true);
            return t;
        }));
        // Runs keytool as a child process; if it fails, the constructor fails with an IOException.
        mTls = tls();
        mTlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mTlsServer.setHttpsConfigurator(new HttpsConfigurator(mTls));
        mTlsServer.createContext("/", this);
        // Sharing one cached pool lets both servers, the tunnel loop and each tunnel's copy tasks
        // take threads as they need them.
        mTlsServer.setExecutor(mServer.getExecutor());
        mTunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** A key and self-signed certificate for the two https hosts, made by the JDK's keytool. */
    private static SSLContext tls() throws IOException {
        try {
            File store = File.createTempFile("tripserver", ".p12");
            // Only the unique name is wanted: keytool creates the keystore itself and refuses an
            // existing file that is empty.
            store.delete();
            store.deleteOnExit();
            char[] pass = "tripserver".toCharArray();
            // The SAN entry names both https host names the app connects to, so hostname checks
            // pass. The certificate is valid for 3650 days, and keytool's output goes to this
            // process's console.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "tripserver", "-alias", "tripserver",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=www.tripguide.example",
                    "-ext", "SAN=dns:www.tripguide.example,dns:api.weixin.qq.com").inheritIO().start();
            // A non-zero exit of keytool leaves no usable keystore, so construction stops here.
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12"), trust = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            // The trust store starts empty and holds only this certificate, so a client using mTls
            // accepts this server's certificate and no other.
            trust.load(null, null);
            trust.setCertificateEntry("tripserver", keys.getCertificate("tripserver"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(trust);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            // A null SecureRandom lets the provider use its default source.
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            // Callers then only have to handle IOException.
            throw new IOException(e);
        }
    }

    /** The HTTPS proxy: answers each CONNECT and then joins the client to the TLS server's port. */
    private void tunnel() {
        // Each accepted connection is handled on a pool thread, so one slow tunnel does not hold
        // up the next CONNECT.
        while (true) {
            try {
                Socket client = mTunnel.accept();
                mServer.getExecutor().execute(() -> {
                    // Every tunnel goes to mTlsServer whatever host the CONNECT names;
                    // try-with-resources closes both sockets once the copy back to the client
                    // ends.
                    try (Socket c = client; Socket tls = new Socket("127.0.0.1", mTlsServer.getAddress().getPort())) {
                        InputStream in = c.getInputStream();
                        // the CONNECT request ends with an empty line
                        for (int last = 0, b; last != 0x0D0A0D0A && (b = in.read()) != -1; ) last = last << 8 | b;
                        // The 200 is sent only after the whole CONNECT head has been read, so the
                        // bytes the client sends next are its TLS handshake.
                        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        // The client-to-server copy runs on a second thread. shutdownOutput then
                        // tells the TLS server that input has ended, while the reply direction can
                        // still finish.
                        mServer.getExecutor().execute(() -> {
                            try {
                                in.transferTo(tls.getOutputStream());
                                tls.shutdownOutput();
                            } catch (IOException ignored) {
                                // the other side closed the tunnel
                            }
                        });
                        // The server-to-client copy runs on this thread; when it ends, the try
                        // block closes both sockets.
                        tls.getInputStream().transferTo(c.getOutputStream());
                    } catch (IOException ignored) {
                        // the client went away
                    }
                });
            } catch (IOException e) {
                // accept fails once the socket is closed, which ends the loop and frees its pool
                // thread.
                return;
            }
        }
    }

    /** Starts a server with fresh seed state on a free port of 127.0.0.1. */
    public static TripServer start() {
        try {
            TripServer server = new TripServer();
            // The seed is loaded before either server starts, so the first request already sees
            // it.
            server.reset();
            // Started from a daemon thread, so that its dispatcher thread is a daemon too and
            // does not keep the JVM alive.
            Thread starter = new Thread(() -> {
                server.mServer.start();
                server.mTlsServer.start();
            });
            starter.setDaemon(true);
            starter.start();
            // join returns only after both servers have started, so the returned server already
            // answers.
            starter.join();
            // The tunnel's accept loop never returns while the socket is open, so it takes one
            // pool thread for good.
            server.mServer.getExecutor().execute(server::tunnel);
            return server;
        } catch (IOException | InterruptedException e) {
            // Setup failures surface as unchecked exceptions, so start() can be called without a
            // try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Points the JVM's http and https proxies at this server, for every host name, and has https
     * connections trust its certificate.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        // The empty list also takes out the JVM's default exclusions of localhost and 127.*, which
        // would otherwise bypass this proxy.
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        // https traffic goes to the tunnel port, not to mTlsServer directly; each CONNECT becomes
        // a tunnel there.
        System.setProperty("https.proxyPort", String.valueOf(mTunnel.getLocalPort()));
        // Every HttpsURLConnection created after this uses a factory whose trust store holds only
        // this server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(mTls.getSocketFactory());
    }

    /** Drops all state and loads the seed again. */
    public synchronized void reset() {
        // Cleared first because expand refills it from the seed; WeChat avatar paths added by
        // earlier requests are dropped too.
        mFiles.clear();
        mSeed = expand(JsonParser.parseString(mSeedText)).getAsJsonObject();
        mUsers = mSeed.getAsJsonArray("users");
        mRoutes = mSeed.getAsJsonArray("routes");
        mRestaurants = mSeed.getAsJsonArray("restaurants");
        mShops = mSeed.getAsJsonArray("shops");
        mRemarks = mSeed.getAsJsonArray("remarks");
        mReplies = mSeed.getAsJsonArray("replies");
        mFootprints = mSeed.getAsJsonArray("footprints");
        mCardPacks = mSeed.getAsJsonArray("cardpacks");
        // couponuses is not read from the seed; a fresh empty array is added to mSeed on each
        // reset so that table("couponuses") finds it.
        mSeed.add("couponuses", mCouponUses = new JsonArray());
        mTokens.clear();
        mCodes.clear();
        mWxTokens.clear();
        mUploads.clear();
        mFailOnce.clear();
        mSeq = 10000;
    }

    /** Registers an account and returns its login reply (a User with tokens). */
    public synchronized JsonObject createUser(String email, String password, String nickname) {
        JsonObject p = new JsonObject();
        p.addProperty("email", email);
        p.addProperty("password", password);
        // Going through the register call applies the same checks and token creation as the app's
        // own request; a duplicate email throws Fail out to the caller.
        JsonObject user = (JsonObject) api("user/register", p, null, null);
        // register's default nickname is the email's part before '@'; the name given is written
        // both into the stored user and into the returned reply.
        find(mUsers, "userid", s(user, "userid")).addProperty("nickname", nickname);
        user.addProperty("nickname", nickname);
        return user;
    }

    /** Test hook: the next request for this path (e.g. "/files/voice/x.wav" or "/mobile/user/login.html") answers 500. */
    public synchronized void failOnce(String path) {
        // Matched exactly against the request path and used up by the first request that reaches
        // that check; requests to the maps or WeChat hosts, and /mobile/ requests over plain http,
        // never reach it.
        mFailOnce.add(path);
    }

    /** The last code sendCode produced for this email, or null. */
    public synchronized String lastCode(String email) {
        // Each sendCode overwrites the stored code, and a successful resetPassword removes it.
        return mCodes.get(email);
    }

    /** A copy of one state table: users, remarks, replies, footprints, cardpacks or couponuses. */
    public synchronized JsonArray table(String name) {
        // A deep copy, so changes the caller makes do not reach the server's state.
        return mSeed.getAsJsonArray(name).deepCopy();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            // a request through the tunnel names its host only in the Host header
            String host = String.valueOf(uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host")), path = uri.getPath();
            List<Part> files = new ArrayList<>();
            // The body is read and parsed before taking the lock; a parse error lands in the catch
            // below and gives a 500.
            JsonObject p = params(uri.getRawQuery(), ex.getRequestBody().readAllBytes(), files);
            // All dispatch runs under this object's lock, so requests change state one at a time.
            synchronized (this) {
                if (!(ex instanceof HttpsExchange) && (host.contains("weixin") || path.startsWith("/mobile/"))) {
                    // logins, passwords and tokens are taken over TLS only
                    send(ex, 403, "text/plain", "https only");
                } else if (host.contains("maps.google")) {
                    // The geocoder reads a "lat,lng" query, for example latlng=39.9,116.4.
                    send(ex, 200, "application/json; charset=utf-8", geocode(point(s(p, "latlng"))).toString());
                } else if (host.contains("weixin")) {
                    send(ex, 200, "application/json; charset=utf-8", wechat(path, p).toString());
                } else if (mFailOnce.remove(path)) {
                    send(ex, 500, "text/plain", "failed once");
                } else if (path.startsWith("/mobile/")) {
                    // "/mobile/" is eight characters long, so "/mobile/user/login.html" becomes
                    // "user/login".
                    mobile(ex, path.substring(8).replaceAll("\\.html$", ""), p, files);
                } else if (mUploads.containsKey(path)) {
                    // Uploaded bytes are looked up first; seeded placeholder files are generated
                    // anew on each request.
                    send(ex, 200, type(path), mUploads.get(path));
                } else if (mFiles.contains(path)) {
                    send(ex, 200, type(path), file(path));
                } else if (path.startsWith("/share/")) {
                    String html = share(path);
                    // share returns null for an unknown path or id, which becomes a 404.
                    send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? "not found" : html);
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
            }
        } catch (Exception e) {
            // Any exception, including a Fail thrown while geocoding, answers 500 with the
            // exception's text.
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---------------------------------------------------------------- the app's server

    private void mobile(HttpExchange ex, String name, JsonObject p, List<Part> files) throws IOException {
        // A Fail still answers HTTP 200, with its status in the envelope. An unknown call name
        // (null result) answers 404, and a plain result such as "ok" is wrapped as a JSON string.
        JsonObject reply = new JsonObject();
        try {
            Object result = api(name, p, files, auth(ex));
            if (result == null) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            reply.addProperty("status", OK);
            reply.add("result", result instanceof JsonElement ? (JsonElement) result : new JsonPrimitive(result.toString()));
        } catch (Fail f) {
            reply.addProperty("status", f.status);
            reply.addProperty("result", "");
            reply.addProperty("error", f.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString());
    }

    /**
     * Gives the userid only when TokenCode is known and TokenInfo equals its pair; otherwise null.
     * Calls that need a login turn that null into status 102 through me().
     */
    private String auth(HttpExchange ex) {
        String[] t = mTokens.get(ex.getRequestHeaders().getFirst("TokenCode"));
        return t != null && t[0].equals(ex.getRequestHeaders().getFirst("TokenInfo")) ? t[1] : null;
    }

    /**
     * Returns a JsonElement, a String, or null for an unknown name; every failure is thrown as
     * Fail. me is the logged-in userid, or null.
     */
    private Object api(String name, JsonObject p, List<Part> files, String me) {
        switch (name) {
        case "user/register": {
            String email = need(p, "email"), psw = need(p, "password");
            if (find(mUsers, "email", email) != null) throw new Fail("this email is already registered");
            // The new user's nickname is the email's part before '@' and its portrait is empty;
            // the reply already carries a token pair, so the user is logged in at once.
            return login(newUser(email, psw, email.substring(0, email.indexOf('@')), ""));
        }
        case "user/login": {
            JsonObject u;
            // A login with type (a third-party account) matches a user by type and openid; the
            // loop keeps the last match, and an unknown pair creates a new user.
            if (!empty(s(p, "type"))) {
                String type = s(p, "type"), id = need(p, "id");
                u = null;
                for (JsonObject o : list(mUsers)) {
                    if (type.equals(s(o, "type")) && id.equals(s(o, "openid"))) u = o;
                }
                if (u == null) {
                    // Without a nickname the name is "user" + id, for example "user42" for id 42.
                    u = newUser(null, null, empty(s(p, "nickname")) ? "user" + id : s(p, "nickname"), empty(s(p, "portrait")) ? "" : s(p, "portrait"));
                    u.addProperty("type", type);
                    u.addProperty("openid", id);
                }
            } else {
                u = find(mUsers, "email", need(p, "email"));
                // The same message covers an unknown email and a wrong password.
                if (u == null || !need(p, "password").equals(s(u, "password"))) throw new Fail("wrong email or password");
            }
            return login(u);
        }
        case "user/sendCode": {
            String email = need(p, "email");
            if (find(mUsers, "email", email) == null) throw new Fail("this email is not registered");
            // Six digits, padded with zeros: 4217 becomes "004217". The code is returned in the
            // reply as well as being stored.
            String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
            mCodes.put(email, code);
            JsonObject r = new JsonObject();
            r.addProperty("code", code);
            return r;
        }
        case "user/resetPassword": {
            String email = need(p, "email");
            JsonObject u = find(mUsers, "email", email);
            // With no code stored, mCodes.get gives null, which never equals the given code, so
            // the call fails.
            if (u == null || !need(p, "emailcode").equals(mCodes.get(email))) throw new Fail("wrong email code");
            u.addProperty("password", need(p, "password"));
            // A code works once only.
            mCodes.remove(email);
            return "ok";
        }
        case "user/info": {
            String uid = me(me);
            JsonObject r = pick(find(mUsers, "userid", uid), "userid nickname portrait");
            // citynum counts the user's footprints; msgnum counts the replies that repliesTo
            // addresses to the user.
            r.addProperty("citynum", all(mFootprints, "userid", uid).size());
            r.addProperty("msgnum", repliesTo(uid).size());
            return r;
        }
        case "user/updateInfo": {
            JsonObject u = find(mUsers, "userid", me(me));
            // Empty or missing fields leave the stored values unchanged.
            if (!empty(s(p, "portrait"))) u.addProperty("portrait", s(p, "portrait"));
            if (!empty(s(p, "nickname"))) u.addProperty("nickname", s(p, "nickname"));
            return "ok";
        }
        case "user/updatePassword": {
            JsonObject u = find(mUsers, "userid", me(me));
            if (!need(p, "oldpassword").equals(s(u, "password"))) throw new Fail("wrong old password");
            u.addProperty("password", need(p, "password"));
            return "ok";
        }
        case "user/footprintlist": {
            String uid = me(me);
            JsonArray prints = new JsonArray();
            // Footprints are stored in the order they were made, so reversing lists the newest
            // first.
            for (JsonObject f : reversed(all(mFootprints, "userid", uid))) {
                JsonObject o = pick(city(s(f, "cityid")), "cityid name smallimage image lat lng");
                o.addProperty("createtime", s(f, "createtime"));
                prints.add(o);
            }
            JsonObject r = new JsonObject();
            r.addProperty("shareurl", HOST + "/share/footprints/" + uid + ".html");
            r.add("footprints", prints);
            return r;
        }
        case "user/addfootprint": {
            // latlng may be "lat,lng" or a whole geocoder reply; the nearest seeded city is taken
            // with no distance limit here.
            JsonObject city = nearestCity(point(need(p, "latlng")));
            JsonObject r = pick(city, CITY_KEYS);
            // flag 1 means the city is already among the user's footprints and 2 means a new one;
            // a caller who is not logged in always gets 2, and nothing is stored.
            int flag = 2;
            if (me != null) {
                for (JsonObject f : all(mFootprints, "userid", me)) {
                    if (s(city, "cityid").equals(s(f, "cityid"))) flag = 1;
                }
                if (flag == 2) {
                    JsonObject f = new JsonObject();
                    f.addProperty("userid", me);
                    f.addProperty("cityid", s(city, "cityid"));
                    f.addProperty("createtime", now());
                    mFootprints.add(f);
                }
            }
            r.addProperty("flag", flag);
            return r;
        }
        case "viewspot/citylist": {
            JsonObject r = new JsonObject();
            JsonArray hot = new JsonArray(), countrys = new JsonArray();
            // hotcitys holds city ids; an id with no matching city gives an empty object, because
            // pick copes with null.
            for (JsonElement id : mSeed.getAsJsonArray("hotcitys")) hot.add(pick(city(id.getAsString()), CITY_KEYS));
            for (JsonObject c : list(mSeed.getAsJsonArray("countries"))) {
                JsonObject o = pick(c, "countryid name nationalflag");
                JsonArray citys = new JsonArray();
                for (JsonObject city : list(c.getAsJsonArray("citys"))) citys.add(pick(city, CITY_KEYS));
                o.add("citys", citys);
                countrys.add(o);
            }
            r.add("hotcitys", hot);
            r.add("countrys", countrys);
            return r;
        }
        case "viewspot/viewspotlist": {
            String cityid = s(p, "cityid"), key = s(p, "key");
            JsonArray r = new JsonArray();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : list(mRoutes)) {
                String text = (s(o, "name") + " " + s(o, "summary") + " " + s(o, "address")).toLowerCase(Locale.ROOT);
                // An empty cityid means any city; a null key means no text filter, while an empty
                // key matches everything. Matching ignores case and covers name, summary and
                // address.
                if ((empty(cityid) || cityid.equals(s(o, "cityid"))) && (key == null || text.contains(key.toLowerCase(Locale.ROOT)))) found.add(o);
            }
            for (JsonObject o : page(found, p)) r.add(route(o, false));
            return r;
        }
        case "viewspot/scenelist":
            // An unknown id throws "no such viewspot: <id>".
            return route(get(mRoutes, "viewspotid", need(p, "viewspotid")), true);
        case "viewspot/advertisings":
            return mSeed.get("banners");
        case "remark/remarklist": {
            String vid = s(p, "viewspotid");
            // viewspotid takes precedence; without it, restaurantid is required. Remarks come
            // newest first.
            List<JsonObject> found = reversed(!empty(vid) ? all(mRemarks, "viewspotid", vid) : all(mRemarks, "restaurantid", need(p, "restaurantid")));
            return comments(page(found, p), me);
        }
        case "remark/supportOrCancel": {
            String uid = me(me);
            // likes holds the userids that liked the remark; the call toggles them, answering "1"
            // when now liked and "0" when the like was taken back.
            JsonArray likes = get(mRemarks, "remarkid", need(p, "remarkid")).getAsJsonArray("likes");
            JsonPrimitive u = new JsonPrimitive(uid);
            if (likes.contains(u)) {
                likes.remove(u);
                return "0";
            }
            likes.add(u);
            return "1";
        }
        case "remark/remarkviewspot":
        case "remark/remarkrestaurant": {
            String uid = me(me);
            // The call name picks which target id is stored, and comment() later uses it to find
            // the target's name.
            String key = name.endsWith("viewspot") ? "viewspotid" : "restaurantid";
            JsonObject r = new JsonObject();
            r.addProperty("remarkid", id());
            r.addProperty(key, need(p, key));
            r.addProperty("userid", uid);
            // mark must be present and numeric, and an images array must be present; each image is
            // cut to its path field.
            r.addProperty("mark", p.get("mark").getAsInt());
            r.addProperty("content", need(p, "content"));
            r.addProperty("createtime", now());
            JsonArray images = new JsonArray();
            for (JsonObject i : list(p.getAsJsonArray("images"))) images.add(pick(i, "path"));
            r.add("images", images);
            r.add("likes", new JsonArray());
            mRemarks.add(r);
            return "ok";
        }
        case "remark/remarkinfo": {
            JsonObject remark = get(mRemarks, "remarkid", need(p, "remarkid"));
            JsonObject c = comment(remark, me);
            JsonArray evalutions = new JsonArray();
            // Replies are paged in stored order, oldest first.
            for (JsonObject e : page(all(mReplies, "remarkid", s(remark, "remarkid")), p)) {
                JsonObject o = pick(e, "evalutionid userid content time");
                putUser(o, s(e, "userid"));
                evalutions.add(o);
            }
            c.add("evalutions", evalutions);
            return c;
        }
        case "remark/replyremark": {
            String uid = me(me);
            // With evalutionid the reply addresses that reply's author; without it, replyto is ""
            // and the reply addresses the remark's author (see repliesTo).
            String to = s(p, "evalutionid");
            JsonObject e = new JsonObject();
            e.addProperty("evalutionid", id());
            e.addProperty("remarkid", need(p, "remarkid"));
            e.addProperty("userid", uid);
            e.addProperty("content", need(p, "content"));
            e.addProperty("time", now());
            e.addProperty("replyto", empty(to) ? "" : to);
            mReplies.add(e);
            return "ok";
        }
        case "remark/myremarks":
            return comments(page(reversed(all(mRemarks, "userid", me(me))), p), me);
        case "remark/myreplyremarks": {
            // The LinkedHashSet keeps the newest-first order and lists each remark once, however
            // many replies to the user it holds.
            Set<String> ids = new LinkedHashSet<>();
            for (JsonObject e : reversed(repliesTo(me(me)))) ids.add(s(e, "remarkid"));
            List<JsonObject> found = new ArrayList<>();
            for (String id : ids) found.add(find(mRemarks, "remarkid", id));
            return comments(page(found, p), me);
        }
        case "restaurant/restaurants": {
            String cityid = s(p, "cityid"), vid = s(p, "viewspotid");
            // nowlat and nowlng are required numbers; results are sorted nearest first by
            // distance().
            double lat = p.get("nowlat").getAsDouble(), lng = p.get("nowlng").getAsDouble();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : list(mRestaurants)) {
                // viewspotid wins over cityid: a restaurant matches when the spot is in its
                // viewspotids. With neither id given, every restaurant matches.
                if (empty(vid) ? empty(cityid) || cityid.equals(s(o, "cityid")) : o.getAsJsonArray("viewspotids").contains(new JsonPrimitive(vid))) found.add(o);
            }
            found.sort((a, b) -> Double.compare(distance(lat, lng, a), distance(lat, lng, b)));
            JsonArray r = new JsonArray();
            for (JsonObject o : page(found, p)) r.add(restaurant(o, false, me));
            return r;
        }
        case "restaurant/restaurantDetail":
            return restaurant(get(mRestaurants, "restaurantid", need(p, "restaurantid")), true, me);
        case "shop/shops": {
            JsonArray r = new JsonArray();
            // Shops are listed in seed order.
            for (JsonObject o : page(all(mShops, "cityid", need(p, "cityid")), p)) r.add(pick(o, SHOP_KEYS));
            return r;
        }
        case "shop/shopdetail": {
            JsonObject shop = get(mShops, "shopid", need(p, "shopid"));
            JsonObject r = pick(shop, SHOP_KEYS + " route images traffic contactphone shophours coupons");
            // usershop is 1 only when the logged-in caller holds this shop in a card pack, and 0
            // for a caller who is not logged in.
            r.addProperty("usershop", me != null && inCardPack(me, s(shop, "shopid")) ? 1 : 0);
            return r;
        }
        case "shop/myshops": {
            String uid = me(me);
            List<JsonObject> found = new ArrayList<>();
            // Newest card first; each card is resolved to its shop record.
            for (JsonObject c : reversed(all(mCardPacks, "userid", uid))) found.add(find(mShops, "shopid", s(c, "shopid")));
            JsonArray r = new JsonArray();
            for (JsonObject o : page(found, p)) r.add(pick(o, SHOP_KEYS));
            return r;
        }
        case "shop/addusershop": {
            String uid = me(me), shopid = need(p, "shopid");
            // Adding a shop twice stores it once.
            if (!inCardPack(uid, shopid)) {
                JsonObject c = new JsonObject();
                c.addProperty("userid", uid);
                c.addProperty("shopid", shopid);
                mCardPacks.add(c);
            }
            return "ok";
        }
        case "shop/addusercoupon": {
            // Each call appends a new use, with no check on the coupon id or on earlier uses.
            JsonObject use = new JsonObject();
            use.addProperty("userid", me(me));
            use.addProperty("couponid", need(p, "couponid"));
            use.addProperty("time", now());
            mCouponUses.add(use);
            return "ok";
        }
        case "setting/getVersionInfo": {
            // versions is a seed object keyed by apptype.
            JsonElement v = mSeed.getAsJsonObject("versions").get(need(p, "apptype"));
            if (v == null) throw new Fail("no version for this app type");
            return v;
        }
        case "upload/uploadAttachement": {
            JsonArray items = new JsonArray();
            for (Part f : files) {
                // Characters other than letters, digits, '.', '_' and '-' become '_', so "my
                // photo.jpg" becomes "my_photo.jpg"; the fresh id keeps files of the same name
                // apart.
                String path = "/upload/" + id() + "/" + f.filename.replaceAll("[^A-Za-z0-9._-]", "_");
                mUploads.put(path, f.data);
                JsonObject o = new JsonObject();
                // The link is HOST plus the path; handle later finds the bytes by that path.
                o.addProperty("httppath", HOST + path);
                items.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("items", items);
            return r;
        }
        default:
            // mobile turns null into a 404.
            return null;
        }
    }

    private JsonObject newUser(String email, String password, String nickname, String portrait) {
        JsonObject u = new JsonObject();
        u.addProperty("userid", id());
        // Only email accounts get email and password; third-party accounts have neither, so an
        // email login never matches them.
        if (email != null) {
            u.addProperty("email", email);
            u.addProperty("password", password);
        }
        u.addProperty("nickname", nickname);
        u.addProperty("portrait", portrait);
        mUsers.add(u);
        return u;
    }

    /** A User with a fresh token pair. */
    private JsonObject login(JsonObject u) {
        // Each login adds a new pair of 32 hex characters and leaves older pairs valid.
        String code = UUID.randomUUID().toString().replace("-", ""), info = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(code, new String[] {info, s(u, "userid")});
        JsonObject r = pick(u, "userid nickname portrait");
        r.addProperty("tokenCode", code);
        r.addProperty("tokenInfo", info);
        return r;
    }

    private static String me(String me) {
        if (me == null) throw new Fail(NO_LOGIN, "please log in first");
        return me;
    }

    /** Replies by others addressed to uid: to one of its remarks, or to one of its replies. */
    private List<JsonObject> repliesTo(String uid) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject e : list(mReplies)) {
            // An empty replyto addresses the remark's author; otherwise it addresses the author of
            // the reply it names.
            String to = empty(s(e, "replyto")) ? s(find(mRemarks, "remarkid", s(e, "remarkid")), "userid")
                    : s(find(mReplies, "evalutionid", s(e, "replyto")), "userid");
            // A user's replies to their own remarks or replies are not counted.
            if (uid.equals(to) && !uid.equals(s(e, "userid"))) r.add(e);
        }
        return r;
    }

    private JsonArray comments(List<JsonObject> remarks, String me) {
        JsonArray r = new JsonArray();
        for (JsonObject o : remarks) r.add(comment(o, me));
        return r;
    }

    private JsonObject comment(JsonObject remark, String me) {
        // pick deep-copies the fields, so the reply can be extended without touching the stored
        // remark.
        JsonObject c = pick(remark, "remarkid userid mark content createtime images");
        putUser(c, s(remark, "userid"));
        // A remark carries either viewspotid or restaurantid; viewspotname is the name of
        // whichever target it has.
        JsonObject target = remark.has("viewspotid") ? find(mRoutes, "viewspotid", s(remark, "viewspotid"))
                : find(mRestaurants, "restaurantid", s(remark, "restaurantid"));
        c.addProperty("viewspotname", s(target, "name"));
        JsonArray likes = remark.getAsJsonArray("likes");
        c.addProperty("goodnum", likes.size());
        // goodnum counts likes, praise is 1 when the caller liked the remark, and replynum counts
        // all of its replies.
        c.addProperty("praise", me != null && likes.contains(new JsonPrimitive(me)) ? 1 : 0);
        c.addProperty("replynum", all(mReplies, "remarkid", s(remark, "remarkid")).size());
        return c;
    }

    private void putUser(JsonObject o, String uid) {
        // An unknown uid leaves both fields null.
        JsonObject u = find(mUsers, "userid", uid);
        o.addProperty("nickname", s(u, "nickname"));
        o.addProperty("portrait", s(u, "portrait"));
    }

    private JsonObject route(JsonObject o, boolean withScenes) {
        JsonObject r = pick(o, ROUTE_KEYS + (withScenes ? " scenes" : ""));
        // average is taken over every remark on this spot, not just one page.
        r.addProperty("average", average(all(mRemarks, "viewspotid", s(o, "viewspotid"))));
        return r;
    }

    private JsonObject restaurant(JsonObject o, boolean detail, String me) {
        // The detail view adds more fields and, below, the ten newest remarks.
        JsonObject r = pick(o, "restaurantid name image consume lat lng" + (detail ? " images route traffic contactphone shophours foods" : ""));
        List<JsonObject> remarks = all(mRemarks, "restaurantid", s(o, "restaurantid"));
        r.addProperty("average", average(remarks));
        r.addProperty("remarkcount", remarks.size());
        if (detail) {
            List<JsonObject> newest = reversed(remarks);
            r.add("remarks", comments(newest.subList(0, Math.min(10, newest.size())), me));
        }
        return r;
    }

    private boolean inCardPack(String uid, String shopid) {
        for (JsonObject c : all(mCardPacks, "userid", uid)) {
            if (shopid.equals(s(c, "shopid"))) return true;
        }
        return false;
    }

    private static double average(List<JsonObject> remarks) {
        double sum = 0;
        for (JsonObject r : remarks) sum += r.get("mark").getAsDouble();
        // Rounded to one decimal: marks 4, 5, 5 sum to 14, 140/3 rounds to 47, giving 4.7. No
        // remarks gives 0.
        return remarks.isEmpty() ? 0 : Math.round(sum * 10 / remarks.size()) / 10.0;
    }

    // ---------------------------------------------------------------- cities and the geocoder

    private JsonArray cities() {
        JsonArray r = new JsonArray();
        // Cities are flattened out of the countries on each call, so changes to the seed tree show
        // at once.
        for (JsonObject c : list(mSeed.getAsJsonArray("countries"))) r.addAll(c.getAsJsonArray("citys"));
        return r;
    }

    private JsonObject city(String cityid) {
        return find(cities(), "cityid", cityid);
    }

    private JsonObject nearestCity(double[] pt) {
        JsonObject best = null;
        for (JsonObject city : list(cities())) {
            // A linear scan in which ties keep the earlier city; with no cities the result is
            // null.
            if (best == null || distance(pt[0], pt[1], city) < distance(pt[0], pt[1], best)) best = city;
        }
        return best;
    }

    /** A point from "lat,lng" (the geocoder's query) or from a geocoder reply (results[0].geometry.location); a reply without results is refused. */
    private static double[] point(String latlng) {
        if (latlng.startsWith("{")) {
            // The geocoder-reply form: results[0].geometry.location supplies lat and lng.
            JsonArray results = JsonParser.parseString(latlng).getAsJsonObject().getAsJsonArray("results");
            if (results.isEmpty()) throw new Fail("no place is known at this location");
            JsonObject loc = results.get(0).getAsJsonObject().getAsJsonObject("geometry").getAsJsonObject("location");
            return new double[] {loc.get("lat").getAsDouble(), loc.get("lng").getAsDouble()};
        }
        // "39.9,116.4" gives {39.9, 116.4}.
        String[] parts = latlng.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /**
     * Google's reverse-geocoding reply, cut to what user/addfootprint reads: the location of the nearest
     * seeded city within GEOCODE_RADIUS, else no results (ZERO_RESULTS).
     */
    private JsonObject geocode(double[] pt) {
        JsonObject city = nearestCity(pt);
        // Beyond GEOCODE_RADIUS the reply has no results, and point() later refuses such a reply
        // with a Fail.
        if (distance(pt[0], pt[1], city) > GEOCODE_RADIUS) return JsonParser.parseString("{\"results\":[],\"status\":\"ZERO_RESULTS\"}").getAsJsonObject();
        // lat and lng are copied as text from the seed into the JSON.
        return JsonParser.parseString("{\"results\":[{\"geometry\":{\"location\":{\"lat\":" + s(city, "lat") + ",\"lng\":"
                + s(city, "lng") + "}}}],\"status\":\"OK\"}").getAsJsonObject();
    }

    private static double distance(double lat, double lng, JsonObject o) {
        double lat2 = Double.parseDouble(s(o, "lat")), lng2 = Double.parseDouble(s(o, "lng"));
        double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // The haversine formula on a sphere of radius 6371000 m gives metres; from 0,0 to 0,1 that
        // is about 111195 m.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- WeChat OAuth

    /** The WeChat user behind a code is "wx_" + code; the token its code gets reads that user's info. */
    private JsonObject wechat(String path, JsonObject p) {
        JsonObject r = new JsonObject();
        if (path.endsWith("/sns/oauth2/access_token")) {
            // Code "abc" gives openid "wx_abc" and unionid "un_abc"; the access token is random
            // and the refresh token is never checked.
            String code = need(p, "code"), token = "at" + UUID.randomUUID().toString().replace("-", "");
            mWxTokens.put(token, "wx_" + code);
            r.addProperty("access_token", token);
            r.addProperty("refresh_token", "rt" + UUID.randomUUID().toString().replace("-", ""));
            r.addProperty("openid", "wx_" + code);
            r.addProperty("unionid", "un_" + code);
            return r;
        }
        // sns/userinfo
        String openid = mWxTokens.get(s(p, "access_token"));
        // errcode 40001 comes back for an unknown token, or for a token issued to another openid.
        if (openid == null || !openid.equals(s(p, "openid"))) {
            r.addProperty("errcode", 40001);
            r.addProperty("errmsg", "invalid credential, access_token is invalid");
            return r;
        }
        // Registering the avatar path lets handle serve a placeholder PNG for it until the next
        // reset.
        mFiles.add("/files/img/" + openid + ".png");
        r.addProperty("openid", openid);
        // substring(3) drops the "wx_" prefix.
        r.addProperty("nickname", "WeChat " + openid.substring(3));
        r.addProperty("headimgurl", HOST + "/files/img/" + openid + ".png");
        r.addProperty("unionid", "un_" + openid.substring(3));
        return r;
    }

    // ---------------------------------------------------------------- files

    /** Placeholder content: a solid-colour PNG, a short silent WAV, or a small package. */
    private static byte[] file(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The extension picks the format; any path that is neither .png nor .wav gets a zip.
        if (path.endsWith(".png")) {
            // The colour is the low 24 bits of the path's hash, so a path always gets the same
            // colour; the image is 32×32.
            int rgb = path.hashCode() & 0xffffff, w = 32;
            // Each row is one filter byte followed by 32 RGB triples, 97 bytes, so 32 rows make
            // 3104 bytes.
            byte[] raw = new byte[w * (1 + w * 3)];
            for (int i = 0; i < raw.length; i++) {
                int x = i % (1 + w * 3);
                // Filter byte 0 means no filter; x = 1, 2, 3 shift by 16, 8, 0 to take red, green
                // and blue.
                raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw);
            }
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            // IHDR's 13 bytes are width, height, bit depth 8, colour type 2 (RGB), and
            // compression, filter and interlace 0.
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] {8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
        } else if (path.endsWith(".wav")) {
            // 4000 one-byte samples at 8000 Hz make half a second of mono 8-bit audio.
            int n = 4000;
            ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
            // The RIFF size 36 + n is the file length minus 8. The fmt chunk is 16 bytes: PCM 1,
            // one channel, 8000 Hz, 8000 bytes/s, block align 1, 8 bits. The rest is filled with
            // 0x80, the midpoint of unsigned 8-bit samples, which is silence.
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
            while (b.hasRemaining()) b.put((byte) 0x80);
            bytes.write(b.array());
        } else {
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                // The manifest names the requested path, so different paths give different files.
                zip.write(("Manifest-Version: 1.0\nName: " + path + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        // PNG's CRC covers the chunk type and data, not the length.
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static String type(String path) {
        // Only .png and .jpg get an image type; .wav and all else are application/octet-stream.
        return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
    }

    /** Share pages: /share/scene/ID.html, /share/route/ID.html, /share/footprints/USERID.html. */
    private String share(String path) {
        // Any other shape of path gives null, which handle answers with 404.
        Matcher m = Pattern.compile("/share/(scene|route|footprints)/([^/]+)\\.html").matcher(path);
        if (!m.matches()) return null;
        String id = m.group(2);
        JsonObject o = null;
        StringBuilder text = new StringBuilder();
        if (m.group(1).equals("route")) {
            o = find(mRoutes, "viewspotid", id);
            text.append(s(o, "summary"));
        } else if (m.group(1).equals("scene")) {
            // The first scene with that id, in route order, is used.
            for (JsonObject r : list(mRoutes)) {
                if (o == null) o = find(r.getAsJsonArray("scenes"), "sceneid", id);
            }
            text.append(s(o, "content"));
        } else if ((o = find(mUsers, "userid", id)) != null) {
            // The user is copied with nickname as name and portrait as image; the text lists the
            // visited city names in footprint order.
            o = pick(o, "nickname portrait");
            o.addProperty("name", s(o, "nickname"));
            o.addProperty("image", s(o, "portrait"));
            for (JsonObject f : all(mFootprints, "userid", id)) text.append(s(city(s(f, "cityid")), "name")).append(". ");
        }
        // An unknown id or user gives null, and so a 404.
        if (o == null) return null;
        // A title field is preferred over name.
        String title = o.has("title") ? s(o, "title") : s(o, "name");
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><img src=\""
                + s(o, "image") + "\"><p>" + text + "</p></body></html>";
    }

    // ---------------------------------------------------------------- requests and replies

    private static class Part {
        String filename;
        byte[] data;
    }

    /** A GET's query string or a POST's JSON body; a multipart body's file parts go to files. */
    private static JsonObject params(String query, byte[] body, List<Part> files) {
        // ISO-8859-1 maps each byte to one char and back without loss, which the multipart split
        // below relies on.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // A JSON body is decoded again as UTF-8, so non-Latin text arrives intact.
        JsonObject p = text.startsWith("{") ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // Query values are added as strings and replace body keys of the same name; Gson's
                // getAsInt parses numeric strings, so pageNo=2 still reads as 2.
                p.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (text.startsWith("--")) {
            // parts are "--boundary\r\n" headers "\r\n\r\n" bytes "\r\n"; the text keeps each byte as one char
            for (String part : text.split(Pattern.quote(text.substring(0, text.indexOf("\r\n"))))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, Math.max(0, head)));
                if (file.find()) {
                    Part f = new Part();
                    f.filename = file.group(1);
                    // The data runs from after the blank line to just before the CRLF that
                    // precedes the next boundary.
                    f.data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    files.add(f);
                }
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1 tells HttpExchange there is no body, whereas 0 would ask for a chunked reply.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        // Closing the body stream ends the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- seed and JSON helpers

    private static String readSeed() throws IOException {
        // seed.json is read from the classpath, beside this class.
        try (InputStream in = TripServer.class.getResourceAsStream("seed.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Seed paths "/files/..." and "/share/..." become full URLs; the /files/ ones are served. */
    private JsonElement expand(JsonElement e) {
        // Walks the tree and edits it in place: "/files/img/a.png" is recorded raw in mFiles and
        // becomes HOST + "/files/img/a.png".
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(expand(entry.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, expand(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String v = e.getAsString();
            if (v.startsWith("/files/")) mFiles.add(v);
            if (v.startsWith("/files/") || v.startsWith("/share/")) return new JsonPrimitive(HOST + v);
        }
        return e;
    }

    private String id() {
        // Increments first, so after reset the first id is "10001".
        return String.valueOf(++mSeq);
    }

    private String now() {
        return mTime.format(new Date());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // Missing keys, JSON null and a null object all give null; numbers come back as text, and
        // objects or arrays as JSON text.
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(JsonObject p, String key) {
        String v = s(p, key);
        // A missing or empty value throws "<key> is required", which becomes status 101.
        if (empty(v)) throw new Fail(key + " is required");
        return v;
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        // Every element must be a JSON object, or getAsJsonObject throws.
        for (JsonElement e : a) r.add(e.getAsJsonObject());
        return r;
    }

    private static List<JsonObject> all(JsonArray a, String key, String value) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : list(a)) {
            // A null value matches no record.
            if (value != null && value.equals(s(o, key))) r.add(o);
        }
        return r;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        List<JsonObject> r = all(a, key, value);
        // The first match in stored order, or null.
        return r.isEmpty() ? null : r.get(0);
    }

    private static JsonObject get(JsonArray a, String key, String value) {
        JsonObject o = find(a, key, value);
        // The message drops "id" from the key: shopid and 7 give "no such shop: 7".
        if (o == null) throw new Fail("no such " + key.replace("id", "") + ": " + value);
        return o;
    }

    private static List<JsonObject> reversed(List<JsonObject> l) {
        // Reverses the given list in place, so callers pass fresh lists from all().
        Collections.reverse(l);
        return l;
    }

    /** Page pageNo (counted from 1) of pageSize rows. */
    private static List<JsonObject> page(List<JsonObject> l, JsonObject p) {
        // pageSize and pageNo must both be present. With pageNo 2 and pageSize 10 on 15 rows, from
        // is 10 and rows 10..14 come back; a page past the end, or pageNo below 1, gives an empty
        // list.
        int size = p.get("pageSize").getAsInt(), from = (p.get("pageNo").getAsInt() - 1) * size;
        return from < 0 || from >= l.size() ? new ArrayList<JsonObject>() : l.subList(from, Math.min(l.size(), from + size));
    }

    private static JsonObject pick(JsonObject o, String keys) {
        JsonObject r = new JsonObject();
        for (String k : keys.split(" ")) {
            // Values are deep-copied, so changes to the reply do not reach the stored record; a
            // null object gives an empty result.
            if (o != null && o.has(k)) r.add(k, o.get(k).deepCopy());
        }
        return r;
    }

    /**
     * Thrown by api and its helpers and caught by mobile, which puts status and message into the
     * envelope; outside mobile it becomes a 500.
     */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(String message) {
            this(FAIL, message);
        }

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}

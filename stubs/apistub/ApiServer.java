/*
 * Stand-in for the NewsDeck app's backend API (https://api.host.example/api/v2), used for runs and
 * tests on this machine. A small HTTP server on 127.0.0.1 that serves, under /api/v2/, the
 * endpoints the app's INewsDeckClient calls, from the catalogue in catalogue.json beside it and
 * from the state the requests build: accounts with passwords, session tokens, bookmarks, options,
 * avatars, support messages and password-reset requests. State lives in memory for the server's
 * life. Start it with ApiServer.start(port) or from the command line: java apistub.ApiServer [port].
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers each request by parsing it into a Call and routing it while holding the server's lock,
 * so handlers run one at a time over the shared maps. A Refusal, a bad number or date, or any
 * other runtime error becomes a JSON envelope holding an "error" and its status. GETs under media/
 * and page/ skip the API-key check and the down switch; every other route needs the key. owner()
 * then matches the session token to the user id in the path. Sign-ins store a random 16-byte hex
 * token and return it in the token header.
 */
public final class ApiServer {

    /** The key the app sends on every call (NewsDeckClient.addHeadersInterceptor). */
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String HEADER_API_KEY = "X-VDM-Api-Key";
    /** Issued on sign-in, sign-up and social connects; required where a user's own data is used. */
    public static final String HEADER_API_TOKEN = "X-VDM-Api-Token";
    private static final String HEADER_UNIQID = "X-VDM-Uniqid";
    private static final String PREFIX = "/api/v2/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final DateTimeFormatter TIMELINE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Catalogue catalogue;
    private final byte[] placeholderJpeg;
    private final byte[] placeholderPng;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, Account.Avatar> avatars = new HashMap<>();
    private final List<Map<String, String>> supportMessages = new ArrayList<>();
    private final List<String> resetRequests = new ArrayList<>();
    private long nextAvatarId = 1;
    private boolean down;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        catalogue = new Catalogue(baseUrl + "api/v2/", System.currentTimeMillis());
        placeholderJpeg = Catalogue.read("placeholder.jpg");
        placeholderPng = Catalogue.read("placeholder.png");
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on 127.0.0.1 at the given port, or at a free one when the port is 0.
     * Its base address is getBaseUrl(); the app's calls go to that address plus "api/v2/...".
     */
    public static ApiServer start(int port) throws IOException {
        final ApiServer apiServer = new ApiServer(port);
        apiServer.server.start();
        return apiServer;
    }

    /** The base address, like "http://127.0.0.1:PORT/". */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** While down, every API call is answered 503, as in an outage; pictures and pages still load. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /** The e-mail addresses password resets were asked for, in order. */
    public synchronized List<String> getResetRequests() {
        return new ArrayList<>(resetRequests);
    }

    /** The support messages received (name, email, subject, message), in order. */
    public synchronized List<Map<String, String>> getSupportMessages() {
        return new ArrayList<>(supportMessages);
    }

    public static void main(String[] args) throws IOException {
        final ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("NewsDeck API stand-in listening on " + apiServer.getBaseUrl()
                + " (endpoints under api/v2/, header " + HEADER_API_KEY + ": " + API_KEY + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            final Call call = new Call(exchange);
            synchronized (this) {
                reply = route(call);
            }
        } catch (Refusal refusal) {
            reply = Reply.error(refusal.status, refusal.getMessage());
        } catch (NumberFormatException | DateTimeParseException e) {
            reply = Reply.error(400, "bad number or date: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().putAll(reply.headers);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Call c) throws Refusal {
        if (c.path == null) {
            throw new Refusal(404, "not under " + PREFIX);
        }
        // Pictures and pages are loaded by Glide and the web view, which send no API key.
        if (c.method.equals("GET") && c.path.startsWith("media/")) {
            return media(c.path.substring("media/".length()));
        }
        if (c.method.equals("GET") && c.path.startsWith("page/")) {
            final String html = catalogue.page(c.path.substring("page/".length()));
            if (html == null) {
                throw new Refusal(404, "no such page");
            }
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (!API_KEY.equals(c.header(HEADER_API_KEY))) {
            throw new Refusal(403, "missing or wrong " + HEADER_API_KEY);
        }
        if (down) {
            throw new Refusal(503, "service unavailable");
        }
        // Numbers in the path (user and article ids) read as "#"; Call.id() gives the first one.
        switch (c.method + " " + c.path.replaceAll("\\d+", "#")) {
            case "POST user/authenticate":
                return authenticate(c);
            case "POST user":
                return createUser(c);
            case "POST user/connect/facebook":
                return connect(c, true);
            case "POST user/connect/twitter":
                return connect(c, false);
            case "GET user/logout":
                return logout(c);
            case "POST user/resetpassword":
                return resetPassword(c);
            case "GET user/#/profile":
                return Reply.ok(owner(c).profile(catalogue, true));
            case "GET user/#/member":
                return Reply.ok(account(c.id()).profile(catalogue, false));
            case "GET user/#/options":
                return Reply.ok(owner(c).options());
            case "PUT user/#/moreinfos":
                return editOptions(c, owner(c));
            case "GET user/#/favorites":
                return paged(new ArrayList<>(owner(c).bookmarks), c.intQuery("page[number]", 1), c.intQuery("page[bypage]", 50));
            case "PUT user/#/profile":
                return editProfile(c, owner(c));
            case "POST user/#/avatar":
                return uploadAvatars(c, owner(c));
            case "DELETE user/avatar/#/all":
                return deleteAvatars(owner(c));
            case "PUT user/edit/email/#":
                return editEmail(c, owner(c));
            case "PUT user/edit/password/#":
                return editPassword(c, owner(c));
            case "PATCH article/#/bookmark":
                return toggleBookmark(c);
            case "GET article/list":
                return articleList(c);
            case "GET article/#":
                return Reply.ok(catalogue.article(article(c.id()), true));
            case "GET home/list":
                return Reply.ok(catalogue.home());
            case "GET appconfig":
                return Reply.ok(catalogue.config());
            case "GET keyword":
                final JsonArray keywords = catalogue.keywords();
                return Reply.json(200, meta(1, Math.max(1, keywords.size()), keywords.size()), keywords, null);
            case "POST support":
                return support(c);
            default:
                throw new Refusal(404, "no such endpoint: " + c.method + " " + PREFIX + c.path);
        }
    }

    /** Always 200, so that the app can sign out even with a token the server forgot. */
    private Reply logout(Call c) {
        if (c.header(HEADER_API_TOKEN) != null) {
            sessions.remove(c.header(HEADER_API_TOKEN));
        }
        return Reply.ok(JsonNull.INSTANCE);
    }

    private Reply editEmail(Call c, Account account) throws Refusal {
        final String email = trim(c.form("email"));
        checkEmail(email, account);
        account.email = email;
        account.touch();
        return Reply.ok(account.userData(catalogue.mediaUrl(), true));
    }

    private Reply editPassword(Call c, Account account) throws Refusal {
        final String password = c.form("password");
        if (password == null || password.isEmpty() || !password.equals(c.form("confirm_password"))) {
            throw new Refusal(400, "password missing or different from its confirmation");
        }
        account.setPassword(password, random);
        account.touch();
        return Reply.ok(account.userData(catalogue.mediaUrl(), true));
    }

    private Reply authenticate(Call c) throws Refusal {
        final String login = trim(c.form("login"));
        Account found = null;
        for (Account account : accounts.values()) {
            if (account.username.equalsIgnoreCase(login) || (!account.email.isEmpty() && account.email.equalsIgnoreCase(login))) {
                found = account;
            }
        }
        if (found == null || !found.checkPassword(c.form("password"))) {
            throw new Refusal(401, "wrong login or password");
        }
        return signedIn(found);
    }

    private Reply createUser(Call c) throws Refusal {
        final String username = trim(c.form("username"));
        final String email = trim(c.form("email"));
        final String password = c.form("password");
        if (username.isEmpty() || password == null || password.isEmpty()) {
            throw new Refusal(400, "username and password are required");
        }
        if (!password.equals(c.form("confirm_password"))) {
            throw new Refusal(400, "password and confirmation differ");
        }
        checkEmail(email, null);
        if (usernameTaken(username)) {
            throw new Refusal(409, "username already in use");
        }
        final Account account = newAccount(username, email, "newsdeck");
        account.setPassword(password, random);
        return signedIn(account);
    }

    /**
     * Facebook or Twitter sign-in: the account with that network id, else a new one named after
     * the given name.
     */
    private Reply connect(Call c, boolean facebook) throws Refusal {
        final long networkId = Long.parseLong(trim(c.form("id")));
        final String email = trim(c.form("email"));
        if (networkId <= 0) {
            throw new Refusal(400, "id must be a positive number");
        }
        Account found = null;
        for (Account account : accounts.values()) {
            if ((facebook ? account.fbid : account.twid) == networkId) {
                found = account;
            }
        }
        if (found == null) {
            if (!email.isEmpty()) {
                checkEmail(email, null);
            }
            final String name = trim(c.form("name")).replaceAll("\\s+", "");
            found = newAccount(name.isEmpty() ? "user" : name, email, facebook ? "facebook" : "twitter");
        }
        if (facebook) {
            found.fbid = networkId;
        } else {
            found.twid = networkId;
        }
        return signedIn(found);
    }

    private Reply resetPassword(Call c) throws Refusal {
        final String email = trim(c.form("email"));
        resetRequests.add(email);
        for (Account account : accounts.values()) {
            if (!email.isEmpty() && account.email.equalsIgnoreCase(email)) {
                return Reply.ok(GSON.toJsonTree("A link to choose a new password was sent to " + email));
            }
        }
        throw new Refusal(404, "no account with this e-mail address");
    }

    private Reply editOptions(Call c, Account account) {
        final List<Long> excluded = new ArrayList<>();
        for (String value : c.formAll("user_content_types_filters[]")) {
            final long type = Long.parseLong(value.trim());
            // The app sends a single 0 for "nothing excluded".
            if (type > 0 && !excluded.contains(type)) {
                excluded.add(type);
            }
        }
        account.excludedTypes.clear();
        account.excludedTypes.addAll(excluded);
        return Reply.ok(account.options());
    }

    private Reply editProfile(Call c, Account account) throws Refusal {
        final LocalDate birthday = LocalDate.parse(trim(c.form("birthday")));
        final String title = trim(c.form("title"));
        if (!Arrays.asList("mr", "mrs", "miss").contains(title)) {
            throw new Refusal(400, "title must be mr, mrs or miss");
        }
        account.birthday = birthday;
        account.title = title;
        account.city = trim(c.form("city"));
        account.touch();
        return Reply.ok(account.userData(catalogue.mediaUrl(), true));
    }

    /** Stores part img_k as avatar k; the slots not sent keep what they held. */
    private Reply uploadAvatars(Call c, Account account) throws Refusal {
        final Map<String, Part> parts = c.multipart();
        int stored = 0;
        for (int k = 0; k < account.avatars.length; k++) {
            final Part part = parts.get("img_" + (k + 1));
            if (part != null && part.bytes.length > 0) {
                final String type = part.type.equals("image/jpg") ? "image/jpeg" : part.type;
                setAvatar(account, k, new Account.Avatar(nextAvatarId++, part.bytes, type));
                stored++;
            }
        }
        if (stored == 0) {
            throw new Refusal(400, "no non-empty part img_1, img_2 or img_3");
        }
        account.touch();
        return Reply.ok(account.profile(catalogue, true));
    }

    private Reply deleteAvatars(Account account) {
        for (int k = 0; k < account.avatars.length; k++) {
            setAvatar(account, k, null);
        }
        account.touch();
        return Reply.ok(account.userData(catalogue.mediaUrl(), true));
    }

    private void setAvatar(Account account, int k, Account.Avatar avatar) {
        if (account.avatars[k] != null) {
            avatars.remove(account.avatars[k].id);
        }
        account.avatars[k] = avatar;
        if (avatar != null) {
            avatars.put(avatar.id, avatar);
        }
    }

    /** Adds the article to the bookmarks of the user, answering {}, or removes it, answering null. */
    private Reply toggleBookmark(Call c) throws Refusal {
        final Long userId = c.header(HEADER_API_TOKEN) == null ? null : sessions.get(c.header(HEADER_API_TOKEN));
        final String uniqId = c.header(HEADER_UNIQID);
        if (userId == null || uniqId == null || Long.parseLong(uniqId.trim()) != userId) {
            throw new Refusal(401, "sign-in required: " + HEADER_API_TOKEN + " of the user in " + HEADER_UNIQID);
        }
        final long articleId = article(c.id());
        final Account account = accounts.get(userId);
        if (account.bookmarks.remove(articleId)) {
            return Reply.ok(JsonNull.INSTANCE);
        }
        account.bookmarks.add(articleId);
        return Reply.ok(new JsonObject());
    }

    private Reply articleList(Call c) throws Refusal {
        final List<Integer> statuses = new ArrayList<>();
        for (String status : c.queryAll("status[]")) {
            statuses.add(Integer.parseInt(status.trim()));
        }
        final List<Long> keywordIds = new ArrayList<>();
        for (String keyword : c.queryAll("keyword[]")) {
            keywordIds.add(Long.parseLong(keyword.trim()));
        }
        // "orderby[m.progress]" is accepted; newest first is the only order kept here.
        final String expr = trim(c.query("expr"));
        final List<Long> ids = catalogue.find(statuses, keywordIds, localTime(c.query("after")),
                localTime(c.query("before")), expr.isEmpty() ? null : expr);
        return paged(ids, c.intQuery("page[number]", 1), c.intQuery("page[bypage]", 20));
    }

    /** Timeline bounds come as "yyyy-MM-dd HH:mm:ss" in the device's (here: this JVM's) zone. */
    private static Long localTime(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return LocalDateTime.parse(value.trim(), TIMELINE_DATE).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** One page of articles with its meta; past the last page, an empty list. */
    private Reply paged(List<Long> ids, int page, int perPage) throws Refusal {
        if (page < 1 || perPage < 1) {
            throw new Refusal(400, "page[number] and page[bypage] must be at least 1");
        }
        final int from = (int) Math.min((long) (page - 1) * perPage, ids.size());
        final int to = Math.min(from + perPage, ids.size());
        return Reply.json(200, meta(page, perPage, ids.size()), catalogue.articles(ids.subList(from, to)), null);
    }

    private static JsonObject meta(int page, int perPage, int total) {
        final int pageCount = (total + perPage - 1) / perPage;
        final JsonObject meta = new JsonObject();
        meta.addProperty("per_page", perPage);
        meta.addProperty("page", page);
        meta.addProperty("total_count", total);
        meta.addProperty("page_count", pageCount);
        meta.addProperty("has_next", page < pageCount);
        return meta;
    }

    private Reply support(Call c) throws Refusal {
        final Map<String, String> message = new LinkedHashMap<>();
        for (String field : Arrays.asList("name", "email", "subject", "message")) {
            message.put(field, trim(c.form(field)));
            if (message.get(field).isEmpty()) {
                throw new Refusal(400, field + " is required");
            }
        }
        if (!EMAIL.matcher(message.get("email")).matches()) {
            throw new Refusal(400, "invalid e-mail address");
        }
        supportMessages.add(Collections.unmodifiableMap(message));
        final JsonObject data = new JsonObject();
        data.addProperty("id", supportMessages.size());
        return Reply.ok(data);
    }

    private Reply media(String name) throws Refusal {
        final Matcher avatar = Pattern.compile("avatar-(\\d{1,18})\\.jpg").matcher(name);
        if (avatar.matches()) {
            final Account.Avatar found = avatars.get(Long.parseLong(avatar.group(1)));
            if (found == null) {
                throw new Refusal(404, "no such avatar");
            }
            return new Reply(200, found.contentType, found.bytes);
        }
        if (!catalogue.givesPicture(name)) {
            throw new Refusal(404, "no such picture");
        }
        return name.endsWith(".png") ? new Reply(200, "image/png", placeholderPng) : new Reply(200, "image/jpeg", placeholderJpeg);
    }

    private Reply signedIn(Account account) {
        final byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        final String token = Account.hex(bytes);
        sessions.put(token, account.id);
        return Reply.ok(account.userData(catalogue.mediaUrl(), true)).header(HEADER_API_TOKEN, token);
    }

    /** The account of the path's user id, when the request's token belongs to that user. */
    private Account owner(Call c) throws Refusal {
        final String token = c.header(HEADER_API_TOKEN);
        final Long userId = token == null ? null : sessions.get(token);
        if (userId == null || userId != c.id()) {
            throw new Refusal(401, "sign-in required: " + HEADER_API_TOKEN + " of user " + c.id());
        }
        return accounts.get(userId);
    }

    private Account account(long id) throws Refusal {
        if (!accounts.containsKey(id)) {
            throw new Refusal(404, "no such user");
        }
        return accounts.get(id);
    }

    private long article(long id) throws Refusal {
        if (!catalogue.hasArticle(id)) {
            throw new Refusal(404, "no such article");
        }
        return id;
    }

    private Account newAccount(String username, String email, String origin) {
        final Account account = new Account(accounts.size() + 1, username, email, origin);
        accounts.put(account.id, account);
        return account;
    }

    private boolean usernameTaken(String username) {
        for (Account account : accounts.values()) {
            if (account.username.equalsIgnoreCase(username)) {
                return true;
            }
        }
        return false;
    }

    private void checkEmail(String email, Account owner) throws Refusal {
        if (!EMAIL.matcher(email).matches()) {
            throw new Refusal(400, "invalid e-mail address");
        }
        for (Account account : accounts.values()) {
            if (account != owner && account.email.equalsIgnoreCase(email)) {
                throw new Refusal(409, "e-mail address already in use");
            }
        }
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }

    /** An answer refused with an HTTP status. */
    private static final class Refusal extends Exception {

        private static final long serialVersionUID = 1L;

        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Part {

        final byte[] bytes;
        final String type;

        Part(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private static final class Reply {

        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, List<String>> headers = new HashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** The app's envelope {"meta", "data"}, plus "error" on a refusal. */
        static Reply json(int status, JsonElement meta, JsonElement data, String error) {
            final JsonObject envelope = new JsonObject();
            envelope.add("meta", meta);
            envelope.add("data", data);
            if (error != null) {
                envelope.addProperty("error", error);
            }
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message) {
            return json(status, JsonNull.INSTANCE, JsonNull.INSTANCE, message);
        }

        static Reply ok(JsonElement data) {
            return json(200, JsonNull.INSTANCE, data, null);
        }

        Reply header(String name, String value) {
            headers.put(name, Collections.singletonList(value));
            return this;
        }
    }

    /** One request: method, path under /api/v2/, headers, query and form fields, body. */
    private static final class Call {

        final String method;
        /** The path after /api/v2/, or null for any other path. */
        final String path;
        final HttpExchange exchange;
        final String contentType;
        final byte[] body;
        final Map<String, List<String>> query;
        final Map<String, List<String>> form;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            final String rawPath = exchange.getRequestURI().getPath();
            path = rawPath.startsWith(PREFIX) ? rawPath.substring(PREFIX.length()) : null;
            final String type = exchange.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            body = Catalogue.readAll(exchange.getRequestBody());
            query = decode(exchange.getRequestURI().getRawQuery());
            form = decode(contentType.startsWith("application/x-www-form-urlencoded")
                    ? new String(body, StandardCharsets.UTF_8) : null);
        }

        private static Map<String, List<String>> decode(String encoded) throws UnsupportedEncodingException {
            final Map<String, List<String>> fields = new HashMap<>();
            if (encoded != null && !encoded.isEmpty()) {
                for (String pair : encoded.split("&")) {
                    final int equals = pair.indexOf('=');
                    final String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                    final String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                    fields.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
                }
            }
            return fields;
        }

        /** The first number in the path: the user or article id. */
        long id() {
            final Matcher number = Pattern.compile("\\d+").matcher(path);
            number.find();
            return Long.parseLong(number.group());
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String form(String name) {
            return form.containsKey(name) ? form.get(name).get(0) : null;
        }

        List<String> formAll(String name) {
            return form.containsKey(name) ? form.get(name) : Collections.<String>emptyList();
        }

        String query(String name) {
            return query.containsKey(name) ? query.get(name).get(0) : null;
        }

        List<String> queryAll(String name) {
            return query.containsKey(name) ? query.get(name) : Collections.<String>emptyList();
        }

        int intQuery(String name, int fallback) {
            final String value = query(name);
            return value == null ? fallback : Integer.parseInt(value.trim());
        }

        /** The parts of a multipart/form-data body by name: their bytes and content type. */
        Map<String, Part> multipart() throws Refusal {
            final Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!contentType.startsWith("multipart/form-data") || !boundary.find()) {
                throw new Refusal(400, "multipart/form-data expected");
            }
            final byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            final byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            final Map<String, Part> parts = new HashMap<>();
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                final int from = start + delimiter.length + 2;
                final int next = indexOf(body, delimiter, from);
                final int dataStart = indexOf(body, headEnd, from) + headEnd.length;
                if (next < 0 || dataStart < headEnd.length || dataStart > next - 2) {
                    break;
                }
                final String head = new String(body, from, dataStart - from, StandardCharsets.ISO_8859_1);
                final Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
                final Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                if (name.find()) {
                    parts.put(name.group(1), new Part(Arrays.copyOfRange(body, dataStart, next - 2),
                            type.find() ? type.group(1).toLowerCase() : "application/octet-stream"));
                }
                start = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}

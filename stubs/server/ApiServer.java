// Stand-in for the tool's HTTP API server and for the cloud store's upload host (Qiniu), which
// can't be had here. A small working server on loopback: it answers the API methods the app's
// requests send, keeps the archives players share and the files they upload, lists, filters,
// pages and serves them, and serves the tool config, the per-game config and the help page from
// the files beside it. Methods named reviewer... stand for the store's reviewers, who publish,
// recommend and reject shared archives.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class ApiServer {
    /**
     * The secret the app signs its requests with.
     */
    public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    public static final int CODE_OK = 0;
    public static final int CODE_BAD_SIGN = 1001;
    public static final int CODE_LOGIN_EXPIRED = 1010;
    public static final int CODE_NOT_FOUND = 1404;
    private static final File HERE = new File("stubs/server");

    private final HttpServer http;
    private final String base;
    private final File storage;
    private final JSONObject config;
    private final JSONArray categories;
    private final Map<String, JSONObject> archives = new LinkedHashMap<>();
    private final Set<String> rejectedUsers = new HashSet<>();
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    /**
     * Every API call received, as {"method", "params", "user"}, for whoever watches the server.
     */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private long nextId = 1000;

    private ApiServer(int port, File storage) throws IOException {
        this.storage = storage;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        JSONObject file = JSON.parseObject(read(new File(HERE, "tool_config.json")).replace("${base}", base));
        config = file.getJSONObject("config");
        categories = file.getJSONArray("categories");
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /**
     * Listens on the loopback port (0 picks a free one) and keeps uploads under storage.
     */
    public static ApiServer start(int port, File storage) throws IOException {
        storage.mkdirs();
        return new ApiServer(port, storage);
    }

    public void stop() {
        http.stop(0);
    }

    public String base() {
        return base;
    }

    /**
     * The tool config as served; changes apply to later fetches.
     */
    public JSONObject config() {
        return config;
    }

    // ---- the store's side: other players' archives and the reviewers' decisions ----

    /**
     * A player's archive, with its pictures, as the reviewers find it: pending ("draft") until
     * reviewed.
     */
    public synchronized JSONObject shareArchive(String userId, String name, String description, byte[] file,
                                                String packageName, int versionCode, String categoryIds, byte[]... pictures) {
        String key = "media/frmres/" + md5(file);
        store(key, file);
        List<String> picKeys = new ArrayList<>();
        for (byte[] picture : pictures) {
            picKeys.add("media/images/" + md5(picture));
            store(picKeys.get(picKeys.size() - 1), picture);
        }
        JSONObject params = new JSONObject();
        params.put("userId", userId);
        params.put("archiveName", name);
        params.put("description", description);
        params.put("archiveFile", key);
        params.put("archiveSize", String.valueOf(file.length));
        params.put("packageName", packageName);
        params.put("versionCode", String.valueOf(versionCode));
        params.put("versionName", "1." + versionCode);
        params.put("categoryIds", categoryIds);
        params.put("archivePic", String.join(",", picKeys));
        return addArchive(params);
    }

    public synchronized void reviewerPublish(String id, boolean recommended) {
        JSONObject archive = archives.get(id);
        archive.put("status", "published");
        archive.put("top", recommended);
    }

    /**
     * Rejects (or, with "unpublished", takes down) an archive and tells its uploader.
     */
    public synchronized void reviewerReject(String id, String status, String reason) {
        JSONObject archive = archives.get(id);
        archive.put("status", status);
        archive.put("rejectReason", reason);
        rejectedUsers.add(archive.getString("creatorId"));
    }

    public synchronized List<JSONObject> archives() {
        return new ArrayList<>(archives.values());
    }

    /**
     * An uploaded file, or null.
     */
    public byte[] file(String key) throws IOException {
        File file = new File(storage, key);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api")) {
                api(exchange);
            } else if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if ("POST".equals(exchange.getRequestMethod())) {
                upload(exchange, path);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String method = query.get("method");
        JSONObject params = JSON.parseObject(new String(body(exchange), StandardCharsets.UTF_8)).getJSONObject(method);
        String user = exchange.getRequestHeaders().getFirst("X-Client-User");
        JSONObject record = new JSONObject();
        record.put("method", method);
        record.put("params", params);
        record.put("user", user);
        synchronized (received) {
            received.add(record);
        }
        JSONObject result;
        if (!sign(method, params).equals(params.getString("token")) || !sign(method, params).equals(query.get("sign"))) {
            result = answer(CODE_BAD_SIGN, "签名错误", null);
        } else {
            result = call(method, params, user);
        }
        JSONObject reply = new JSONObject();
        reply.put(method, result);
        send(exchange, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The signature rule: the parameters other than the token, sorted by name as "name=value&",
     * then the method, "&" and the secret, hashed with MD5.
     */
    public static String sign(String method, JSONObject params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (!entry.getKey().equals("token")) {
                sorted.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return md5(text.append(method).append('&').append(SIGN_SECRET).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject answer(int code, String msg, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    private synchronized JSONObject call(String method, JSONObject params, String user) {
        switch (method) {
            case "v3.toolDefaultConfig.queryById":
                return answer(CODE_OK, "", config);
            case "v3.toolShareArchiveCategory.queryByToolId": {
                JSONObject result = answer(CODE_OK, "", categories);
                result.put("curPage", 1);
                result.put("totalPages", 1);
                return result;
            }
            case "v4.archiveShare.select4commonTool":
                return select(params);
            case "v4.archiveShare.detail4commonTool": {
                JSONObject archive = archives.get(params.getString("id"));
                return archive == null ? answer(CODE_NOT_FOUND, "存档不存在", null) : answer(CODE_OK, "", publicView(archive));
            }
            case "v4.archiveShare.addArchiveShareFromTool": {
                if (token(user) == null) {
                    return answer(CODE_LOGIN_EXPIRED, "用户登录过期，请重新登录！", null);
                }
                return answer(CODE_OK, "已提交审核", addArchive(params).getString("id"));
            }
            case "v4.archiveShare.downloadShare": {
                JSONObject archive = archives.get(params.getString("id"));
                if (archive == null) {
                    return answer(CODE_NOT_FOUND, "存档不存在", null);
                }
                archive.put("downloads", archive.getIntValue("downloads") + 1);
                return answer(CODE_OK, "", "ok");
            }
            case "v3.toolUserOfflineTips.queryByToolIdWithUserId":
                return answer(CODE_OK, "", rejectedUsers.contains(params.getString("userId")));
            case "v3.toolUserOfflineTips.cancelTips":
                return answer(CODE_OK, "", rejectedUsers.remove(params.getString("userId")));
            case "v3.tool.PackageConfig.queryByPackageName4commonTool": {
                JSONObject main = new JSONObject();
                main.put("packageName", params.getString("packageName"));
                main.put("staticConfigUrl", base + "files/game_config.json");
                main.put("minVersionCode", 0);
                main.put("shareFlag", 1);
                return answer(CODE_OK, "", main);
            }
            case "v3.cdn.getFileUploadToken":
                return answer(CODE_OK, "", uploadToken("media/frmres/"));
            case "v3.cdn.getImageUploadToken":
                return answer(CODE_OK, "", uploadToken("media/images/"));
            default:
                return answer(CODE_NOT_FOUND, "未知方法 " + method, null);
        }
    }

    private static String token(String user) {
        if (user == null) {
            return null;
        }
        String token = JSON.parseObject(user).getString("authorization_token");
        return token == null || token.isEmpty() ? null : token;
    }

    private JSONObject addArchive(JSONObject params) {
        JSONObject archive = new JSONObject();
        String id = String.valueOf(nextId++);
        archive.put("id", id);
        archive.put("toolId", config.getIntValue("id"));
        archive.put("archiveName", params.getString("archiveName"));
        archive.put("archiveDescription", params.getString("description"));
        archive.put("archiveFileSize", params.getLongValue("archiveSize"));
        archive.put("staticArchiveFile", fileUrl(params.getString("archiveFile")));
        archive.put("packageName", params.getString("packageName"));
        archive.put("versionCode", params.getIntValue("versionCode"));
        archive.put("versionName", params.getString("versionName"));
        archive.put("creatorId", params.getString("userId"));
        archive.put("creator", "玩家" + params.getString("userId"));
        archive.put("singletonType", params.getIntValue("singletonType"));
        archive.put("standbyVals", params.getString("standbyVals"));
        archive.put("standbyValList", new JSONArray());
        archive.put("encryptStatus", 1);
        archive.put("status", "draft");
        archive.put("updateDateTimeMillis", System.currentTimeMillis());
        archive.put("downloads", 0);
        archive.put("top", false);
        JSONArray categoryList = new JSONArray();
        for (String categoryId : split(params.getString("categoryIds"))) {
            for (Object category : categories) {
                if (categoryId.equals(((JSONObject) category).getString("categoryId"))) {
                    categoryList.add(category);
                }
            }
        }
        archive.put("categorys", categoryList);
        JSONArray pictures = new JSONArray();
        for (String key : split(params.getString("archivePic"))) {
            JSONObject picture = new JSONObject();
            picture.put("imageStaticUrl", fileUrl(key));
            picture.put("imagePreviewStaticUrl", fileUrl(key));
            pictures.add(picture);
        }
        archive.put("staticArchiveWatermarkPics", pictures);
        archives.put(id, archive);
        return archive;
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    /**
     * Keys are given with or without the store's "media/" folder.
     */
    private String fileUrl(String key) {
        if (key == null || key.startsWith("http")) {
            return key;
        }
        return base + "files/" + (new File(storage, key).isFile() || key.startsWith("media/") ? key : "media/" + key);
    }

    private JSONObject publicView(JSONObject archive) {
        JSONObject view = (JSONObject) archive.clone();
        view.remove("downloads");
        view.remove("top");
        return view;
    }

    /**
     * Lists by status ("fail" is rejected or taken down; none is published), uploader, category,
     * name keyword and recommendation; orders newest first, by downloads ("hot") or recommended
     * first ("top"); and pages.
     */
    private JSONObject select(JSONObject params) {
        String status = params.getString("status");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject archive : archives.values()) {
            String archiveStatus = archive.getString("status");
            boolean statusMatches = "fail".equals(status)
                    ? archiveStatus.equals("rejected") || archiveStatus.equals("unpublished")
                    : archiveStatus.equals(status == null || status.isEmpty() ? "published" : status);
            String userId = params.getString("userId");
            String categoryId = params.getString("categoryId");
            String keyword = params.getString("keyword");
            boolean categoryMatches = categoryId == null;
            for (Object category : archive.getJSONArray("categorys")) {
                categoryMatches |= ((JSONObject) category).getString("commonCategoryId").equals(categoryId);
            }
            if (statusMatches && categoryMatches
                    && (userId == null || userId.equals(archive.getString("creatorId")))
                    && (keyword == null || archive.getString("archiveName").contains(keyword))
                    && (!"1".equals(params.getString("topFlag")) || archive.getBooleanValue("top"))) {
                found.add(archive);
            }
        }
        Comparator<JSONObject> newest = Comparator.comparingLong((JSONObject a) -> a.getLongValue("updateDateTimeMillis"))
                .thenComparingLong(a -> a.getLongValue("id")).reversed();
        String ordering = params.getString("ordering");
        if ("hot".equals(ordering)) {
            found.sort(Comparator.comparingInt((JSONObject a) -> a.getIntValue("downloads")).reversed().thenComparing(newest));
        } else if ("top".equals(ordering)) {
            found.sort(Comparator.comparing((JSONObject a) -> !a.getBooleanValue("top")).thenComparing(newest));
        } else {
            found.sort(newest);
        }
        int page = Math.max(1, params.getIntValue("page"));
        int size = params.getIntValue("page_size") > 0 ? params.getIntValue("page_size") : 10;
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            list.add(publicView(found.get(i)));
        }
        JSONObject result = answer(CODE_OK, "", list);
        result.put("curPage", page);
        result.put("totalPages", Math.max(1, (found.size() + size - 1) / size));
        return result;
    }

    private JSONObject uploadToken(String keyPrefix) {
        JSONObject policy = new JSONObject();
        policy.put("scope", "world-archives");
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        JSONObject token = new JSONObject();
        // Qiniu signs the encoded policy with HMAC-SHA1 and URL-safe Base64. Here the middle part
        // is the MD5 hex of the encoded policy followed by the secret, so only tokens made by this
        // server pass validToken.
        token.put("uploadToken", "local-ak:" + md5((encoded + SIGN_SECRET).getBytes(StandardCharsets.UTF_8)) + ":" + encoded);
        token.put("keyPrefix", keyPrefix);
        token.put("domain", base + "files/");
        return token;
    }

    private boolean validToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[1].equals(md5((parts[2] + SIGN_SECRET).getBytes(StandardCharsets.UTF_8)))) {
            return false;
        }
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        return policy.getLongValue("deadline") > System.currentTimeMillis() / 1000;
    }

    // ---- the upload host: form upload, and block upload (mkblk, bput, mkfile) ----

    private void upload(HttpExchange exchange, String path) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] body = body(exchange);
        JSONObject reply = new JSONObject();
        if (path.equals("/")) {
            Map<String, byte[]> form = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : null;
            // A form without a key field gets a 401 "bad token" here, whereas Qiniu's form upload
            // accepts a missing key and names the file after its hash.
            if (!validToken(token) || !form.containsKey("key") || !form.containsKey("file")) {
                sendUpload(exchange, 401, error("bad token"));
                return;
            }
            String key = new String(form.get("key"), StandardCharsets.UTF_8);
            store(key, form.get("file"));
            reply.put("key", key);
            // The hash is the MD5 hex of the file; Qiniu returns its own SHA-1-based etag, so a
            // client that computes Qiniu's etag locally would not match this value.
            reply.put("hash", md5(form.get("file")));
        } else if (auth == null || !validToken(auth.replace("UpToken ", ""))) {
            sendUpload(exchange, 401, error("bad token"));
            return;
        } else if (path.startsWith("/mkblk/") || path.startsWith("/bput/")) {
            String ctx = path.startsWith("/mkblk/") ? "ctx" + (nextId++) : path.split("/")[2];
            synchronized (blocks) {
                blocks.computeIfAbsent(ctx, c -> new ByteArrayOutputStream()).write(body);
                reply.put("offset", blocks.get(ctx).size());
            }
            CRC32 crc = new CRC32();
            crc.update(body);
            reply.put("ctx", ctx);
            reply.put("checksum", md5(body));
            reply.put("crc32", crc.getValue());
            reply.put("host", base.substring(0, base.length() - 1));
        } else if (path.startsWith("/mkfile/")) {
            String[] parts = path.split("/");
            // Only a path with a key, /mkfile/<size>/key/<encoded key>, is handled. Without one,
            // parts[4] throws and the request ends as a 500, whereas Qiniu accepts a keyless
            // mkfile. The size segment is never compared with the joined blocks.
            String key = new String(Base64.getUrlDecoder().decode(parts[4]), StandardCharsets.UTF_8);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            synchronized (blocks) {
                for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                    blocks.remove(ctx).writeTo(file);
                }
            }
            store(key, file.toByteArray());
            reply.put("key", key);
            reply.put("hash", md5(file.toByteArray()));
        } else {
            sendUpload(exchange, 404, error("not found"));
            return;
        }
        sendUpload(exchange, 200, reply);
    }

    private static JSONObject error(String message) {
        JSONObject error = new JSONObject();
        error.put("error", message);
        return error;
    }

    private void sendUpload(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        exchange.getResponseHeaders().add("X-Reqid", "req" + System.nanoTime());
        send(exchange, status, "application/json", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] value = new byte[next - 2 - (headerEnd + 4)];
            System.arraycopy(body, headerEnd + 4, value, 0, value.length);
            parts.put(name, value);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void store(String key, byte[] data) {
        try {
            File file = new File(storage, key);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uploaded files, then the files beside this server (configs, help page, example picture).
     */
    private void serveFile(HttpExchange exchange, String key) throws IOException {
        File file = new File(storage, key);
        if (!file.isFile()) {
            file = new File(HERE, key);
        }
        if (key.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = key.endsWith(".json") ? "application/json" : key.endsWith(".html") ? "text/html; charset=utf-8"
                : key.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

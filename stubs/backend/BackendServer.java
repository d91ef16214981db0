// Stand-in for the app's backend API server, which cannot be had here: a small working server
// on 127.0.0.1 (NanoHTTPD) that answers the app's calls as its http/ code reads them (AES-hex
// "_data" in, {"status","data","sign","date"} or {"status":"n","errorCode","error"} out), keeps
// its state in memory seeded from stubs/backend/seed.json (read from the working directory, the
// project root), and serves media files that it writes into a temp folder of its own.
// Chapter purchase is billing: it answers unpaid and refuses to sell; only markBought sets a chapter bought.
package backend;

import com.brilezo.http.net.CryptoUtils;
import com.brilezo.http.net.Md5Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class BackendServer extends NanoHTTPD {
    private static final String[] LIST_KEYS = {"id", "name", "img", "tips", "actor", "director", "year",
            "click", "duration", "link", "type", "favorite"};
    private final File mediaDir = Files.createTempDirectory("backend-media").toFile();
    private final JsonObject seed;
    private final int pageSize, expiresIn;
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, User> users = new HashMap<>(), sessions = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();
    private final Map<String, String> deviceUsers = new HashMap<>();
    private final Map<String, Integer> adClicks = new HashMap<>();
    private final Set<String> bought = new HashSet<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private int nextId = 1000;

    private static class User {
        String id;
        JsonObject info;
        Set<String> favorites = new HashSet<>(), tasks = new HashSet<>();
        Map<String, Integer> scores = new HashMap<>();
        Map<String, JsonObject> history = new HashMap<>();
        List<JsonObject> downloads = new ArrayList<>();
    }

    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public BackendServer(int port) throws Exception {
        super("127.0.0.1", port);
        start(SOCKET_READ_TIMEOUT, true);
        writeMedia();
        String text = new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()), "UTF-8");
        seed = JsonParser.parseString(text.replace("{media}", baseUrl() + "media/")).getAsJsonObject();
        pageSize = seed.get("pageSize").getAsInt();
        expiresIn = seed.get("expiresIn").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            videos.put(str(v, "id"), v);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement c : v.getAsJsonArray("comments")) list.add(c.getAsJsonObject());
            comments.put(str(v, "id"), list);
        }
    }

    public BackendServer() throws Exception {
        this(0);
    }

    /** What the app takes as AppPaths.basePath; it ends in "/" and paths are joined to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    public String m3u8Url() { return baseUrl() + "media/hls/index.m3u8"; }

    public String videoUrl() { return baseUrl() + "media/video.mp4"; }

    public String apkUrl() { return baseUrl() + "media/app.apk"; }

    public String pictureUrl() { return baseUrl() + "media/pic.png"; }

    public String safeImageUrl() { return baseUrl() + "media/pic.safe.txt"; }

    /** Logs the device in as the JavaScript side does before it hands a token over; returns the token. */
    public synchronized String login(String deviceId) {
        return str(session(deviceId), "accessToken");
    }

    /** The only way a paid chapter becomes bought (a test's own call). */
    public synchronized void markBought(String videoId, String chapterId) {
        bought.add(videoId + "/" + chapterId);
    }

    @Override
    public void stop() {
        super.stop();
        delete(mediaDir);
    }

    @Override
    public Response serve(IHTTPSession s) {
        String path = s.getUri().replaceAll("^/+", "");
        try {
            if (path.startsWith("media/") && !path.contains("..")) {
                return file(new File(mediaDir, path.substring(6)), s.getHeaders().get("range"));
            }
            if (s.getMethod() == Method.POST) s.parseBody(new HashMap<String, String>());
            String data = s.getParms().get("_data");
            String json = data == null ? null : CryptoUtils.decryptFromHex(data, CryptoUtils.key, CryptoUtils.iv);
            if (json == null) throw new ApiError(1001, "bad request");
            JsonObject p = JsonParser.parseString(json).getAsJsonObject();
            synchronized (this) {
                return reply(call(path, p, s.getHeaders().get("access-token")));
            }
        } catch (ApiError e) {
            return error(e.code, e.getMessage());
        } catch (Exception e) {
            return error(1000, String.valueOf(e));
        }
    }

    private Object call(String path, JsonObject p, String token) throws ApiError {
        if (path.equals("user/login")) return session(str(p, "deviceId"));
        User u = sessions.get(token);
        if (u == null || expiries.get(token) < System.currentTimeMillis()) {
            throw new ApiError(2000, "login expired");
        }
        String videoId = str(p, "videoId");
        JsonObject v = videos.get(videoId);
        switch (path) {
            case "user/info":
                JsonObject info = u.info.deepCopy();
                info.addProperty("downloadNum", String.valueOf(u.downloads.size()));
                info.addProperty("taskNum", String.valueOf(u.tasks.size()));
                return info;
            case "app/adlog":
                adClicks.merge(str(p, "id"), 1, Integer::sum);
                return null;
            case "app/dotask":
                if (!str(p, "code").isEmpty()) u.tasks.add(str(p, "code"));
                return null;
            case "video/dohistory":
                u.history.put(videoId, p);
                return null;
            case "video/detail":
                return videos.containsKey(str(p, "id")) ? detail(videos.get(str(p, "id")), u) : null;
            case "video/check": {
                JsonObject c = chapter(v, str(p, "childId"));
                JsonObject r = new JsonObject();
                r.addProperty("totalPoint", str(u.info, "balance"));
                r.addProperty("hasBuy", paid(videoId, c) ? "y" : "n");
                r.addProperty("tips", "This chapter costs " + str(c, "point") + " points");
                return r;
            }
            case "video/buy":
                if (!paid(videoId, chapter(v, str(p, "childId")))) throw new ApiError(3002, "purchase unavailable");
                return null;
            case "video/guess": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject o : videos.values()) {
                    if (o == v) continue;
                    JsonObject item = new JsonObject();
                    for (String k : LIST_KEYS) if (o.has(k)) item.add(k, o.get(k));
                    list.add(item);
                }
                for (JsonElement e : seed.getAsJsonArray("guessAds")) list.add(e.getAsJsonObject());
                return page(list, p);
            }
            case "video/comment": {
                JsonObject r = new JsonObject();
                video(v);
                List<JsonObject> list = comments.get(videoId);
                r.add("items", page(list, p));
                r.addProperty("total", String.valueOf(list.size()));
                return r;
            }
            case "video/docomment": {
                video(v);
                if (str(p, "comment").trim().isEmpty()) throw new ApiError(3003, "empty comment");
                JsonObject c = new JsonObject();
                c.addProperty("id", String.valueOf(++nextId));
                c.addProperty("username", str(u.info, "username"));
                c.addProperty("content", str(p, "comment").trim());
                c.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                c.addProperty("headico", pictureUrl());
                comments.get(videoId).add(0, c);
                return null;
            }
            case "video/dovideoscore": {
                video(v);
                int score;
                try {
                    score = Integer.parseInt(str(p, "score"));
                } catch (NumberFormatException e) {
                    score = 0;
                }
                if (score < 1 || score > 10) throw new ApiError(3004, "score must be 1 to 10");
                u.scores.put(videoId, score);
                return null;
            }
            case "favorite/do": {
                video(v);
                boolean now = !u.favorites.remove(videoId);
                if (now) u.favorites.add(videoId);
                v.addProperty("favorite", String.valueOf(Integer.parseInt(str(v, "favorite")) + (now ? 1 : -1)));
                return now ? "y" : "n";
            }
            case "video/feedbackinfo":
                return seed.getAsJsonArray("feedback");
            case "video/dofeedback": {
                boolean known = false;
                for (JsonElement e : seed.getAsJsonArray("feedback")) known |= str(e.getAsJsonObject(), "id").equals(str(p, "category"));
                if (!known) throw new ApiError(3005, "choose a problem type");
                if (str(p, "message").trim().isEmpty()) throw new ApiError(3006, "describe the problem");
                p.addProperty("userId", u.id);
                feedback.add(p);
                return null;
            }
            case "video/download":
                return page(u.downloads, p);
            case "video/deldownload": {
                List<String> ids = Arrays.asList(str(p, "id").split(","));
                if (!u.downloads.removeIf(d -> ids.contains(str(d, "id")))) throw new ApiError(3007, "no such download");
                return null;
            }
            default:
                throw new ApiError(1004, "unknown api " + path);
        }
    }

    /** One user per device; each login gives a new token that lasts expiresIn seconds. */
    private JsonObject session(String deviceId) {
        User u = users.get(deviceUsers.get(deviceId));
        if (u == null) {
            u = new User();
            u.id = String.valueOf(++nextId);
            u.info = seed.getAsJsonObject("user").deepCopy();
            u.info.addProperty("userId", u.id);
            u.info.addProperty("username", "user" + u.id);
            for (JsonElement e : seed.getAsJsonArray("downloads")) u.downloads.add(e.getAsJsonObject().deepCopy());
            users.put(u.id, u);
            deviceUsers.put(deviceId, u.id);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, u);
        expiries.put(token, System.currentTimeMillis() + expiresIn * 1000L);
        JsonObject r = new JsonObject();
        r.addProperty("accessToken", token);
        r.addProperty("expiresIn", expiresIn);
        r.addProperty("userId", u.id);
        r.addProperty("username", str(u.info, "username"));
        return r;
    }

    private JsonObject detail(JsonObject v, User u) {
        String id = str(v, "id");
        JsonObject d = v.deepCopy();
        List<JsonObject> list = comments.get(id);
        d.add("comments", new Gson().toJsonTree(list.subList(0, Math.min(3, list.size()))));
        d.addProperty("comment", String.valueOf(list.size()));
        d.addProperty("isFavorite", u.favorites.contains(id) ? "y" : "n");
        d.addProperty("hasScore", u.scores.containsKey(id) ? "y" : "n");
        double sum = Double.parseDouble(str(v, "score"));
        int n = 1;
        for (User o : users.values()) {
            if (o.scores.containsKey(id)) {
                sum += o.scores.get(id);
                n++;
            }
        }
        d.addProperty("score", String.format(Locale.ROOT, "%.1f", sum / n));
        JsonArray children = d.getAsJsonArray("childItems");
        for (JsonElement c : children) c.getAsJsonObject().addProperty("hasBuy", paid(id, c.getAsJsonObject()) ? "y" : "n");
        JsonObject h = u.history.get(id);
        d.addProperty("childId", h != null ? str(h, "childId") : str(children.get(0).getAsJsonObject(), "id"));
        d.addProperty("playTime", h != null ? str(h, "playTime") : "0");
        return d;
    }

    /** Free chapters (blank or "0" point) count as paid for. */
    private boolean paid(String videoId, JsonObject chapter) {
        String point = str(chapter, "point").trim();
        return point.isEmpty() || point.equals("0") || bought.contains(videoId + "/" + str(chapter, "id"));
    }

    private JsonObject video(JsonObject v) throws ApiError {
        if (v == null) throw new ApiError(3001, "no such video");
        return v;
    }

    private JsonObject chapter(JsonObject v, String childId) throws ApiError {
        for (JsonElement c : video(v).getAsJsonArray("childItems")) {
            if (str(c.getAsJsonObject(), "id").equals(childId)) return c.getAsJsonObject();
        }
        throw new ApiError(3001, "no such chapter");
    }

    private JsonArray page(List<JsonObject> list, JsonObject p) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(str(p, "page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray r = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(list.size(), page * pageSize); i++) r.add(list.get(i));
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Data is the AES hex of the JSON, or of the text itself for a String reply; none gives "". */
    private Response reply(Object data) {
        String text = data == null ? null : data instanceof String ? (String) data : new Gson().toJson(data);
        JsonObject r = new JsonObject();
        r.addProperty("status", "y");
        r.addProperty("data", text == null ? "" : CryptoUtils.encryptToHex(text, CryptoUtils.key, CryptoUtils.iv));
        r.addProperty("sign", Md5Utils.md5(r.get("data").getAsString()));
        r.addProperty("date", String.valueOf(System.currentTimeMillis() / 1000));
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", r.toString());
    }

    private Response error(int code, String error) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "n");
        r.addProperty("errorCode", code);
        r.addProperty("error", error);
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", r.toString());
    }

    /** Serves a media file, honouring a single "bytes=from-[to]" range. */
    private Response file(File f, String range) throws IOException {
        if (!f.isFile()) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        long len = f.length(), from = 0, to = len - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Long.parseLong(r[0]);
            if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
            if (from > to) return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
        }
        FileInputStream in = new FileInputStream(f);
        in.skip(from);
        Response res = newFixedLengthResponse(range == null ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
                getMimeTypeForFile(f.getName()), in, to - from + 1);
        res.addHeader("Accept-Ranges", "bytes");
        if (range != null) res.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + len);
        return res;
    }

    /**
     * hls/index.m3u8 (AES-128 key line with URI first and IV second, three segments really encrypted
     * with that key and IV), video.mp4, app.apk, pic.png, and pic.safe.txt (the PNG as Base64 after
     * a comma, with "=", "J", "H", "A" written as "**", "$$", "##", "^^").
     */
    private void writeMedia() throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[16], iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        File hls = new File(mediaDir, "hls");
        hls.mkdirs();
        Files.write(new File(hls, "enc.key").toPath(), key);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n"
                + "#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-KEY:METHOD=AES-128,URI=\"/media/hls/enc.key\",IV=0x");
        for (byte b : iv) m3u8.append(String.format("%02x", b));
        m3u8.append('\n');
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        for (int i = 0; i < 3; i++) {
            byte[] ts = new byte[188 * 20];
            Arrays.fill(ts, (byte) i);
            for (int k = 0; k < ts.length; k += 188) ts[k] = 0x47;
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            Files.write(new File(hls, "seg" + i + ".ts").toPath(), cipher.doFinal(ts));
            m3u8.append("#EXTINF:2.0,\nseg").append(i).append(".ts\n");
        }
        Files.write(new File(hls, "index.m3u8").toPath(), (m3u8 + "#EXT-X-ENDLIST\n").getBytes("UTF-8"));

        byte[] mp4 = new byte[128 * 1024];
        System.arraycopy(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0}, 0, mp4, 0, 16);
        Files.write(new File(mediaDir, "video.mp4").toPath(), mp4);

        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            byte[] dex = new byte[64 * 1024];
            random.nextBytes(dex);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex);
        }
        Files.write(new File(mediaDir, "app.apk").toPath(), apk.toByteArray());

        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, new Color(30, 120, 200).getRGB());
        File png = new File(mediaDir, "pic.png");
        ImageIO.write(image, "png", png);
        String base64 = Base64.getEncoder().encodeToString(Files.readAllBytes(png.toPath()))
                .replace("=", "**").replace("J", "$$").replace("H", "##").replace("A", "^^");
        Files.write(new File(mediaDir, "pic.safe.txt").toPath(), ("data:image/png;base64," + base64).getBytes("UTF-8"));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}

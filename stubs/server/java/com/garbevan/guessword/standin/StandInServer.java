// Stand-in for the game's server and the VK API: one HTTP server on loopback (an ephemeral port).
package com.garbevan.guessword.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

/**
 * Game server: POST /LoadAndroidAdvert, /WriteToUs, /SaveProgress, /RestoreProgress (JSON), and
 * the promo pictures at GET /img/N/icon.png and /img/N/image.png. VK API: POST /vk/METHOD with
 * form parameters, and the photo upload at /vk/upload/.
 */
public class StandInServer {
    /** Promo catalogue: language (0 Russian, 1 English, 3 French), package, name. */
    private static final String[][] PROMOS = {
            {"0", "com.example.crossword", "Кроссворды"}, {"0", "com.example.anagram", "Анаграммы"},
            {"1", "com.example.crossword", "Crosswords"}, {"1", "com.example.anagram", "Anagrams"},
            {"3", "com.example.crossword", "Mots croisés"}, {"3", "com.example.anagram", "Anagrammes"}};
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** Write-to-us messages and wall post texts, in arrival order. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<String> wallPosts = new CopyOnWriteArrayList<>();

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> saves = new HashMap<>();
    private final Map<String, Integer> owners = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> photos = new HashSet<>();
    private final Set<String> joined = new HashSet<>();
    private int uploadCount;
    private HttpServer server;
    private String url;

    /** Starts listening and returns the base URL, "http://127.0.0.1:PORT/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Object answer;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/img/")) {
            answer = picture(path);
            type = "image/png";
        } else if (path.startsWith("/vk/upload")) {
            answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (path.startsWith("/vk/")) {
            answer = vk(path.substring(4), form(new String(body, StandardCharsets.UTF_8)));
        } else {
            answer = game(path.substring(1), gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
        }
        if (answer == null) { // a request it cannot answer
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Object game(String call, JsonObject request) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        switch (call) {
            case "LoadAndroidAdvert":
                List<Map<String, String>> ads = new ArrayList<>();
                for (int i = 0; i < PROMOS.length; i++) {
                    if (PROMOS[i][0].equals(request.get("lang").getAsString())) {
                        Map<String, String> ad = new HashMap<>();
                        ad.put("name", PROMOS[i][2]);
                        ad.put("link", "market://details?id=" + PROMOS[i][1]);
                        ad.put("icon_image", url + "img/" + i + "/icon.png");
                        ad.put("image", url + "img/" + i + "/image.png");
                        ads.add(ad);
                    }
                }
                answer.add("adsList", gson.toJsonTree(ads));
                return answer;
            case "WriteToUs":
                messages.add(request.get("message").getAsString());
                return answer;
            case "SaveProgress":
                StringBuilder code = new StringBuilder();
                while (code.length() < 6 || saves.containsKey(code.toString())) {
                    if (code.length() == 6) code.setLength(0);
                    code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
                }
                saves.put(code.toString(), request);
                answer.addProperty("uniq_code", code.toString());
                return answer;
            case "RestoreProgress":
                JsonObject save = saves.get(request.get("uniq_code").getAsString().toUpperCase(Locale.ROOT));
                if (save == null) {
                    answer.addProperty("status", false);
                } else {
                    save.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
                }
                return answer;
            default:
                return null;
        }
    }

    private Object vk(String method, Map<String, String> params) {
        String token = params.get("access_token");
        // Any non-empty access_token is accepted and the version parameter v is never read, unlike
        // VK, which checks the token and requires v.
        if (token == null || token.isEmpty()) return vkError(5, "User authorization failed: no access_token passed.");
        // Each distinct token gets owner id 1, 2, 3 in order of first use, not the VK user id;
        // with tokens a then b, b's owner id is 2.
        int owner = owners.computeIfAbsent(token, t -> owners.size() + 1);
        Map<String, Object> answer = new HashMap<>();
        switch (method) {
            case "photos.getWallUploadServer":
                answer.put("response", Map.of("upload_url", url + "vk/upload/"));
                return answer;
            case "photos.saveWallPhoto":
                byte[] bytes = uploads.get(params.get("photo"));
                if (bytes == null || !hash(bytes).equals(params.get("hash"))
                        || !String.valueOf(server.getAddress().getPort()).equals(params.get("server"))) {
                    return vkError(100, "One of the parameters specified was missing or invalid: photo");
                }
                uploads.remove(params.get("photo"));
                int id = photos.size() + 1;
                photos.add("photo" + owner + "_" + id);
                answer.put("response", List.of(Map.of("id", id, "owner_id", owner)));
                return answer;
            case "wall.post":
                // Unlike VK, where a message alone can be posted, a post succeeds only if some
                // attachment is a photo saved here; otherwise error 100.
                for (String attachment : params.getOrDefault("attachments", "").split(",")) {
                    if (photos.contains(attachment)) {
                        wallPosts.add(params.get("message"));
                        answer.put("response", Map.of("post_id", wallPosts.size()));
                        return answer;
                    }
                }
                return vkError(100, "One of the parameters specified was missing or invalid: attachments");
            case "groups.join":
                if (!joined.add(owner + ":" + params.get("group_id"))) {
                    return vkError(15, "Access denied: you are already a member of this group");
                }
                answer.put("response", 1);
                return answer;
            default:
                return vkError(3, "Unknown method passed");
        }
    }

    private static Map<String, Object> vkError(int code, String message) {
        return Map.of("error", Map.of("error_code", code, "error_msg", message));
    }

    /** Keeps the non-empty multipart part "photo" and answers what photos.saveWallPhoto takes. */
    private Object upload(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0 || !part.substring(0, start).contains("name=\"photo\"")) continue;
            byte[] photo = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (photo.length == 0) break;
            String name = String.valueOf(++uploadCount);
            uploads.put(name, photo);
            // Unlike the opaque values VK's upload server returns, server is this port, photo a
            // running counter and hash the SHA-1 hex of the bytes, and photos.saveWallPhoto
            // rejects any mismatch with error 100.
            return Map.of("server", server.getAddress().getPort(), "photo", name, "hash", hash(photo));
        }
        return null;
    }

    private static String hash(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A plain PNG in the promo's own colour: 64x64 for the icon, 320x160 for the picture. */
    private static byte[] picture(String path) throws IOException {
        String[] parts = path.split("/");
        boolean icon = parts[3].startsWith("icon");
        BufferedImage image = new BufferedImage(icon ? 64 : 320, icon ? 64 : 160, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Integer.parseInt(parts[2]) / (float) PROMOS.length, 0.6f, 0.9f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

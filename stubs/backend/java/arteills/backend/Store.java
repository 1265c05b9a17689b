/* Stands in for the Arteills app's backend: the in-memory data shared by the REST API (RestServer) and the chat
 * socket (ChatServer), the seed data from stubs/backend/seed.json, the uploaded files, and the JSON views of it
 * all with the keys the app's models read. Callers hold the store's lock (synchronized (store)). */
package arteills.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {

    static final String BASE_URL = "http://" + Backend.HOST + ":" + Backend.REST_PORT;
    static final double NEAR_KM = 100;

    static final class User {
        int id;
        Integer role;
        String name, email, password, phone, address, dob, country, profilePic, latitude, longitude, gender, about,
                coverImg, provider, providerToken, deviceToken, device, timezone, createdAt, updatedAt;
    }

    static final class Art {
        int id, userId;
        String title, category, size, artGallery, material, subject, about, image, createdAt, updatedAt;
    }

    static final class Friend {
        int id, senderId, receiverId;
        String status, createdAt;
    }

    static final class Notification {
        int id, userId, senderId;
        String type, msg, createdAt;
        boolean read;
    }

    static final class Framed {
        int id, userId, ownerId, artId, frameId;
        String image, createdAt;
    }

    static final class Message {
        int id, userId, contactId;
        String body, mediaPath, createdAt, deliveredAt, readAt;
    }

    final Path uploads;
    final Map<String, String> categories = new LinkedHashMap<>();
    final Map<String, String> sizes = new LinkedHashMap<>();
    final Map<Integer, String[]> frames = new LinkedHashMap<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new LinkedHashMap<>();
    final Map<Integer, Art> arts = new LinkedHashMap<>();
    final List<String[]> reports = new ArrayList<>();
    final Map<Integer, Friend> friends = new LinkedHashMap<>();
    final List<int[]> blocks = new ArrayList<>();
    final Map<Integer, Notification> notifications = new LinkedHashMap<>();
    final List<Framed> framed = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    private int nextId = 1;
    private final SecureRandom random = new SecureRandom();

    Store(Path seed) throws IOException {
        uploads = Files.createTempDirectory("arteills-uploads");
        JsonObject json = JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : json.getAsJsonArray("categories")) {
            categories.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement e : json.getAsJsonArray("painting_sizes")) {
            sizes.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("size").getAsString());
        }
        JsonArray frameList = json.getAsJsonArray("frames");
        for (JsonElement e : frameList) {
            JsonObject f = e.getAsJsonObject();
            int id = f.get("id").getAsInt();
            String file = "frame-" + id + ".png";
            drawFrame(Color.decode(f.get("color").getAsString()), f.get("border").getAsInt(), uploads.resolve(file));
            frames.put(id, new String[]{f.get("name").getAsString(), url(file)});
        }
    }

    /* A square frame: a border of the given colour and width around a transparent window. */
    private static void drawFrame(Color color, int border, Path to) throws IOException {
        int side = 400;
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int edge = Math.min(Math.min(x, y), Math.min(side - 1 - x, side - 1 - y));
                if (edge < border) {
                    Color c = edge < 3 || edge >= border - 3 ? color.darker() : color;
                    image.setRGB(x, y, c.getRGB());
                }
            }
        }
        ImageIO.write(image, "png", to.toFile());
    }

    int newId() {
        return nextId++;
    }

    static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    static String url(String file) {
        return BASE_URL + "/uploads/" + file;
    }

    /* Copies an uploaded temp file into the uploads folder; answers its absolute URL. */
    String saveUpload(String tempPath, String originalName) throws IOException {
        String ext = "jpg";
        if (originalName != null && originalName.lastIndexOf('.') > 0) {
            ext = originalName.substring(originalName.lastIndexOf('.') + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
        }
        String file = UUID.randomUUID() + "." + ext;
        Files.copy(Path.of(tempPath), uploads.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        return url(file);
    }

    String newToken(User u) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokens.put(token, u.id);
        return token;
    }

    /* The token of an Authorization header: "Bearer" + token, with or without a space. */
    static String token(String header) {
        return header.startsWith("Bearer") ? header.substring("Bearer".length()).trim() : header.trim();
    }

    User userByToken(String header) {
        if (header == null) {
            return null;
        }
        Integer id = tokens.get(token(header));
        return id == null ? null : users.get(id);
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User user(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    boolean blocked(int a, int b) {
        for (int[] block : blocks) {
            if ((block[0] == a && block[1] == b) || (block[0] == b && block[1] == a)) {
                return true;
            }
        }
        return false;
    }

    Friend friend(int senderId, int receiverId) {
        for (Friend f : friends.values()) {
            if (f.senderId == senderId && f.receiverId == receiverId) {
                return f;
            }
        }
        return null;
    }

    List<Friend> accepted(int userId, boolean asSender) {
        List<Friend> list = new ArrayList<>();
        for (Friend f : friends.values()) {
            if ("accepted".equals(f.status) && (asSender ? f.senderId : f.receiverId) == userId) {
                list.add(f);
            }
        }
        return list;
    }

    void notify(int userId, User sender, String type, String msg) {
        Notification n = new Notification();
        n.id = newId();
        n.userId = userId;
        n.senderId = sender.id;
        n.type = type;
        n.msg = msg;
        n.createdAt = now();
        notifications.put(n.id, n);
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String roleName(Integer role) {
        if (role == null) {
            return null;
        }
        return switch (role) {
            case 2 -> "artist";
            case 3 -> "art_lover";
            case 4 -> "artist_and_art_lover";
            default -> null;
        };
    }

    // ---- JSON views, keys as the app's models read them ----

    /* UserData without its lists; with the follower/following counts that FriendListAdapter and the profile read. */
    Map<String, Object> userBrief(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(u.id));
        m.put("name", u.name);
        m.put("email", u.email);
        m.put("phone", u.phone);
        m.put("address", u.address);
        m.put("dob", u.dob);
        m.put("country", u.country);
        m.put("profile_pic", u.profilePic);
        m.put("user_type", roleName(u.role));
        m.put("latitude", u.latitude);
        m.put("longitude", u.longitude);
        m.put("gender", u.gender);
        m.put("status", "active");
        m.put("created_at", u.createdAt);
        m.put("updated_at", u.updatedAt);
        m.put("user_role", u.role);
        m.put("following_count", accepted(u.id, true).size());
        m.put("follower_count", accepted(u.id, false).size());
        m.put("about", u.about);
        m.put("cover_img", u.coverImg);
        return m;
    }

    /* UserData with following / follower (accepted FriendData) and connections: the viewer's own request to u. */
    Map<String, Object> userFull(User u, User viewer) {
        Map<String, Object> m = userBrief(u);
        List<Object> following = new ArrayList<>();
        for (Friend f : accepted(u.id, true)) {
            following.add(friendJson(f));
        }
        List<Object> follower = new ArrayList<>();
        for (Friend f : accepted(u.id, false)) {
            follower.add(friendJson(f));
        }
        m.put("following", following);
        m.put("follower", follower);
        Friend mine = friend(viewer.id, u.id);
        if (mine != null) {
            List<Object> connections = new ArrayList<>();
            connections.add(friendJson(mine));
            m.put("connections", connections);
        }
        return m;
    }

    /* The caller's own user object with its block_users (BlockedUserData) list. */
    Map<String, Object> userWithBlocked(User u) {
        Map<String, Object> m = userBrief(u);
        List<Object> list = new ArrayList<>();
        for (int[] block : blocks) {
            if (block[0] == u.id) {
                list.add(userBrief(users.get(block[1])));
            }
        }
        m.put("block_users", list);
        return m;
    }

    Map<String, Object> friendJson(Friend f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(f.id));
        m.put("sender_id", String.valueOf(f.senderId));
        m.put("receiver_id", String.valueOf(f.receiverId));
        m.put("status", f.status);
        m.put("follower_user", userBrief(users.get(f.senderId)));
        m.put("following_user", userBrief(users.get(f.receiverId)));
        return m;
    }

    Map<String, Object> artJson(Art a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(a.id));
        m.put("user_id", String.valueOf(a.userId));
        m.put("title", a.title);
        m.put("category", a.category);
        Map<String, Object> category = new LinkedHashMap<>();
        category.put("id", a.category);
        category.put("name", categories.get(a.category));
        m.put("categoryData", category);
        m.put("size", a.size);
        Map<String, Object> size = new LinkedHashMap<>();
        size.put("id", a.size);
        size.put("size", sizes.get(a.size));
        m.put("paintingData", size);
        m.put("art_gallery", a.artGallery);
        m.put("subject", a.subject);
        m.put("material", a.material);
        m.put("about", a.about);
        m.put("image", a.image);
        m.put("created_at", a.createdAt);
        m.put("updated_at", a.updatedAt);
        m.put("userdata", userBrief(users.get(a.userId)));
        return m;
    }

    Map<String, Object> notificationJson(Notification n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(n.id));
        m.put("type", n.type);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", String.valueOf(n.userId));
        data.put("sender_id", String.valueOf(n.senderId));
        data.put("msg", n.msg);
        m.put("data", data);
        m.put("user_data", userBrief(users.get(n.senderId)));
        m.put("created_at", n.createdAt);
        return m;
    }

    Map<String, Object> framedJson(Framed f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", f.id);
        m.put("user_id", String.valueOf(f.userId));
        m.put("receiver_id", String.valueOf(f.ownerId));
        m.put("image", f.image);
        Art art = arts.get(f.artId);
        Map<String, Object> artJson = new LinkedHashMap<>();
        artJson.put("id", String.valueOf(f.artId));
        artJson.put("name", art == null ? null : art.title);
        artJson.put("image", art == null ? null : art.image);
        m.put("art", artJson);
        Map<String, Object> frame = new LinkedHashMap<>();
        frame.put("id", f.frameId);
        frame.put("name", frames.get(f.frameId)[0]);
        frame.put("image", frames.get(f.frameId)[1]);
        m.put("frame", frame);
        m.put("created_at", f.createdAt);
        return m;
    }

    /* MessageModel: ids as strings, user_id = sender, contact_id = receiver. */
    Map<String, Object> messageJson(Message msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(msg.id));
        m.put("user_id", String.valueOf(msg.userId));
        m.put("contact_id", String.valueOf(msg.contactId));
        m.put("body", msg.body);
        m.put("media_path", msg.mediaPath);
        m.put("created_at", msg.createdAt);
        m.put("delivered_at", msg.deliveredAt);
        return m;
    }

    List<Message> conversation(int a, int b) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if ((m.userId == a && m.contactId == b) || (m.userId == b && m.contactId == a)) {
                list.add(m);
            }
        }
        return list;
    }

    /* MesseageListModel for every user that me has messages with, newest conversation first. */
    List<Map<String, Object>> conversations(int me) {
        Map<Integer, Message> last = new LinkedHashMap<>();
        Map<Integer, Integer> unread = new LinkedHashMap<>();
        for (Message m : messages) {
            if (m.userId != me && m.contactId != me) {
                continue;
            }
            int other = m.userId == me ? m.contactId : m.userId;
            last.put(other, m);
            unread.merge(other, m.contactId == me && m.readAt == null ? 1 : 0, Integer::sum);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        last.entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<Integer, Message> e) -> e.getValue().id).reversed())
                .forEach(e -> {
                    User other = users.get(e.getKey());
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("id", String.valueOf(e.getKey()));
                    c.put("name", other == null ? null : other.name);
                    c.put("profile_pic", other == null ? null : other.profilePic);
                    c.put("last_message", messageJson(e.getValue()));
                    c.put("unread_count", unread.get(e.getKey()));
                    list.add(c);
                });
        return list;
    }
}

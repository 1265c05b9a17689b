/* Stands in for the Arteills app's backend: the REST API of com.app.mia.webservices.APIInterface under /api/ on
 * 127.0.0.1:3801 (NanoHTTPD), and the uploaded files under /uploads/. The token in the Authorization header
 * ("Bearer" + token, with or without a space) names the user; a missing or unknown token answers 401. */
package arteills.backend;

import arteills.backend.Store.Art;
import arteills.backend.Store.Framed;
import arteills.backend.Store.Friend;
import arteills.backend.Store.Notification;
import arteills.backend.Store.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RestServer extends NanoHTTPD {

    /* An answer other than 200: HTTP status and message, sent as {status_code|statusCode, message}. */
    private static final class Failure extends Exception {
        final Response.Status status;

        Failure(Response.Status status, String message) {
            super(message);
            this.status = status;
        }
    }

    /* The call named by this system property answers as a failing web server does: 500 with an HTML page. */
    static final String ERROR_PAGE = "arteills.backend.errorPage";

    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    RestServer(Store store) {
        super(Backend.HOST, Backend.REST_PORT);
        this.store = store;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (uri.startsWith("/uploads/")) {
            return upload(uri.substring("/uploads/".length()));
        }
        String name = uri.startsWith("/api/") ? uri.substring("/api/".length()) : uri;
        String statusKey = name.equals("FrameIt") ? "statusCode" : "status_code";
        Map<String, String> files = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST) {
                // Multipart text parts are decoded with the request's charset (US-ASCII when none is given).
                String type = session.getHeaders().get("content-type");
                if (type != null && !type.toLowerCase().contains("charset")) {
                    session.getHeaders().put("content-type", type + "; charset=UTF-8");
                }
                session.parseBody(files);
            }
            if (name.equals(System.getProperty(ERROR_PAGE))) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/html", "<html><body>Internal Server Error</body></html>");
            }
            Map<String, String> p = new HashMap<>();
            for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                p.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
            }
            synchronized (store) {
                return json(Response.Status.OK, route(session.getMethod(), name, p, files, session.getHeaders().get("authorization")));
            }
        } catch (Failure f) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put(statusKey, f.status.getRequestStatus());
            answer.put("message", f.getMessage());
            return json(f.status, answer);
        } catch (ResponseException e) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put(statusKey, e.getStatus().getRequestStatus());
            answer.put("message", e.getMessage());
            return json(e.getStatus(), answer);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put(statusKey, 500);
            answer.put("message", "Server error: " + e);
            return json(Response.Status.INTERNAL_ERROR, answer);
        }
    }

    private Response json(Response.Status status, Map<String, Object> body) {
        return newFixedLengthResponse(status, "application/json; charset=UTF-8", gson.toJson(body));
    }

    private Response upload(String file) {
        Path path = store.uploads.resolve(file).normalize();
        if (!path.startsWith(store.uploads) || !Files.isRegularFile(path)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found");
        }
        try {
            String mime = file.endsWith(".png") ? "image/png" : file.endsWith(".gif") ? "image/gif"
                    : file.endsWith(".webp") ? "image/webp" : "image/jpeg";
            byte[] bytes = Files.readAllBytes(path);
            return newFixedLengthResponse(Response.Status.OK, mime, new java.io.ByteArrayInputStream(bytes), bytes.length);
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
    }

    private static Failure bad(String message) {
        return new Failure(Response.Status.BAD_REQUEST, message);
    }

    private static String need(Map<String, String> p, String key) throws Failure {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw bad("The " + key + " field is required.");
        }
        return value.trim();
    }

    private static Map<String, Object> answer(String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status_code", 200);
        m.put("message", message);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    /* The key of an uploaded part in parseBody's files map. NanoHTTPD 2.3.1 renames the second and later file
     * parts of one body to name + count (e.g. cover_img1 after profile_pic), so those names count too. */
    private static String part(Map<String, String> files, String name) {
        for (String key : files.keySet()) {
            if (key.equals(name) || key.matches(java.util.regex.Pattern.quote(name) + "\\d+")) {
                return key;
            }
        }
        return null;
    }

    /* Keeps the uploaded part (its file name is in the parameters under the same key); answers its URL. */
    private String saved(Map<String, String> files, Map<String, String> p, String name) throws IOException {
        String key = part(files, name);
        return key == null ? null : store.saveUpload(files.get(key), p.get(key));
    }

    private User auth(String header) throws Failure {
        User me = store.userByToken(header);
        if (me == null) {
            throw new Failure(Response.Status.UNAUTHORIZED, "Unauthenticated.");
        }
        return me;
    }

    private User other(User me, String id) throws Failure {
        User u = id == null ? null : store.user(id);
        if (u == null) {
            throw bad("User not found.");
        }
        if (u.id == me.id) {
            throw bad("This is your own account.");
        }
        return u;
    }

    private Map<String, Object> route(Method method, String name, Map<String, String> p, Map<String, String> files,
                                      String authorization) throws Failure, IOException {
        String call = method + " " + name;
        switch (call) {
            case "POST SignupApi": return signup(p);
            case "POST LoginApi": return login(p);
            case "POST SocialApi": return social(p);
            case "POST ForgotApi": return forgot(p);
            default: break;
        }
        User me = auth(authorization);
        switch (call) {
            case "GET GetCategoryListApis":
            case "GET GetCategoryListApi":
            case "GET GetPaintingSizeListApi":
            case "GET GetFrameListApi": return lists(name);
            case "POST UpdateProfileApi": return updateProfile(me, p, files);
            case "POST ChangeApi": return changePassword(me, p);
            case "POST Logout": return logout(authorization);
            case "GET GetProfile": return profile(me, p.get("user_id"));
            case "POST AddArtApi": return addArt(me, p, files);
            case "POST EditArtApi": return editArt(me, p, files);
            case "GET DeleteArtApi": return deleteArt(me, p.get("art_id"));
            case "POST reportToAdminApi": return report(me, p);
            case "GET GetMyArtListApi": return artList(me, p.get("category_id"), true);
            case "GET GetUserArtListApi": return artList(me, p.get("category_id"), false);
            case "POST FrameIt": return frameIt(me, p, files);
            case "GET FrameIt": return lastFramed(me);
            case "POST sendRequestApi": return sendRequest(me, p);
            case "POST respondRequestApi": return respondRequest(me, p);
            case "POST GetRequestListApi": return requestList(me, p.get("flag"));
            case "GET GetUserListApi": return userList(me);
            case "GET GetMapListApi": return mapList(me, p.get("latitude"), p.get("longitude"));
            case "GET blockUserApi": return block(me, p.get("user_id"));
            case "GET unblockUserApi": return unblock(me, p.get("user_id"));
            case "GET getBlockedUserListApi": return answer("Blocked users", List.of(store.userWithBlocked(me)));
            case "GET notificationCount": return notificationCount(me);
            case "GET GetNotificationListApi": return notificationList(me);
            case "GET DeleteNotificationApi": return deleteNotification(me, p.get("notification_id"));
            case "GET DeleteAllNotificationApi": return deleteAllNotifications(me);
            default: throw new Failure(Response.Status.NOT_FOUND, "No such API: " + call);
        }
    }

    // ---- accounts ----

    private Map<String, Object> account(String message, User u, String token) {
        Map<String, Object> m = answer(message, store.userFull(u, u));
        if (token != null) {
            m.put("token", token);
        }
        return m;
    }

    private static void device(User u, Map<String, String> p) {
        if (p.get("device_token") != null) u.deviceToken = p.get("device_token");
        if (p.get("device") != null) u.device = p.get("device");
        if (p.get("timezone") != null) u.timezone = p.get("timezone");
    }

    private static Integer role(String roleId) throws Failure {
        try {
            int role = Integer.parseInt(roleId.trim());
            if (role < 2 || role > 4) {
                throw bad("The role_id must be 2 (artist), 3 (art lover) or 4 (both).");
            }
            return role;
        } catch (NumberFormatException e) {
            throw bad("The role_id must be a number.");
        }
    }

    private Map<String, Object> signup(Map<String, String> p) throws Failure {
        String name = need(p, "name"), email = need(p, "email"), password = need(p, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw bad("The email must be a valid email address.");
        }
        if (store.userByEmail(email) != null) {
            throw bad("The email has already been taken.");
        }
        User u = new User();
        u.id = store.newId();
        u.name = name;
        u.email = email;
        u.password = password;
        u.role = role(need(p, "role_id"));
        u.latitude = p.get("latitude");
        u.longitude = p.get("longitude");
        u.createdAt = u.updatedAt = Store.now();
        device(u, p);
        store.users.put(u.id, u);
        return account("Signup successful", u, store.newToken(u));
    }

    private Map<String, Object> login(Map<String, String> p) throws Failure {
        String email = need(p, "email"), password = need(p, "password");
        User u = store.userByEmail(email);
        if (u == null) {
            throw bad("No account is registered with this email.");
        }
        if (u.password == null || !u.password.equals(password)) {
            throw bad("The password is incorrect.");
        }
        device(u, p);
        return account("Login successful", u, store.newToken(u));
    }

    private Map<String, Object> social(Map<String, String> p) throws Failure {
        String provider = need(p, "provider"), accessToken = need(p, "access_token");
        if (!provider.equals("facebook") && !provider.equals("google")) {
            throw bad("Unknown provider " + provider + ".");
        }
        User found = null;
        for (User u : store.users.values()) {
            if (provider.equals(u.provider) && accessToken.equals(u.providerToken)) {
                found = u;
            }
        }
        if (found == null) {
            found = new User();
            found.id = store.newId();
            found.provider = provider;
            found.providerToken = accessToken;
            found.createdAt = found.updatedAt = Store.now();
            store.users.put(found.id, found);
        }
        device(found, p);
        return account("Login successful", found, store.newToken(found));
    }

    private Map<String, Object> forgot(Map<String, String> p) throws Failure {
        String email = need(p, "email");
        User u = store.userByEmail(email);
        if (u == null) {
            throw bad("We can't find a user with that email address.");
        }
        return answer("Password reset requested for " + u.email + " (this backend sends no mail).", null);
    }

    private Map<String, Object> changePassword(User me, Map<String, String> p) throws Failure {
        String old = need(p, "old_password"), password = need(p, "password");
        if (me.password == null || !me.password.equals(old)) {
            throw bad("The old password is incorrect.");
        }
        me.password = password;
        me.updatedAt = Store.now();
        return answer("Password changed successfully", null);
    }

    private Map<String, Object> logout(String authorization) {
        store.tokens.remove(Store.token(authorization));
        return answer("Logged out successfully", null);
    }

    private Map<String, Object> updateProfile(User me, Map<String, String> p, Map<String, String> files)
            throws Failure, IOException {
        if (p.get("role_id") != null) me.role = role(p.get("role_id"));
        if (p.get("name") != null) me.name = p.get("name");
        if (p.get("latitude") != null) me.latitude = p.get("latitude");
        if (p.get("longitude") != null) me.longitude = p.get("longitude");
        if (p.get("phone") != null) me.phone = p.get("phone");
        if (p.get("about") != null) me.about = p.get("about");
        String profilePic = saved(files, p, "profile_pic");
        if (profilePic != null) me.profilePic = profilePic;
        String coverImg = saved(files, p, "cover_img");
        if (coverImg != null) me.coverImg = coverImg;
        me.updatedAt = Store.now();
        return account("Profile updated successfully", me, null);
    }

    private Map<String, Object> profile(User me, String userId) throws Failure {
        User u = me;
        if (userId != null) {
            u = store.user(userId);
            if (u == null) {
                throw bad("User not found.");
            }
        }
        return answer("Profile", store.userFull(u, me));
    }

    // ---- seeded lists ----

    private Map<String, Object> lists(String name) {
        List<Object> list = new ArrayList<>();
        if (name.startsWith("GetCategoryListApi")) {
            for (Map.Entry<String, String> e : store.categories.entrySet()) {
                // id 0 is the home screen's "all categories" choice; an art is never filed under it.
                if (name.equals("GetCategoryListApis") || !e.getKey().equals("0")) {
                    list.add(Map.of("id", e.getKey(), "name", e.getValue()));
                }
            }
            Map<String, Object> m = answer("Categories", null);
            m.put("category", list);
            return m;
        }
        if (name.equals("GetPaintingSizeListApi")) {
            store.sizes.forEach((id, size) -> list.add(Map.of("id", id, "size", size)));
            return answer("Painting sizes", list);
        }
        store.frames.forEach((id, frame) -> list.add(Map.of("id", id, "name", frame[0], "image", frame[1])));
        return answer("Frames", list);
    }

    // ---- arts ----

    private void artFields(Art a, Map<String, String> p) throws Failure {
        String category = need(p, "category"), size = need(p, "size");
        if (category.equals("0") || !store.categories.containsKey(category)) {
            throw bad("The selected category is invalid.");
        }
        if (!store.sizes.containsKey(size)) {
            throw bad("The selected painting size is invalid.");
        }
        a.title = need(p, "title");
        a.category = category;
        a.size = size;
        a.artGallery = p.get("art_gallery");
        a.material = p.get("material");
        a.subject = p.get("subject");
        a.about = p.get("about");
    }

    private Map<String, Object> addArt(User me, Map<String, String> p, Map<String, String> files)
            throws Failure, IOException {
        Art a = new Art();
        artFields(a, p);
        if (part(files, "image") == null) {
            throw bad("The image field is required.");
        }
        a.id = store.newId();
        a.userId = me.id;
        a.image = saved(files, p, "image");
        a.createdAt = a.updatedAt = Store.now();
        store.arts.put(a.id, a);
        return answer("Art added successfully", store.artJson(a));
    }

    private Art myArt(User me, String id) throws Failure {
        Art a = id == null ? null : store.arts.get(parse(id));
        if (a == null) {
            throw bad("Art not found.");
        }
        if (a.userId != me.id) {
            throw new Failure(Response.Status.FORBIDDEN, "This art belongs to another user.");
        }
        return a;
    }

    private static int parse(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Map<String, Object> editArt(User me, Map<String, String> p, Map<String, String> files)
            throws Failure, IOException {
        Art a = myArt(me, need(p, "id"));
        artFields(a, p);
        String image = saved(files, p, "image");
        if (image != null) a.image = image;
        a.updatedAt = Store.now();
        return answer("Art updated successfully", store.artJson(a));
    }

    private Map<String, Object> deleteArt(User me, String artId) throws Failure {
        Art a = myArt(me, artId);
        store.arts.remove(a.id);
        return answer("Art deleted successfully", null);
    }

    private Map<String, Object> report(User me, Map<String, String> p) throws Failure {
        Art a = store.arts.get(parse(need(p, "art_id")));
        if (a == null) {
            throw bad("Art not found.");
        }
        if (a.userId == me.id) {
            throw bad("You cannot report your own art.");
        }
        store.reports.add(new String[]{String.valueOf(me.id), String.valueOf(a.id), p.getOrDefault("description", ""), Store.now()});
        return answer("\"" + a.title + "\" has been reported to the admin", null);
    }

    private Map<String, Object> artList(User me, String categoryId, boolean mine) throws Failure {
        String category = categoryId == null ? "0" : categoryId.trim();
        if (!store.categories.containsKey(category)) {
            throw bad("The selected category is invalid.");
        }
        List<Integer> owners = new ArrayList<>();
        if (mine) {
            owners.add(me.id);
        } else {
            for (Friend f : store.accepted(me.id, true)) {
                if (!store.blocked(me.id, f.receiverId)) owners.add(f.receiverId);
            }
        }
        List<Object> list = new ArrayList<>();
        store.arts.values().stream()
                .filter(a -> owners.contains(a.userId) && (category.equals("0") || category.equals(a.category)))
                .sorted(Comparator.comparingInt((Art a) -> a.id).reversed())
                .forEach(a -> list.add(store.artJson(a)));
        Map<String, Object> m = answer(list.isEmpty() ? "No art found" : "Arts", list);
        m.put("following_count", store.accepted(me.id, true).size());
        return m;
    }

    // ---- frame it ----

    private Map<String, Object> frameIt(User me, Map<String, String> p, Map<String, String> files)
            throws Failure, IOException {
        Art art = store.arts.get(parse(need(p, "art_id")));
        if (art == null) {
            throw bad("Art not found.");
        }
        int frameId = parse(need(p, "frame_id"));
        if (!store.frames.containsKey(frameId)) {
            throw bad("Frame not found.");
        }
        if (part(files, "image") == null) {
            throw bad("The image field is required.");
        }
        Framed f = new Framed();
        f.id = store.newId();
        f.userId = me.id;
        f.ownerId = art.userId;
        f.artId = art.id;
        f.frameId = frameId;
        f.image = saved(files, p, "image");
        f.createdAt = Store.now();
        store.framed.add(f);
        if (art.userId != me.id) {
            store.notify(art.userId, me, "frame_it",
                    me.name + " framed your art \"" + art.title + "\" in " + store.frames.get(frameId)[0]);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statusCode", 200);
        m.put("message", "Framed art sent");
        m.put("data", store.framedJson(f));
        return m;
    }

    private Map<String, Object> lastFramed(User me) throws Failure {
        for (int i = store.framed.size() - 1; i >= 0; i--) {
            Framed f = store.framed.get(i);
            if (f.userId == me.id || f.ownerId == me.id) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("statusCode", 200);
                m.put("message", "Framed art");
                m.put("data", store.framedJson(f));
                return m;
            }
        }
        throw new Failure(Response.Status.NOT_FOUND, "No framed art yet.");
    }

    // ---- follow requests, users, blocking ----

    private Map<String, Object> sendRequest(User me, Map<String, String> p) throws Failure {
        String flag = need(p, "flag");
        if (!flag.equals("follow") && !flag.equals("unfollow")) {
            throw bad("The flag must be follow or unfollow.");
        }
        if (p.get("receiver_id") == null && p.get("sender_id") == null) {
            throw bad("The receiver_id field is required.");
        }
        if (p.get("receiver_id") == null) {
            // sender_id: the other user's request to me (a follower), which only "unfollow" can remove
            User sender = other(me, p.get("sender_id"));
            if (flag.equals("follow")) {
                throw bad("The receiver_id field is required to follow.");
            }
            Friend f = store.friend(sender.id, me.id);
            if (f == null) {
                throw bad(sender.name + " does not follow you.");
            }
            Map<String, Object> data = store.friendJson(f);
            store.friends.remove(f.id);
            return answer(sender.name + " removed from your followers", data);
        }
        User receiver = other(me, p.get("receiver_id"));
        Friend f = store.friend(me.id, receiver.id);
        if (flag.equals("unfollow")) {
            if (f == null) {
                throw bad("You do not follow " + receiver.name + ".");
            }
            Map<String, Object> data = store.friendJson(f);
            store.friends.remove(f.id);
            return answer("You unfollowed " + receiver.name, data);
        }
        if (store.blocked(me.id, receiver.id)) {
            throw bad("You cannot follow " + receiver.name + ".");
        }
        if (f != null) {
            return answer("accepted".equals(f.status) ? "You already follow " + receiver.name
                    : "Follow request already sent to " + receiver.name, store.friendJson(f));
        }
        f = new Friend();
        f.id = store.newId();
        f.senderId = me.id;
        f.receiverId = receiver.id;
        f.status = "pendding";
        f.createdAt = Store.now();
        store.friends.put(f.id, f);
        store.notify(receiver.id, me, "follow_request", me.name + " sent you a follow request");
        return answer("Follow request sent to " + receiver.name, store.friendJson(f));
    }

    private Map<String, Object> respondRequest(User me, Map<String, String> p) throws Failure {
        Friend f = store.friends.get(parse(need(p, "request_id")));
        if (f == null || (f.senderId != me.id && f.receiverId != me.id)) {
            throw bad("Request not found.");
        }
        String status = need(p, "status");
        if (status.equals("accepted")) {
            if (f.receiverId != me.id) {
                throw bad("Only the receiver can accept a request.");
            }
            if (!"accepted".equals(f.status)) {
                f.status = "accepted";
                store.notify(f.senderId, me, "request_accepted", me.name + " accepted your follow request");
            }
            return answer("Request accepted", store.friendJson(f));
        }
        if (status.equals("cancel")) {
            Map<String, Object> data = store.friendJson(f);
            store.friends.remove(f.id);
            return answer("pendding".equals(f.status) ? "Request cancelled" : "Connection removed", data);
        }
        throw bad("The status must be accepted or cancel.");
    }

    private Map<String, Object> requestList(User me, String flag) throws Failure {
        boolean sent;
        if ("sent".equals(flag)) {
            sent = true;
        } else if ("recevied".equals(flag) || "received".equals(flag)) {
            sent = false;
        } else {
            throw bad("The flag must be sent or recevied.");
        }
        List<Object> list = new ArrayList<>();
        for (Friend f : store.friends.values()) {
            if ("pendding".equals(f.status) && (sent ? f.senderId : f.receiverId) == me.id) {
                list.add(store.friendJson(f));
            }
        }
        return answer(list.isEmpty() ? "No requests" : "Requests", list);
    }

    private Map<String, Object> userList(User me) {
        List<Object> list = new ArrayList<>();
        for (User u : store.users.values()) {
            if (u.id != me.id && !store.blocked(me.id, u.id)) {
                list.add(store.userFull(u, me));
            }
        }
        return answer(list.isEmpty() ? "No users found" : "Users", list);
    }

    private Map<String, Object> mapList(User me, String latitude, String longitude) throws Failure {
        double lat, lon;
        try {
            lat = Double.parseDouble(latitude);
            lon = Double.parseDouble(longitude);
        } catch (RuntimeException e) {
            throw bad("The latitude and longitude must be numbers.");
        }
        List<double[]> near = new ArrayList<>();
        for (User u : store.users.values()) {
            if (u.id == me.id || store.blocked(me.id, u.id) || u.latitude == null || u.longitude == null) {
                continue;
            }
            try {
                double km = Store.distanceKm(lat, lon, Double.parseDouble(u.latitude), Double.parseDouble(u.longitude));
                if (km <= Store.NEAR_KM) near.add(new double[]{km, u.id});
            } catch (NumberFormatException ignored) {
                // a user whose position is not a number is not on the map
            }
        }
        near.sort(Comparator.comparingDouble(d -> d[0]));
        List<Object> list = new ArrayList<>();
        for (double[] d : near) {
            list.add(store.userFull(store.users.get((int) d[1]), me));
        }
        return answer(list.isEmpty() ? "No users near you" : "Users near you", list);
    }

    private Map<String, Object> block(User me, String userId) throws Failure {
        User u = other(me, userId);
        for (int[] b : store.blocks) {
            if (b[0] == me.id && b[1] == u.id) {
                throw bad(u.name + " is already blocked.");
            }
        }
        store.blocks.add(new int[]{me.id, u.id});
        store.friends.values().removeIf(f -> (f.senderId == me.id && f.receiverId == u.id)
                || (f.senderId == u.id && f.receiverId == me.id));
        return answer(u.name + " has been blocked", null);
    }

    private Map<String, Object> unblock(User me, String userId) throws Failure {
        User u = other(me, userId);
        if (!store.blocks.removeIf(b -> b[0] == me.id && b[1] == u.id)) {
            throw bad(u.name + " is not blocked.");
        }
        return answer(u.name + " has been unblocked", null);
    }

    // ---- notifications ----

    private Map<String, Object> notificationCount(User me) {
        int count = 0;
        for (Notification n : store.notifications.values()) {
            if (n.userId == me.id && !n.read) count++;
        }
        return answer("Unread notifications", count);
    }

    private Map<String, Object> notificationList(User me) {
        List<Object> list = new ArrayList<>();
        List<Notification> mine = new ArrayList<>();
        for (Notification n : store.notifications.values()) {
            if (n.userId == me.id) mine.add(n);
        }
        for (int i = mine.size() - 1; i >= 0; i--) {
            mine.get(i).read = true;
            list.add(store.notificationJson(mine.get(i)));
        }
        return answer(list.isEmpty() ? "No notifications" : "Notifications", list);
    }

    private Map<String, Object> deleteNotification(User me, String id) throws Failure {
        Notification n = id == null ? null : store.notifications.get(parse(id));
        if (n == null || n.userId != me.id) {
            throw bad("Notification not found.");
        }
        store.notifications.remove(n.id);
        return answer("Notification deleted", store.notificationJson(n));
    }

    private Map<String, Object> deleteAllNotifications(User me) {
        int count = 0;
        for (Iterator<Notification> it = store.notifications.values().iterator(); it.hasNext(); ) {
            if (it.next().userId == me.id) {
                it.remove();
                count++;
            }
        }
        return answer(count + " notifications deleted", null);
    }
}

/*
 * Stand-in for the app's backend (stub server): the in-memory data and the app's scripts
 * (POST /api/<script>, form fields in, JSON out, as the app's clients send and parse them).
 * Every public method is synchronized on the store; StubServer calls run() for each script.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    // Notification types: the ordinals of the app's MsgCenterData.MsgType.
    public static final int SENT_FRIEND_REQUEST = 1, ACCEPTED_FRIEND_REQUEST = 2,
            ACCEPTED_YOUR_FRIEND_REQUEST_UNSEEN = 3, ACCEPTED_YOUR_FRIEND_REQUEST_SEEN = 4,
            IGNORED_FRIEND_REQUEST = 5, SENT_SCENE_INVITE = 6, ACCEPTED_SCENE_INVITE = 7,
            ACCEPTED_YOUR_SCENE_INVITE_UNSEEN = 8, ACCEPTED_YOUR_SCENE_INVITE_SEEN = 9,
            IGNORED_SCENE_INVITE = 10, TAGGED_IN_SCENE = 11;

    static final String[] PROFILE_KEYS = {"status", "gender", "birthdate", "fullname",
            "profile_image", "city", "state", "zip", "mobile", "marital_status"};
    static final int CHAT_PAGE = 30;
    static final List<String> PHOTO_SCRIPTS = java.util.Arrays.asList("get-photo-gallery-pics-for-scene",
            "get-photo-gallery-pics-for-user", "add-new-gallery-img", "save-image-to-user_photos",
            "order-photo", "remove-image-from-scene", "remove-image-from-user_photos");

    public static class User {
        public int id;
        public String username, password, email, facebookId = "0", twitterId = "0";
        public final Map<String, String> profile = new LinkedHashMap<String, String>();
        public boolean salesman;
        public double latitude, longitude;
        public long epoch; // time of the last location, seconds
        public final Set<Integer> friends = new LinkedHashSet<Integer>();
        public final Set<Integer> blockList = new LinkedHashSet<Integer>();
        public final Set<Integer> locationHiddenFrom = new LinkedHashSet<Integer>();
        public final List<Photo> photos = new ArrayList<Photo>(); // the user's YoFile photos
        public String pushToken = "", pushTokenType = "";
        public boolean pushEnabled = true;
    }

    public static class Scene {
        public int id, ownerId;
        public String name, profileImage = "";
        public double latitude, longitude;
        public boolean isPrivate;
        public Place place; // set for a place's scene
        public long lastUpdate;
        public final Set<Integer> members = new LinkedHashSet<Integer>();
        public final List<Chat> chats = new ArrayList<Chat>();
        public final List<Photo> gallery = new ArrayList<Photo>(); // display order
        final Map<Integer, int[]> badges = new LinkedHashMap<Integer, int[]>(); // user -> msg, photo, user

        public int[] badges(int userId) {
            int[] b = badges.get(userId);
            if (b == null) badges.put(userId, b = new int[3]);
            return b;
        }
    }

    public static class Place {
        public int id;
        public Scene scene;
        public String googlePlaceId, description = "", phoneNumber = "", website = "", hours = "",
                address = "", icon = "", url = "", vicinity = "", dealText = "";
        public boolean sponsored, openNow;
        public final List<Sponsor> sponsors = new ArrayList<Sponsor>();
    }

    public static class Sponsor {
        public int id, userId, placeId;
        public String email, username;
    }

    public static class Chat {
        public int id, sceneId, userId;
        public String message, imagePath, creationCode;
        public long epoch; // seconds
    }

    public static class Photo {
        public int id, sceneId, userId;
        public String imagePath;
    }

    public static class Notification {
        public int id, ownerId, type, inviterId, inviteeId, sceneId;
        public String message, imagePath = "";
        public boolean seen;
    }

    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<Integer, Scene> scenes = new LinkedHashMap<Integer, Scene>();
    final Map<Integer, Place> places = new LinkedHashMap<Integer, Place>();
    final List<Notification> notifications = new ArrayList<Notification>();
    final List<String> forgotPasswordRequests = new ArrayList<String>();
    final List<String> inviteEmails = new ArrayList<String>();
    final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
    private int nextId = 2; // user 1 is the app's logged-out id (update-user-location)

    // ---- test-facing accessors and seeding ----

    public synchronized User user(String username) {
        for (User u : users.values()) if (u.username.equalsIgnoreCase(username)) return u;
        return null;
    }

    public synchronized User user(int id) { return users.get(id); }

    /** A registered account, as create-new-user makes it; the password as the app sends it. */
    public synchronized User addUser(String username, String password, String email) {
        User u = new User();
        u.id = nextId++;
        u.username = username;
        u.password = password;
        u.email = email;
        for (String k : PROFILE_KEYS) u.profile.put(k, "");
        u.profile.put("gender", "N");
        u.profile.put("marital_status", "Not Set");
        users.put(u.id, u);
        return u;
    }

    public synchronized void befriend(User a, User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    public synchronized void setLocation(User u, double latitude, double longitude) {
        u.latitude = latitude;
        u.longitude = longitude;
        u.epoch = now();
    }

    public synchronized Scene addScene(User owner, String name, double latitude, double longitude,
            boolean isPrivate) {
        Scene s = new Scene();
        s.id = nextId++;
        s.ownerId = owner.id;
        s.name = name;
        s.latitude = latitude;
        s.longitude = longitude;
        s.isPrivate = isPrivate;
        s.lastUpdate = now();
        scenes.put(s.id, s);
        subscribe(owner.id, s);
        return s;
    }

    /** A stored place and its scene, the owner its one member, as create-place makes them. */
    public synchronized Place addPlace(User owner, String googlePlaceId, String name, double latitude,
            double longitude) {
        Place place = new Place();
        place.id = nextId++;
        place.googlePlaceId = googlePlaceId;
        places.put(place.id, place);
        place.scene = addScene(owner, name, latitude, longitude, false);
        place.scene.place = place;
        return place;
    }

    public synchronized Scene scene(String name) {
        for (Scene s : scenes.values()) if (s.name.equals(name)) return s;
        return null;
    }

    public synchronized Scene scene(int id) { return scenes.get(id); }

    public synchronized void subscribe(int userId, Scene s) {
        if (!s.members.add(userId)) return;
        for (int m : s.members) if (m != userId) s.badges(m)[2]++;
        s.lastUpdate = now();
    }

    /** A chat line as send-chat-msg stores it, posted at the given time (seconds). */
    public synchronized Chat addChat(Scene s, User u, String message, long epoch) {
        Chat c = new Chat();
        c.id = nextId++;
        c.sceneId = s.id;
        c.userId = u.id;
        c.message = message;
        c.imagePath = "";
        c.creationCode = u.id + "_" + epoch;
        c.epoch = epoch;
        s.chats.add(c);
        return c;
    }

    /** A photo at the end of the scene's gallery, as add-new-gallery-img records it. */
    public synchronized Photo addPhoto(Scene s, User u, String path) {
        Photo ph = newPhoto(s.id, u.id, path);
        s.gallery.add(ph);
        return ph;
    }

    public synchronized Place place(String googlePlaceId) {
        for (Place p : places.values()) if (p.googlePlaceId.equals(googlePlaceId)) return p;
        return null;
    }

    /** The user's message-centre entries, newest first. */
    public synchronized List<Notification> notifications(int userId) {
        List<Notification> list = new ArrayList<Notification>();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            if (notifications.get(i).ownerId == userId) list.add(notifications.get(i));
        }
        return list;
    }

    public synchronized List<String> forgotPasswordRequests() { return new ArrayList<String>(forgotPasswordRequests); }

    /** "user_id email" for each app invite mailed. */
    public synchronized List<String> inviteEmails() { return new ArrayList<String>(inviteEmails); }

    public synchronized byte[] image(String path) { return images.get(path); }

    public synchronized void putImage(String path, byte[] data) { images.put(path, data); }

    // ---- scripts ----

    /** Answers one script; null for an unknown script name. */
    public synchronized Object run(String script, Params p) throws JSONException {
        if ("login-is-valid".equals(script)) return loginIsValid(p);
        if ("login-with-facebook".equals(script)) return loginWithSocial(p, true);
        if ("login-with-twitter".equals(script)) return loginWithSocial(p, false);
        if ("create-new-user".equals(script)) return createNewUser(p);
        if ("check-username".equals(script)) return checkUsername(p.str("username"));
        if ("send-forgot-password-email".equals(script)) return forgotPassword(p.str("email"));
        if ("get-single-user-by-id".equals(script)) {
            User u = users.get(p.num("user_id"));
            return u == null ? noUser() : userJson(u, 0);
        }
        if ("update-user-profile".equals(script)) return updateUserProfile(p);
        if ("update-user".equals(script)) return updateUser(p);
        if ("update-user-location".equals(script)) {
            User u = users.get(p.num("user_id"));
            if (u != null) setLocation(u, p.dbl("latitude"), p.dbl("longitude"));
            return success("Location updated");
        }
        if ("block-user-location".equals(script) || "unblock-user-location".equals(script)) {
            User u = users.get(p.num("user_id")), other = users.get(p.num("blocked_user_id"));
            if (u == null || other == null) return noUser();
            if (script.startsWith("block")) u.locationHiddenFrom.add(other.id);
            else u.locationHiddenFrom.remove(other.id);
            return success(script.startsWith("block") ? "Location hidden from " + other.username
                    : "Location shared with " + other.username);
        }
        if ("search-for-user".equals(script)) return searchForUser(p);
        if ("check-local-contacts".equals(script)) return checkContacts(p, true);
        if ("check-facebook-friends".equals(script)) return checkContacts(p, false);
        if ("get-friends-of-user".equals(script)) return friendsOf(p.num("user_id"));
        if ("send-friend-request".equals(script)) return sendFriendRequest(p);
        if ("accept-friend-request".equals(script)) return answerFriendRequest(p, true);
        if ("deny-friend-request".equals(script)) return answerFriendRequest(p, false);
        if ("delete-friend-request".equals(script))
            return retype(p, ACCEPTED_YOUR_FRIEND_REQUEST_UNSEEN, ACCEPTED_YOUR_FRIEND_REQUEST_SEEN);
        if ("remove-friend".equals(script)) return removeFriend(p);
        if ("block-user".equals(script) || "unblock-user".equals(script)) {
            User u = users.get(p.num("user_id"));
            if (u == null || !users.containsKey(p.num("blocked_user_id"))) return noUser();
            if (script.startsWith("block")) u.blockList.add(p.num("blocked_user_id"));
            else u.blockList.remove(p.num("blocked_user_id"));
            return success(script.startsWith("block") ? "User blocked" : "User unblocked");
        }
        if ("send-invite-email".equals(script)) {
            if (!p.str("email").contains("@")) return error(10, "INVALID_EMAIL", "Please enter a valid email address.");
            inviteEmails.add(p.num("user_id") + " " + p.str("email"));
            return success("Invite sent to " + p.str("email"));
        }
        if ("get-notifications-for-user-id".equals(script)) return notificationsFor(p.num("user_id"));
        if ("get-notif-count-for-user".equals(script)) {
            int count = 0;
            for (Notification n : notifications(p.num("user_id"))) if (!n.seen) count++;
            return new JSONObject().put("count", count);
        }
        if ("get-user-scene-notification-count".equals(script)) {
            int count = 0;
            for (Scene s : scenes.values()) {
                if (s.members.contains(p.num("user_id"))) {
                    for (int b : s.badges(p.num("user_id"))) count += b;
                }
            }
            return new JSONObject().put("count", count);
        }
        if ("send-scene-invite".equals(script)) return sendSceneInvite(p);
        if ("accept-scene-invite".equals(script)) return answerSceneInvite(p, true);
        if ("deny-scene-invite".equals(script)) return answerSceneInvite(p, false);
        if ("delete-scene-invite".equals(script))
            return retype(p, ACCEPTED_YOUR_SCENE_INVITE_UNSEEN, ACCEPTED_YOUR_SCENE_INVITE_SEEN);
        if ("delete-notification".equals(script) || "mark-notification-viewed".equals(script)) {
            Notification n = notification(p.num("notification_id"));
            if (n == null) return noNotification();
            notifications.remove(n);
            return success("Notification removed");
        }
        if ("save-notification-token".equals(script)) {
            User u = users.get(p.num("user_id"));
            if (u == null) return noUser();
            u.pushToken = p.str("token");
            u.pushTokenType = p.str("tokenType");
            return success("Token saved");
        }
        if ("update_user_notification_pref".equals(script)) {
            User u = users.get(p.num("user_id"));
            if (u == null) return noUser();
            u.pushEnabled = p.num("notification_enabled") == 1;
            return success("Preference saved");
        }
        return runSceneScript(script, p);
    }

    private Object runSceneScript(String script, Params p) throws JSONException {
        if ("create-scene".equals(script) || "create-private-scene".equals(script)) {
            User owner = users.get(p.num("owner_id"));
            if (owner == null) return noUser();
            if (p.str("name").trim().length() == 0) return error(20, "MISSING_NAME", "Please name your scene.");
            boolean isPrivate = "create-private-scene".equals(script);
            if (isPrivate && !users.containsKey(p.num("invited_id"))) return noUser();
            Scene s = addScene(owner, p.str("name"), p.dbl("latitude"), p.dbl("longitude"), isPrivate);
            return sceneJson(s, owner.id);
        }
        if ("subscribe-user-to-place".equals(script) || "reset-place-scene".equals(script)) {
            Place place = places.get(p.num("place_id"));
            if (place == null) return error(21, "NO_SUCH_PLACE", "This place no longer exists.");
            if (!users.containsKey(p.num("user_id"))) return noUser();
            if ("reset-place-scene".equals(script)) place.scene = newPlaceScene(place, place.scene, p.num("user_id"));
            subscribe(p.num("user_id"), place.scene);
            return sceneJson(place.scene, p.num("user_id"));
        }
        if ("create-place".equals(script)) return createPlace(p);
        if ("check-if-placeId-exist".equals(script)) {
            Place place = place(p.str("google_place_id"));
            return place == null ? success("No place with this id") : sceneJson(place.scene, 0);
        }
        if ("update-place".equals(script)) {
            Place place = places.get(p.num("place_id"));
            if (place == null) return error(21, "NO_SUCH_PLACE", "This place no longer exists.");
            if (p.has("hours")) place.hours = p.str("hours");
            if (p.has("phone_number")) place.phoneNumber = p.str("phone_number");
            if (p.has("description")) place.description = p.str("description");
            if (p.has("website")) place.website = p.str("website");
            if (p.has("is_sponsored")) place.sponsored = "true".equals(p.str("is_sponsored")) || p.num("is_sponsored") == 1;
            return sceneJson(place.scene, 0);
        }
        if ("create-sponsor".equals(script)) {
            Place place = places.get(p.num("place_id"));
            if (place == null) return error(21, "NO_SUCH_PLACE", "This place no longer exists.");
            User u = null;
            for (User x : users.values()) {
                if (u == null && (x.email.equalsIgnoreCase(p.str("email").trim()) || x.username.equalsIgnoreCase(p.str("email").trim()))) u = x;
            }
            if (u == null) return error(22, "NO_SUCH_USER", "No user with the email or username " + p.str("email"));
            Sponsor sp = new Sponsor();
            sp.id = nextId++;
            sp.userId = u.id;
            sp.placeId = place.id;
            sp.email = u.email;
            sp.username = u.username;
            place.sponsors.add(sp);
            return sponsorJson(sp);
        }
        Scene s = scenes.get(p.num("scene_id"));
        if ("get-single-scene-by-id".equals(script)) return s == null ? noScene() : sceneJson(s, 0);
        if ("get-info-for-scene".equals(script)) {
            if (s == null) return noScene();
            int viewer = p.num("user_id");
            JSONObject json = sceneJson(s, viewer).put("userDidJoinScene", s.members.contains(viewer));
            if (s.members.contains(viewer)) s.badges.remove(viewer); // shown now: counted as seen
            return json;
        }
        if ("subscribe-user-to-scene".equals(script) || "unsubscribe-user-from-scene".equals(script)) {
            if (s == null) return noScene();
            if (!users.containsKey(p.num("user_id"))) return noUser();
            if (script.startsWith("subscribe")) subscribe(p.num("user_id"), s);
            else {
                s.members.remove(p.num("user_id"));
                s.badges.remove(p.num("user_id"));
            }
            return success(script.startsWith("subscribe") ? "Joined " + s.name : "Left " + s.name);
        }
        if ("get-users-subscribed-to-scene".equals(script)) {
            if (s == null) return noScene();
            JSONArray list = new JSONArray();
            for (int id : s.members) list.put(userJson(users.get(id), 0));
            return new JSONObject().put("users", list);
        }
        if ("get-user-ids-and-invited-ids-of-scene".equals(script)) {
            if (s == null) return new JSONArray();
            Set<Integer> ids = new LinkedHashSet<Integer>(s.members);
            for (Notification n : notifications) {
                if (n.type == SENT_SCENE_INVITE && n.sceneId == s.id) ids.add(n.inviteeId);
            }
            JSONArray list = new JSONArray();
            for (int id : ids) list.put(Integer.toString(id));
            return list;
        }
        if ("update-scene-profile-image".equals(script)) {
            if (s == null) return noScene();
            s.profileImage = p.str("profile_image");
            s.lastUpdate = now();
            return sceneJson(s, 0);
        }
        if ("scenes-for-user".equals(script)) {
            JSONArray list = new JSONArray();
            for (Scene x : scenes.values()) {
                if (x.members.contains(p.num("user_id"))) list.put(sceneJson(x, p.num("user_id")));
            }
            return list;
        }
        if ("get-in-the-know".equals(script)) return theKnow(p);
        if ("send-chat-msg".equals(script)) return sendChat(s, p);
        if ("get-chats-for-scene".equals(script)) return chatsBefore(s, p.lng("epoch"), p.num("user_id"));
        if ("delete-chat".equals(script)) {
            for (Scene x : scenes.values()) {
                for (Chat c : x.chats) {
                    if (c.id == p.num("event_id")) {
                        if (c.userId != p.num("user_id")) return error(30, "NOT_ALLOWED", "You can only delete your own messages.");
                        x.chats.remove(c);
                        return success("Message deleted");
                    }
                }
            }
            return error(31, "NO_SUCH_CHAT", "This message no longer exists.");
        }
        return runPhotoScript(script, s, p);
    }

    private Object runPhotoScript(String script, Scene s, Params p) throws JSONException {
        if (!PHOTO_SCRIPTS.contains(script)) return null;
        User u = users.get(p.num("user_id"));
        if ("get-photo-gallery-pics-for-scene".equals(script)) return s == null ? new JSONArray() : photosJson(s.gallery);
        if ("get-photo-gallery-pics-for-user".equals(script)) return u == null ? new JSONArray() : photosJson(u.photos);
        if ("add-new-gallery-img".equals(script)) {
            if (u == null) return noUser();
            if (s == null && p.num("scene_id") > 0) return noScene();
            Photo ph = newPhoto(s == null ? -1 : s.id, u.id, p.str("image_path"));
            if (s == null) {
                u.photos.add(0, ph);
                return photosJson(u.photos);
            }
            s.gallery.add(0, ph);
            s.lastUpdate = now();
            for (int m : s.members) if (m != u.id) s.badges(m)[1]++;
            return photosJson(s.gallery);
        }
        Photo ph = photo(p.num("image_id"));
        if (ph == null) return noPhoto();
        if ("save-image-to-user_photos".equals(script)) {
            if (u == null) return noUser();
            for (Photo x : u.photos) if (x.imagePath.equals(ph.imagePath)) return success("Photo already in your YoFile");
            u.photos.add(0, newPhoto(-1, u.id, ph.imagePath));
            return success("Photo saved to your YoFile");
        }
        if ("remove-image-from-user_photos".equals(script)) {
            if (u == null || !u.photos.remove(ph)) return noPhoto();
            return success("Photo removed");
        }
        if (s == null || !s.gallery.contains(ph)) return noPhoto();
        s.gallery.remove(ph);
        if ("order-photo".equals(script)) s.gallery.add(0, ph);
        return success("order-photo".equals(script) ? "Photo moved to the front" : "Photo removed");
    }

    private Photo photo(int id) {
        for (Scene x : scenes.values()) for (Photo ph : x.gallery) if (ph.id == id) return ph;
        for (User x : users.values()) for (Photo ph : x.photos) if (ph.id == id) return ph;
        return null;
    }

    // ---- accounts ----

    private Object loginIsValid(Params p) throws JSONException {
        String name = p.has("email") ? p.str("email") : p.str("username");
        for (User u : users.values()) {
            boolean match = p.has("email") ? u.email.equalsIgnoreCase(name) : u.username.equalsIgnoreCase(name);
            if (match && u.password.length() > 0 && u.password.equals(p.str("password"))) return userJson(u, 0);
        }
        return error(1, "INVALID_LOGIN", "Wrong username, email or password.");
    }

    private Object loginWithSocial(Params p, boolean facebook) throws JSONException {
        String id, email = "";
        if (facebook) {
            JSONObject fb = new JSONObject(p.str("fb_user_json"));
            id = fb.optString("id");
            email = fb.optString("email");
        } else {
            id = p.str("tw_id");
        }
        if (id.length() == 0 || id.equals("0")) return error(2, "MISSING_ID", "The sign-in gave no account id.");
        for (User u : users.values()) {
            boolean match = id.equals(facebook ? u.facebookId : u.twitterId);
            if (!match && email.length() > 0 && u.email.equalsIgnoreCase(email)) {
                u.facebookId = id; // an existing account signs in with Facebook for the first time
                match = true;
            }
            if (match) return userJson(u, 0).put("isNewUser", false);
        }
        return new JSONObject().put("isNewUser", true);
    }

    private Object createNewUser(Params p) throws JSONException {
        String name = p.str("username").trim();
        if (name.length() < 4) return error(3, "INVALID_USERNAME", "Usernames need at least 4 characters.");
        if (user(name) != null) return error(4, "USERNAME_TAKEN", "The username " + name + " is taken.");
        String email = p.str("email").trim();
        if (email.length() > 0) {
            for (User u : users.values()) {
                if (u.email.equalsIgnoreCase(email)) return error(5, "EMAIL_TAKEN", "An account with this email already exists.");
            }
        }
        User u = addUser(name, p.str("password"), email);
        if (p.str("facebook_id").length() > 0) u.facebookId = p.str("facebook_id");
        if (p.str("twitter_id").length() > 0) u.twitterId = p.str("twitter_id");
        String g = p.str("gender").toUpperCase(Locale.US);
        u.profile.put("gender", g.startsWith("M") ? "M" : g.startsWith("F") ? "F" : "N");
        Matcher d = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})").matcher(p.str("birthday"));
        if (d.matches()) {
            u.profile.put("birthdate", String.format(Locale.US, "%02d/%02d/%s",
                    Integer.parseInt(d.group(1)), Integer.parseInt(d.group(2)), d.group(3)));
        }
        return userJson(u, 0);
    }

    private Object checkUsername(String name) throws JSONException {
        if (user(name) == null) return new JSONObject().put("message", "ok");
        JSONArray suggested = new JSONArray();
        for (int n = 1; suggested.length() < 3; n++) {
            if (user(name + n) == null) suggested.put(name + n);
        }
        return new JSONObject().put("message", "taken").put("suggested usernames", suggested);
    }

    private Object forgotPassword(String email) throws JSONException {
        for (User u : users.values()) {
            if (email.trim().length() > 0 && u.email.equalsIgnoreCase(email.trim())) {
                forgotPasswordRequests.add(u.email);
                return success("We sent a link to reset your password to " + u.email + ".");
            }
        }
        return error(6, "UNKNOWN_EMAIL", "No account uses the email " + email + ".");
    }

    private Object updateUserProfile(Params p) throws JSONException {
        User u = users.get(p.num("user_id"));
        if (u == null) return noUser();
        for (String k : PROFILE_KEYS) if (p.has(k)) u.profile.put(k, p.str(k));
        return profileJson(u);
    }

    private Object updateUser(Params p) throws JSONException {
        User u = users.get(p.num("user_id"));
        if (u == null) return noUser();
        String email = p.str("email").trim();
        for (User x : users.values()) {
            if (x != u && x.email.equalsIgnoreCase(email)) return error(5, "EMAIL_TAKEN", "An account with this email already exists.");
        }
        if (!email.contains("@")) return error(10, "INVALID_EMAIL", "Please enter a valid email address.");
        u.email = email;
        return userJson(u, 0);
    }

    // ---- friends ----

    private boolean requestedOrFriend(User from, User to) {
        if (from.friends.contains(to.id)) return true;
        for (Notification n : notifications) {
            if (n.type == SENT_FRIEND_REQUEST && n.inviterId == from.id && n.inviteeId == to.id) return true;
        }
        return false;
    }

    private Object searchForUser(Params p) throws JSONException {
        User from = users.get(p.num("from_user_id"));
        String term = p.str("search_term").trim().toLowerCase(Locale.US);
        JSONArray list = new JSONArray();
        if (term.length() == 0) return list;
        for (User u : users.values()) {
            if (u == from || !(u.username.toLowerCase(Locale.US).contains(term) || u.email.equalsIgnoreCase(term))) continue;
            list.put(new JSONObject().put("user_id", u.id).put("username", u.username).put("email", u.email)
                    .put("hasFriendRequest", from != null && requestedOrFriend(from, u)));
        }
        return list;
    }

    private Object checkContacts(Params p, boolean byEmail) throws JSONException {
        User from = users.get(p.num("from_user_id"));
        JSONArray list = new JSONArray();
        for (String key : p.str(byEmail ? "email_list" : "fb_id_list").split(",")) {
            key = key.trim();
            for (User u : users.values()) {
                if (u == from || key.length() == 0 || !(byEmail ? u.email.equalsIgnoreCase(key) : u.facebookId.equals(key))) continue;
                list.put(new JSONObject().put(byEmail ? "email" : "fb_id", key).put("user_id", u.id)
                        .put("hasFriendRequest", from != null && requestedOrFriend(from, u)));
            }
        }
        return list;
    }

    private JSONArray friendsOf(int userId) throws JSONException {
        JSONArray list = new JSONArray();
        User u = users.get(userId);
        if (u != null) for (int id : u.friends) list.put(userJson(users.get(id), userId));
        return list;
    }

    private Object sendFriendRequest(Params p) throws JSONException {
        User from = users.get(p.num("inviter_id")), to = users.get(p.num("invitee_id"));
        if (from == null || to == null || from == to) return noUser();
        if (from.friends.contains(to.id)) return error(40, "ALREADY_FRIENDS", "You are already friends with " + to.username + ".");
        if (!requestedOrFriend(from, to)) {
            notify(to.id, SENT_FRIEND_REQUEST, from, to.id, 0, from.username + " sent you a friend request.");
        }
        return success("Friend request sent to " + to.username);
    }

    private Object answerFriendRequest(Params p, boolean accept) throws JSONException {
        Notification n = notification(p.num("notification_id"));
        if (n == null || n.type != SENT_FRIEND_REQUEST) return noNotification();
        User from = users.get(n.inviterId), to = users.get(n.inviteeId);
        if (accept) {
            befriend(from, to);
            n.type = ACCEPTED_FRIEND_REQUEST;
            n.message = "You and " + from.username + " are now friends.";
            notify(from.id, ACCEPTED_YOUR_FRIEND_REQUEST_UNSEEN, from, to.id, 0, to.username + " accepted your friend request.")
                    .imagePath = to.profile.get("profile_image");
        } else {
            n.type = IGNORED_FRIEND_REQUEST;
            n.message = "You ignored " + from.username + "'s friend request.";
        }
        return success(accept ? "Friend request accepted" : "Friend request ignored");
    }

    private Object removeFriend(Params p) throws JSONException {
        User u = users.get(p.num("user_id")), f = users.get(p.num("friend_id"));
        if (u == null || f == null) return noUser();
        u.friends.remove(f.id);
        f.friends.remove(u.id);
        return success("Removed " + f.username + " from your friends");
    }

    // ---- notifications ----

    private Notification notify(int ownerId, int type, User inviter, int inviteeId, int sceneId, String message) {
        Notification n = new Notification();
        n.id = nextId++;
        n.ownerId = ownerId;
        n.type = type;
        n.inviterId = inviter.id;
        n.inviteeId = inviteeId;
        n.sceneId = sceneId;
        n.message = message;
        n.imagePath = inviter.profile.get("profile_image");
        notifications.add(n);
        return n;
    }

    private Notification notification(int id) {
        for (Notification n : notifications) if (n.id == id) return n;
        return null;
    }

    private Object retype(Params p, int from, int to) throws JSONException {
        Notification n = notification(p.num("notification_id"));
        if (n == null || n.type != from) return noNotification();
        n.type = to;
        return success("Notification dismissed");
    }

    private JSONArray notificationsFor(int userId) throws JSONException {
        JSONArray list = new JSONArray();
        for (Notification n : notifications(userId)) {
            n.seen = true;
            list.put(new JSONObject().put("notification_id", n.id).put("message", n.message)
                    .put("inviter_id", n.inviterId).put("invitee_id", n.inviteeId)
                    .put("image_path", n.imagePath).put("scene_id", n.sceneId)
                    .put("request_notification_type", n.type));
        }
        return list;
    }

    private Object sendSceneInvite(Params p) throws JSONException {
        User from = users.get(p.num("inviter_id")), to = users.get(p.num("invitee_id"));
        Scene s = scenes.get(p.num("scene_id"));
        if (from == null || to == null) return noUser();
        if (s == null) return noScene();
        if (s.members.contains(to.id)) return error(50, "ALREADY_MEMBER", to.username + " is already in " + s.name + ".");
        for (Notification n : notifications) {
            if (n.type == SENT_SCENE_INVITE && n.sceneId == s.id && n.inviteeId == to.id) return success("Already invited");
        }
        notify(to.id, SENT_SCENE_INVITE, from, to.id, s.id, from.username + " invited you to join " + s.name + ".");
        return success("Invite sent to " + to.username);
    }

    private Object answerSceneInvite(Params p, boolean accept) throws JSONException {
        Notification n = notification(p.num("notification_id"));
        if (n == null || n.type != SENT_SCENE_INVITE) return noNotification();
        Scene s = scenes.get(n.sceneId);
        User from = users.get(n.inviterId), to = users.get(n.inviteeId);
        if (s == null) return noScene();
        if (accept) {
            subscribe(to.id, s);
            n.type = ACCEPTED_SCENE_INVITE;
            n.message = "You joined " + s.name + ".";
            notify(from.id, ACCEPTED_YOUR_SCENE_INVITE_UNSEEN, from, to.id, s.id, to.username + " joined " + s.name + ".")
                    .imagePath = to.profile.get("profile_image");
        } else {
            n.type = IGNORED_SCENE_INVITE;
            n.message = "You ignored the invite to " + s.name + ".";
        }
        return success(accept ? "Invite accepted" : "Invite ignored");
    }

    // ---- scenes, places, the know ----

    private Scene newPlaceScene(Place place, Scene old, int ownerId) {
        scenes.remove(old.id);
        Scene s = addScene(users.get(ownerId), old.name, old.latitude, old.longitude, false);
        s.place = place;
        return s;
    }

    private Object createPlace(Params p) throws JSONException {
        User owner = users.get(p.num("owner_id"));
        if (owner == null) return noUser();
        Place place = place(p.str("google_place_id"));
        if (place == null) {
            place = addPlace(owner, p.str("google_place_id"), p.str("name"), p.dbl("latitude"), p.dbl("longitude"));
            place.description = p.str("description");
            place.phoneNumber = p.str("phone_number");
            place.website = p.str("website");
            place.hours = p.str("hours");
            place.address = p.str("address");
            place.icon = p.str("icon");
            place.url = p.str("url");
            place.vicinity = p.str("vicinity");
            place.openNow = "true".equals(p.str("open_now"));
        }
        subscribe(owner.id, place.scene);
        return sceneJson(place.scene, owner.id);
    }

    private Object theKnow(Params p) throws JSONException {
        double lat = p.dbl("latitude"), lng = p.dbl("longitude"), radius = p.dbl("radius");
        int viewer = p.num("user_id");
        JSONArray sceneList = new JSONArray(), placeList = new JSONArray();
        for (Scene s : scenes.values()) {
            if (s.isPrivate || GooglePlaces.distance(lat, lng, s.latitude, s.longitude) > radius) continue;
            (s.place == null ? sceneList : placeList).put(sceneJson(s, viewer));
        }
        JSONObject know = new JSONObject().put("scenes", sceneList).put("places", placeList);
        if (users.containsKey(viewer)) know.put("friends", friendsOf(viewer));
        return know;
    }

    // ---- chats and photos ----

    private Object sendChat(Scene s, Params p) throws JSONException {
        User u = users.get(p.num("user_id"));
        if (s == null) return noScene();
        if (u == null) return noUser();
        Chat c = addChat(s, u, p.str("message"), now());
        c.imagePath = p.str("image_path");
        c.creationCode = p.str("event_creation_code");
        s.lastUpdate = c.epoch;
        for (int m : s.members) if (m != u.id) s.badges(m)[0]++;
        Matcher tag = Pattern.compile("@(\\S+)").matcher(c.message);
        while (tag.find()) {
            User t = user(tag.group(1));
            if (t != null && t != u) {
                notify(t.id, TAGGED_IN_SCENE, u, t.id, s.id, u.username + " tagged you in " + s.name + ".");
            }
        }
        return chatJson(c);
    }

    private JSONArray chatsBefore(Scene s, long epoch, int viewer) throws JSONException {
        JSONArray list = new JSONArray();
        if (s == null) return list;
        if (s.badges.containsKey(viewer)) s.badges(viewer)[0] = 0;
        int n = 0;
        for (int i = s.chats.size() - 1; i >= 0 && n < CHAT_PAGE; i--) {
            if (s.chats.get(i).epoch < epoch) {
                list.put(chatJson(s.chats.get(i)));
                n++;
            }
        }
        return list;
    }

    private Photo newPhoto(int sceneId, int userId, String path) {
        Photo ph = new Photo();
        ph.id = nextId++;
        ph.sceneId = sceneId;
        ph.userId = userId;
        ph.imagePath = path;
        return ph;
    }

    // ---- JSON ----

    static long now() { return System.currentTimeMillis() / 1000; }

    static JSONObject error(int code, String name, String message) throws JSONException {
        return new JSONObject().put("error_code", code).put("error_name", name).put("error_message", message);
    }

    static JSONObject success(String message) throws JSONException {
        return new JSONObject().put("success_code", 1).put("success_message", message);
    }

    private static JSONObject noUser() throws JSONException { return error(7, "NO_SUCH_USER", "This user does not exist."); }
    private static JSONObject noScene() throws JSONException { return error(8, "NO_SUCH_SCENE", "This scene no longer exists."); }
    private static JSONObject noPhoto() throws JSONException { return error(9, "NO_SUCH_PHOTO", "This photo no longer exists."); }
    private static JSONObject noNotification() throws JSONException { return error(11, "NO_SUCH_NOTIFICATION", "This notification is gone."); }

    JSONObject profileJson(User u) throws JSONException {
        JSONObject json = new JSONObject();
        for (String k : PROFILE_KEYS) json.put(k, u.profile.get(k));
        int sceneCount = 0;
        for (Scene s : scenes.values()) if (s.members.contains(u.id)) sceneCount++;
        return json.put("is_salesman", u.salesman).put("scene_count", sceneCount)
                .put("photo_count", u.photos.size()).put("friend_count", u.friends.size());
    }

    /** viewer > 0 adds the location flags between u and the viewer; a hidden location is left out. */
    JSONObject userJson(User u, int viewer) throws JSONException {
        JSONObject json = new JSONObject().put("user_id", u.id).put("username", u.username).put("email", u.email)
                .put("facebook_id", u.facebookId).put("twitter_id", u.twitterId)
                .put("blockList", new JSONArray(u.blockList)).put("userProfile", profileJson(u));
        boolean hidden = false;
        if (viewer > 0) {
            hidden = u.locationHiddenFrom.contains(viewer);
            User v = users.get(viewer);
            json.put("location_disabled_for_user", hidden ? 1 : 0)
                    .put("you_have_blocked_location", v != null && v.locationHiddenFrom.contains(u.id) ? 1 : 0);
        }
        if (u.epoch > 0 && !hidden) {
            json.put("epoch", u.epoch).put("userLocation", new JSONObject().put("latitude", u.latitude)
                    .put("longitude", u.longitude).put("epoch", u.epoch));
        }
        return json;
    }

    /** A Scene, or a YoPlace for a place's scene; badges and has_friend for the viewer. */
    JSONObject sceneJson(Scene s, int viewer) throws JSONException {
        User owner = users.get(s.ownerId), v = users.get(viewer);
        int[] b = s.badges.containsKey(viewer) ? s.badges(viewer) : new int[3];
        boolean hasFriend = false;
        if (v != null) for (int m : s.members) hasFriend |= v.friends.contains(m);
        JSONObject json = new JSONObject().put("scene_id", s.id).put("latitude", s.latitude)
                .put("longitude", s.longitude).put("owner_id", s.ownerId).put("name", s.name)
                .put("user_count", s.members.size()).put("message_count", s.chats.size())
                .put("photo_count", s.gallery.size()).put("profile_image", s.profileImage)
                .put("owner_name", owner == null ? "" : owner.username).put("is_private", s.isPrivate ? 1 : 0)
                .put("message_notification_count", b[0]).put("photo_notification_count", b[1])
                .put("user_notification_count", b[2]).put("has_friend", hasFriend ? 1 : 0)
                .put("last_update", java.time.Instant.ofEpochSecond(s.lastUpdate).toString());
        Place pl = s.place;
        if (pl != null) {
            JSONArray sponsors = new JSONArray();
            for (Sponsor sp : pl.sponsors) sponsors.put(sponsorJson(sp));
            json.put("place_id", pl.id).put("google_place_id", pl.googlePlaceId).put("description", pl.description)
                    .put("phone_number", pl.phoneNumber).put("website", pl.website).put("hours", pl.hours)
                    .put("is_sponsored", pl.sponsored ? 1 : 0).put("deal_text", pl.dealText)
                    .put("address", pl.address).put("sponsors", sponsors);
        }
        return json;
    }

    private JSONObject sponsorJson(Sponsor sp) throws JSONException {
        return new JSONObject().put("sponsor_id", sp.id).put("email", sp.email).put("username", sp.username)
                .put("place_id", sp.placeId);
    }

    private JSONObject chatJson(Chat c) throws JSONException {
        User u = users.get(c.userId);
        Scene s = scenes.get(c.sceneId);
        boolean bySponsor = false;
        if (s != null && s.place != null) for (Sponsor sp : s.place.sponsors) bySponsor |= sp.userId == c.userId;
        return new JSONObject().put("event_id", c.id).put("user_id", c.userId).put("image_id", 0)
                .put("epoch", c.epoch).put("message", c.message).put("scene_id", c.sceneId)
                .put("username", u.username).put("event_creation_code", c.creationCode)
                .put("image_path", c.imagePath).put("user_data", userJson(u, 0))
                .put("wasPostedBySponsor", bySponsor);
    }

    private static JSONArray photosJson(List<Photo> photos) throws JSONException {
        JSONArray list = new JSONArray();
        for (Photo ph : photos) {
            list.put(new JSONObject().put("image_id", ph.id).put("scene_id", ph.sceneId)
                    .put("user_id", ph.userId).put("image_path", ph.imagePath));
        }
        return list;
    }

    /** The form fields of one request (query string and body); a missing field reads as "" or 0. */
    public static class Params {
        final Map<String, String> map;

        Params(Map<String, String> map) { this.map = map; }

        boolean has(String k) { return map.containsKey(k); }

        String str(String k) { return map.containsKey(k) ? map.get(k) : ""; }

        int num(String k) { return (int) dbl(k); }

        long lng(String k) {
            try {
                return Long.parseLong(str(k).trim());
            } catch (NumberFormatException e) {
                return (long) dbl(k);
            }
        }

        double dbl(String k) {
            try {
                return Double.parseDouble(str(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}

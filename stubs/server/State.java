package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in server's data, in memory only: users and the sessions that sign them in.
 */
final class State {

    static final class User {
        final long id;
        String nickname;
        String deviceType;
        // Set by a verified purchase (verify_order): the product and when the membership ends.
        String vipProductType;
        long vipEndAt;
        // What the device last reported through update_advertising_id.
        String advertisingId;
        String appsFlyerUid;

        User(long id) {
            this.id = id;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .put("user_id", id)
                    .put("nickname", nickname)
                    .put("cid", String.valueOf(100000 + id))
                    .put("vip_info", new JSONObject().put("vip", vipEndAt > System.currentTimeMillis())
                            .put("product_type", vipProductType).put("end_at", vipEndAt));
        }
    }

    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    // The messages made for users about their items (MeApi), oldest first.
    final List<JSONObject> notices = new ArrayList<>();
    // Who liked each wallpaper, by its homepage_id.
    final Map<Long, Set<Long>> wallpaperLikers = new HashMap<>();
    // Which user each verified store order belongs to.
    final Map<String, Long> orders = new HashMap<>();
    // The S3 stand-in's key sets by access key and its objects by "<bucket>/<key>" (BucketApi).
    final Map<String, BucketApi.Credential> awsCredentials = new HashMap<>();
    final Map<String, BucketApi.StoredObject> objects = new HashMap<>();
    // Config values published over the shipped config (StartApi).
    final JSONObject published = new JSONObject();

    User newUser() {
        User user = new User(users.size() + 1);
        user.nickname = "Guest " + user.id;
        users.put(user.id, user);
        return user;
    }

    /** A new session key for the user. */
    String newSession(User user) {
        String key = UUID.randomUUID().toString();
        sessions.put(key, user);
        return key;
    }

    User user(long id) {
        return users.get(id);
    }

    User userOf(String sessionKey) {
        return sessionKey == null ? null : sessions.get(sessionKey);
    }
}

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
        // Set through update_profile (SettingApi).
        String headImgUrl;
        String contactEmail;
        // Whether the user lets the map show their photos (ExploreApi); null until they choose.
        Boolean mapAuth;

        User(long id) {
            this.id = id;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .put("user_id", id)
                    .put("nickname", nickname)
                    .put("cid", String.valueOf(100000 + id))
                    .put("head_img_url", headImgUrl)
                    .put("contact_email", contactEmail)
                    .put("guest_user", Server.state.accounts.values().stream().noneMatch(account -> account.user == this))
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
    // The reports users sent (SettingApi), oldest first.
    final List<JSONObject> reports = new ArrayList<>();
    // The advice users sent (AdviceApi), oldest first.
    final List<JSONObject> advice = new ArrayList<>();
    // Email accounts by their lower-cased email, and the verification code last mailed to each (AccountApi).
    final Map<String, AccountApi.Account> accounts = new HashMap<>();
    final Map<String, String> verifyCodes = new HashMap<>();
    // The day each user last asked for the export of their data (DataApi).
    final Map<Long, java.time.LocalDate> dataExports = new HashMap<>();
    // Ids are never given twice, also after an account is deleted.
    private long lastUserId;

    User newUser() {
        User user = new User(++lastUserId);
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

    java.util.Collection<User> users() {
        return users.values();
    }

    /** Deletes the user's account: the user and every session that signs them in. */
    void delete(User user) {
        users.remove(user.id);
        sessions.values().removeIf(u -> u == user);
    }

    User userOf(String sessionKey) {
        return sessionKey == null ? null : sessions.get(sessionKey);
    }
}

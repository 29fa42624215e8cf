package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's data, in memory only: users and the sessions that sign them in.
 */
final class State {

    static final class User {
        final long id;
        String nickname;
        String deviceType;

        User(long id) {
            this.id = id;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .put("user_id", id)
                    .put("nickname", nickname)
                    .put("cid", String.valueOf(100000 + id))
                    .put("vip_info", new JSONObject().put("vip", false));
        }
    }

    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();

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

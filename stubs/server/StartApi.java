package server;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Start paths of the stand-in server: the advertising id each user's device reports, and the config
 * values its operator publishes over the shipped config (a newer privacy policy version, an app
 * version type that asks for an update, ...).
 */
public final class StartApi {

    private StartApi() {
    }

    static void register() {
        Server.route("v2_2/config/update_advertising_id", true, request -> {
            request.user.advertisingId = request.param("advertising_id");
            request.user.appsFlyerUid = request.params.get("apps_flyer_uid");
            return new JSONObject();
        });
    }

    /** Publishes a config value under its reply key; a null value withdraws it. */
    public static void publish(String key, Object value) throws Exception {
        synchronized (Server.class) {
            Server.state.published.put(key, value);
        }
    }

    /** The advertising id the user's device last reported, or null. */
    public static String advertisingId(long userId) {
        synchronized (Server.class) {
            State.User user = Server.state.user(userId);
            return user == null ? null : user.advertisingId;
        }
    }

    /** The shipped config with the published values over it. */
    static JSONObject withPublished(JSONObject config) throws Exception {
        for (Iterator<String> keys = Server.state.published.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, Server.state.published.get(key));
        }
        return config;
    }
}

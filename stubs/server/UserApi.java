package server;

import org.json.JSONObject;

/**
 * Sign-in paths of the stand-in server.
 */
final class UserApi {

    static void register() {
        // Each call makes a new guest user with a new session.
        Server.route("v2_2/user/login_as_guest", false, request -> {
            State.User user = Server.state.newUser();
            user.deviceType = request.param("device_type");
            return session(user);
        });
    }

    static JSONObject session(State.User user) throws Exception {
        return new JSONObject()
                .put("user", user.toJson())
                .put("user_session", new JSONObject().put("session_key", Server.state.newSession(user)));
    }
}

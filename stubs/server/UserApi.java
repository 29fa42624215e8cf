package server;

import org.json.JSONObject;

/**
 * Sign-in paths of the stand-in server.
 */
final class UserApi {

    static void register() {
        // A valid session's user is answered with that session; any other call makes a new guest user.
        Server.route("v2_2/user/login_as_guest", false, request -> {
            if (request.user != null) return reply(request.user, request.sessionKey);
            State.User user = Server.state.newUser();
            user.deviceType = request.param("device_type");
            return session(user);
        });
    }

    static JSONObject session(State.User user) throws Exception {
        return reply(user, Server.state.newSession(user));
    }

    private static JSONObject reply(State.User user, String sessionKey) throws Exception {
        return new JSONObject()
                .put("user", user.toJson())
                .put("user_session", new JSONObject().put("session_key", sessionKey));
    }
}

package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Personal data paths of the stand-in server: deleting one's account, and the export of one's data,
 * which the stand-in would mail and writes to its log instead; one export a user a day.
 */
final class DataApi {

    private DataApi() {
    }

    static void register() {
        // The user, their sessions and email sign-in go; their photos leave every list.
        Server.route("v2_2/user/delete_account", true, request -> {
            State.User user = request.user;
            for (Items.Entry entry : Server.items.all()) {
                if (entry.ownerId == user.id) entry.hidden = true;
            }
            Server.state.accounts.values().removeIf(account -> account.user == user);
            Server.state.delete(user);
            return new JSONObject();
        });
        Server.route("v2_2/user/download_user_data", true, request -> {
            String email = request.param("email");
            if (!AccountApi.EMAIL.matcher(email).matches()) throw Server.invalid("email");
            LocalDate today = LocalDate.now(ZoneId.systemDefault());
            if (today.equals(Server.state.dataExports.get(request.user.id))) {
                throw new Server.ApiError(Server.INVALID_PARAMETERS, "You can request your data once a day");
            }
            Server.state.dataExports.put(request.user.id, today);
            System.out.println("[server] mail to " + email + ": your data: " + export(request.user));
            return new JSONObject();
        });
    }

    /** What the stand-in keeps of the user: the account, their photos, comments and likes. */
    static JSONObject export(State.User user) throws Exception {
        JSONArray photos = new JSONArray();
        JSONArray comments = new JSONArray();
        JSONArray likes = new JSONArray();
        for (Items.Entry entry : Server.items.all()) {
            if (entry.ownerId == user.id) photos.put(entry.toJson(user));
            if (entry.likers.contains(user.id)) likes.put(entry.id);
            for (JSONObject comment : entry.comments) {
                JSONObject author = comment.optJSONObject("user");
                if (author != null && author.optLong("user_id") == user.id) comments.put(comment);
            }
        }
        return new JSONObject().put("user", user.toJson()).put("photos", photos)
                .put("comments", comments).put("liked_item_ids", likes);
    }
}

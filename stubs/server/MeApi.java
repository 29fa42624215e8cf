package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Me-tab and notice paths of the stand-in server: a user's own items (footprint) and counts, hiding an
 * item, and the messages made for an item's owner when another user comments on, likes or names it
 * (kept in State.notices, newest last).
 */
final class MeApi {

    static final int PAGE_SIZE = 10;
    private static long lastNoticeId;

    static void register() {
        // The user's items not hidden, newest first, from offset, at most limit.
        Server.route("v2_2/item/get_footprint_items", true, request -> {
            long userId = Long.parseLong(request.param("user_id"));
            int offset = Integer.parseInt(request.param("offset"));
            int limit = Integer.parseInt(request.param("limit"));
            List<Items.Entry> mine = owned(userId);
            JSONArray items = new JSONArray();
            for (int i = Math.max(offset, 0); i < Math.min(mine.size(), offset + limit); i++) {
                items.put(mine.get(i).toJson(request.user));
            }
            return new JSONObject().put("items", items);
        });
        Server.route("v2_2/user/profile", true, request -> {
            State.User user = Server.state.user(Long.parseLong(request.param("user_id")));
            if (user == null) throw new Server.ApiError(Server.INVALID_PARAMETERS, "user_id is not valid");
            JSONObject data = new JSONObject().put("user", user.toJson()).put("upload_count", owned(user.id).size());
            if (user == request.user) data.put("unread_count", unread(user.id, null));
            return data;
        });
        // Only the owner may hide an item; it then leaves every list.
        Server.route("v2_2/item/hide_footprint_item", true, request -> {
            Items.Entry entry = Server.items.get(Long.parseLong(request.param("item_id")));
            if (entry.ownerId != request.user.id) throw new Server.ApiError(Server.INVALID_PARAMETERS, "This item is not yours");
            entry.hidden = true;
            return new JSONObject();
        });
        // dynamic: the comments on my items; else the other notices. Page by page (from 0), newest first.
        Server.route("v2_2/message/get_messages", true, request -> {
            boolean dynamic = Boolean.parseBoolean(request.param("dynamic"));
            int page = Integer.parseInt(request.param("page"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject notice : Server.state.notices) {
                if (notice.getLong("to") == request.user.id && isComment(notice) == dynamic) list.add(0, notice);
            }
            JSONArray messages = new JSONArray();
            for (int i = page * PAGE_SIZE; i >= 0 && i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
                messages.put(list.get(i));
            }
            return new JSONObject().put("messages", messages).put("not_read_notice_count", unread(request.user.id, dynamic));
        });
        Server.route("v2_2/message/read_message", true, request -> {
            long id = Long.parseLong(request.param("notice_id"));
            for (JSONObject notice : Server.state.notices) {
                if (notice.getLong("notice_id") == id && notice.getLong("to") == request.user.id) notice.put("read", true);
            }
            return new JSONObject();
        });
        Server.route("v2_2/message/read_messages", true, request -> {
            for (JSONObject notice : Server.state.notices) {
                if (notice.getLong("to") == request.user.id) notice.put("read", true);
            }
            return new JSONObject();
        });
    }

    /** A message for the item's owner about what another user did: a comment (its text) or a notice (title). */
    static void notice(Items.Entry entry, State.User from, boolean comment, String text) throws Exception {
        State.User owner = Server.state.user(entry.ownerId);
        if (owner == null || owner.id == from.id) return;
        Server.state.notices.add(new JSONObject()
                .put("notice_id", ++lastNoticeId)
                .put("to", owner.id)
                .put("read", false)
                .put("thumbnail", entry.data.optString("thumbnail", null))
                .put(comment ? "content" : "title", text)
                .put("create_time", System.currentTimeMillis())
                .put("type", comment ? "COMMENT" : JSONObject.NULL)
                .put("from_user", from.toJson())
                .put("item", entry.toJson(owner)));
    }

    private static boolean isComment(JSONObject notice) {
        return "COMMENT".equals(notice.opt("type"));
    }

    private static int unread(long userId, Boolean dynamic) throws Exception {
        int count = 0;
        for (JSONObject notice : Server.state.notices) {
            if (notice.getLong("to") == userId && !notice.getBoolean("read")
                    && (dynamic == null || isComment(notice) == dynamic)) count++;
        }
        return count;
    }

    private static List<Items.Entry> owned(long userId) {
        List<Items.Entry> mine = Server.items.all();
        mine.removeIf(entry -> entry.ownerId != userId);
        return mine;
    }
}

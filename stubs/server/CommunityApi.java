package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Community paths of the stand-in server: the feed of items nobody has named, an item's detail, likes,
 * comments and name suggestions, all kept in Items (likes go through WallpaperApi's collect path).
 */
final class CommunityApi {

    static final int STATUS_UNKNOWN = 0;
    static final int PAGE_SIZE = 10;
    private static long lastCommentId;

    static void register() {
        // Page by page (from 0), newest first, the items still waiting for a name.
        Server.route("v2_2/item/get_identify_items", true, request -> {
            int page = Integer.parseInt(request.param("page"));
            JSONArray items = new JSONArray();
            List<Items.Entry> all = Server.items.all();
            all.removeIf(entry -> entry.data.optInt("status", -1) != STATUS_UNKNOWN);
            for (int i = page * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) {
                items.put(all.get(i).toJson(request.user));
            }
            return new JSONObject().put("items", items);
        });
        Server.route("v2_2/item/get_item_detail", true, request ->
                new JSONObject().put("item", item(request).toJson(request.user)));
        Server.route("v2_2/comment/add_comment", true, request -> {
            Items.Entry entry = item(request);
            String content = request.params.getOrDefault("content", "").trim();
            JSONArray images = new JSONArray();
            if (request.params.containsKey("image_urls")) {
                JSONArray urls = new JSONArray(request.params.get("image_urls"));
                for (int i = 0; i < urls.length(); i++) images.put(new JSONObject().put("thumb_url", urls.getString(i)));
            }
            if (content.isEmpty() && images.length() == 0) throw Server.invalid("content");
            JSONObject comment = new JSONObject()
                    .put("comment_id", ++lastCommentId)
                    .put("user", request.user.toJson())
                    .put("content", content)
                    .put("images", images)
                    .put("display_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
            if (request.params.containsKey("to_comment_id")) {
                JSONObject to = comment(entry, Long.parseLong(request.params.get("to_comment_id")));
                comment.put("to_user", to.getJSONObject("user"));
            }
            entry.comments.add(comment);
            MeApi.notice(entry, request.user, true, content);
            return new JSONObject().put("comment", comment);
        });
        // Only the author may take a comment back.
        Server.route("v2_2/comment/cancel_comment", true, request -> {
            long id = Long.parseLong(request.param("comment_id"));
            for (Items.Entry entry : Server.items.all()) {
                for (Iterator<JSONObject> it = entry.comments.iterator(); it.hasNext(); ) {
                    JSONObject comment = it.next();
                    if (comment.getLong("comment_id") != id) continue;
                    if (comment.getJSONObject("user").getLong("user_id") != request.user.id) {
                        throw new Server.ApiError(3, "This comment is not yours");
                    }
                    it.remove();
                    return new JSONObject();
                }
            }
            throw new Server.ApiError(2, "This comment was deleted");
        });
        Server.route("v2_2/item/submit_item_suggestion", true, request -> {
            Items.Entry entry = item(request);
            String name = request.param("name").trim();
            if (name.isEmpty()) throw Server.invalid("name");
            entry.suggestions.computeIfAbsent(name, key -> new LinkedHashSet<>()).add(request.user.id);
            MeApi.notice(entry, request.user, false, request.user.nickname + " suggested a name: " + name);
            return new JSONObject().put("item_suggestion", entry.suggestionJson(name, request.user));
        });
        // A vote for a name someone has already suggested.
        Server.route("v2_2/comment/check_comment_flower_name_suggestion", true, request -> {
            Items.Entry entry = item(request);
            String name = request.param("flower_name");
            Set<Long> voters = entry.suggestions.get(name);
            if (voters == null) throw Server.invalid("flower_name");
            voters.add(request.user.id);
            return new JSONObject().put("item_suggestion", entry.suggestionJson(name, request.user));
        });
    }

    private static Items.Entry item(Server.Request request) throws Exception {
        return Server.items.get(Long.parseLong(request.param("item_id")));
    }

    private static JSONObject comment(Items.Entry entry, long id) throws Server.ApiError {
        for (JSONObject comment : entry.comments) if (comment.optLong("comment_id") == id) return comment;
        throw new Server.ApiError(2, "This comment was deleted");
    }
}

package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's items (the photos users uploaded), with their likes and comments, in memory only.
 * Each item's fields are kept as the JSON the app reads (snake_case keys of the Item model); the per-viewer
 * fields (collected, collect_count, comments, comment_count, owner) are filled in by toJson.
 */
final class Items {

    static final class Entry {
        final long id;
        final long ownerId;
        final JSONObject data;
        final Set<Long> likers = new LinkedHashSet<>();
        final List<JSONObject> comments = new ArrayList<>();
        // Name suggestions: each name with the users who suggested or voted for it, its author first.
        final Map<String, Set<Long>> suggestions = new LinkedHashMap<>();
        boolean hidden;

        Entry(long id, long ownerId, JSONObject data) {
            this.id = id;
            this.ownerId = ownerId;
            this.data = data;
        }

        JSONObject toJson(State.User viewer) throws JSONException {
            JSONObject json = new JSONObject(data.toString())
                    .put("item_id", id)
                    .put("collected", viewer != null && likers.contains(viewer.id))
                    .put("collect_count", likers.size())
                    .put("comments", new JSONArray(comments))
                    .put("comment_count", comments.size());
            JSONArray names = new JSONArray();
            for (String name : suggestions.keySet()) names.put(suggestionJson(name, viewer));
            json.put("item_suggestions", names);
            State.User owner = Server.state.user(ownerId);
            if (owner != null) json.put("owner", owner.toJson());
            return json;
        }

        JSONObject suggestionJson(String name, State.User viewer) throws JSONException {
            Set<Long> voters = suggestions.get(name);
            State.User author = Server.state.user(voters.iterator().next());
            return new JSONObject().put("flower_name", name).put("num", voters.size())
                    .put("voted", viewer != null && voters.contains(viewer.id))
                    .put("user", author == null ? null : author.toJson());
        }
    }

    private final Map<Long, Entry> items = new LinkedHashMap<>();

    Entry add(long ownerId, JSONObject data) {
        Entry entry = new Entry(items.size() + 1, ownerId, data);
        items.put(entry.id, entry);
        return entry;
    }

    Entry get(long id) throws Server.ApiError {
        Entry entry = items.get(id);
        if (entry == null || entry.hidden) throw new Server.ApiError(2, "This item was deleted");
        return entry;
    }

    /** Every item not hidden, newest first. */
    List<Entry> all() {
        List<Entry> list = new ArrayList<>();
        for (Entry entry : items.values()) if (!entry.hidden) list.add(0, entry);
        return list;
    }
}

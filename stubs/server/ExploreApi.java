package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map and leaderboard paths of the stand-in server. The map shows the uploaded items that have a
 * location, of users who let it (update_map_auth), within the asked distance of the camera: close
 * up (scale level 4) as items, nearest first, 25 a page; farther out as clusters, one per grid cell
 * of the level's size. The leaderboard ranks users by their uploads (observers) or by the names
 * they gave (identifiers): their own items named, and names they suggested for others' items.
 */
public final class ExploreApi {

    static final int PAGE_SIZE = 25;
    static final int ITEM_SCALE_LEVEL = 4;
    // The side of a cluster's cell in degrees, by scale level 1 to 3.
    private static final double[] CELL_DEGREES = {0, 2.0, 0.25, 0.05};
    private static final double EARTH_RADIUS_KM = 6371.009;

    private ExploreApi() {
    }

    static void register() {
        Server.route("v2_2/item/get_nearby_items", true, request -> {
            double lng = Double.parseDouble(request.param("longitude"));
            double lat = Double.parseDouble(request.param("latitude"));
            double distance = Double.parseDouble(request.param("distance"));
            int scaleLevel = Integer.parseInt(request.param("scale_level"));
            int page = Integer.parseInt(request.param("page"));
            List<Items.Entry> near = new ArrayList<>();
            for (Items.Entry entry : Server.items.all()) {
                State.User owner = Server.state.user(entry.ownerId);
                double itemLat = entry.data.optDouble("latitude", 0), itemLng = entry.data.optDouble("longitude", 0);
                if (owner == null || !Boolean.TRUE.equals(owner.mapAuth) || (itemLat == 0 && itemLng == 0)) continue;
                if (km(lat, lng, itemLat, itemLng) <= distance) near.add(entry);
            }
            near.sort(Comparator.comparingDouble(entry -> km(lat, lng, entry.data.optDouble("latitude"), entry.data.optDouble("longitude"))));
            JSONObject data = new JSONObject();
            if (scaleLevel >= ITEM_SCALE_LEVEL) {
                JSONArray items = new JSONArray();
                for (int i = Math.max(page, 0) * PAGE_SIZE; i < Math.min(near.size(), (page + 1) * PAGE_SIZE); i++) {
                    items.put(near.get(i).toJson(request.user));
                }
                return data.put("items", items);
            }
            double cell = CELL_DEGREES[Math.max(1, scaleLevel)];
            Map<String, double[]> cells = new LinkedHashMap<>();
            for (Items.Entry entry : near) {
                double itemLat = entry.data.getDouble("latitude"), itemLng = entry.data.getDouble("longitude");
                double[] sum = cells.computeIfAbsent(Math.floor(itemLat / cell) + "," + Math.floor(itemLng / cell), key -> new double[3]);
                sum[0] += itemLat;
                sum[1] += itemLng;
                sum[2]++;
            }
            JSONArray distributions = new JSONArray();
            for (double[] sum : cells.values()) {
                distributions.put(new JSONObject().put("latitude", sum[0] / sum[2]).put("longitude", sum[1] / sum[2])
                        .put("count", (int) sum[2]).put("scale_level", scaleLevel));
            }
            return data.put("item_distributions", distributions);
        });
        Server.route("v2_2/user/update_map_auth", true, request -> {
            request.user.mapAuth = Boolean.parseBoolean(request.param("allow"));
            return new JSONObject();
        });
        // Users with a count above 0, and the asking user, most first (ties by who came first).
        Server.route("v2_2/config/get_rank_data", true, request -> {
            boolean observe = request.param("rank_type").equals("RankTypeObserve");
            Map<Long, Integer> counts = new LinkedHashMap<>();
            for (State.User user : Server.state.users()) counts.put(user.id, 0);
            for (Items.Entry entry : Server.items.all()) {
                if (observe || entry.data.optInt("status") == IdentifyApi.STATUS_CONFIRM) {
                    counts.merge(entry.ownerId, 1, Integer::sum);
                }
                if (observe) continue;
                for (Set<Long> voters : entry.suggestions.values()) {
                    long author = voters.iterator().next();
                    if (author != entry.ownerId) counts.merge(author, 1, Integer::sum);
                }
            }
            List<Long> ranked = new ArrayList<>(counts.keySet());
            ranked.removeIf(id -> counts.get(id) == 0 && id != request.user.id);
            ranked.sort(Comparator.comparingInt((Long id) -> -counts.get(id)).thenComparingLong(id -> id));
            JSONArray items = new JSONArray();
            for (int i = 0; i < ranked.size(); i++) {
                long id = ranked.get(i);
                items.put(new JSONObject().put("rank_index", i + 1).put("mine", id == request.user.id)
                        .put("user", Server.state.user(id).toJson()).put("count", counts.get(id)));
            }
            return new JSONObject().put("items", items);
        });
    }

    /** What the user last chose for the map (true: their photos show), or null when they never chose. */
    public static Boolean mapAuth(long userId) {
        synchronized (Server.class) {
            State.User user = Server.state.user(userId);
            return user == null ? null : user.mapAuth;
        }
    }

    /** The great-circle distance in kilometres. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }
}

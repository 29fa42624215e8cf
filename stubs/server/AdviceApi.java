package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Advice paths of the stand-in server: what users write to the makers, as a VIP support message or
 * as plain feedback, kept for the operator, who reads it through advice(). Images come as the urls
 * of objects the app put in the bucket stand-in; the advice keeps their keys.
 */
public final class AdviceApi {

    private AdviceApi() {
    }

    static void register() {
        Server.route("v2_2/user/commit_advice", true, request -> {
            String type = request.param("type");
            if (!Arrays.asList("Normal", "VipSupport").contains(type)) throw Server.invalid("type");
            String content = request.param("content").trim();
            if (content.isEmpty()) throw Server.invalid("content");
            JSONArray keys = new JSONArray();
            JSONArray urls = SettingApi.stored(request);
            for (int i = 0; i < urls.length(); i++) {
                keys.put(urls.getString(i).substring((Server.url() + BucketApi.BUCKET + "/").length()));
            }
            Server.state.advice.add(new JSONObject()
                    .put("user_id", request.user.id)
                    .put("type", type)
                    .put("content", content)
                    .put("contact", request.params.getOrDefault("contact", ""))
                    .put("name", request.params.getOrDefault("name", ""))
                    .put("image_keys", keys));
            return new JSONObject();
        });
    }

    /** The advice the user has sent, oldest first, as the operator reads it. */
    public static JSONArray advice(long userId) throws Exception {
        return Server.ofUser(Server.state.advice, userId);
    }
}

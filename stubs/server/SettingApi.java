package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Settings paths of the stand-in server: reports on items (kept for the operator, who reads them
 * through reports()) and the user's own profile (nickname, contact email, picture). A picture
 * sent with update_profile is stored in the bucket stand-in and served back from there.
 */
public final class SettingApi {

    private static final List<String> REASONS = Arrays.asList("TypeSpamImage", "TypeMisidentification", "TypeContentError", "TypeOthers");
    private static int lastAvatar;

    private SettingApi() {
    }

    static void register() {
        Server.route("v2_2/config/report", true, request -> {
            String reason = request.param("reason");
            if (!REASONS.contains(reason)) throw Server.invalid("reason");
            JSONObject report = new JSONObject().put("user_id", request.user.id).put("reason", reason);
            if (request.params.containsKey("item_id")) {
                report.put("item_id", Server.items.get(Long.parseLong(request.params.get("item_id"))).id);
            }
            for (String key : new String[]{"uid", "des", "contact", "screen_shot_url"}) {
                report.put(key, request.params.get(key));
            }
            report.put("image_urls", stored(request));
            Server.state.reports.add(report);
            return new JSONObject();
        });
        // Only what is sent changes; an empty nickname or a contact email that is not an address is refused.
        Server.route("v2_2/user/update_profile", true, request -> {
            String nickname = request.params.get("nickname");
            if (nickname != null && nickname.trim().isEmpty()) throw Server.invalid("nickname");
            String email = request.params.get("contact_email");
            if (email != null && !AccountApi.EMAIL.matcher(email).matches()) throw Server.invalid("contact_email");
            byte[] image = request.files.get("image");
            if (nickname != null) request.user.nickname = nickname.trim();
            if (email != null) request.user.contactEmail = email;
            if (image != null) {
                String path = BucketApi.BUCKET + "/production/users/" + request.user.id + "/avatar/" + (++lastAvatar) + ".jpg";
                Server.state.objects.put(path, new BucketApi.StoredObject(image, "image/jpeg"));
                request.user.headImgUrl = Server.url() + path;
            }
            return new JSONObject();
        });
    }

    /** The request's image_urls, each of which must name an object stored in the bucket stand-in. */
    static JSONArray stored(Server.Request request) throws Exception {
        JSONArray urls = new JSONArray(request.params.getOrDefault("image_urls", "[]"));
        for (int i = 0; i < urls.length(); i++) {
            String url = urls.getString(i);
            if (!url.startsWith(Server.url()) || !Server.state.objects.containsKey(url.substring(Server.url().length()))) {
                throw Server.invalid("image_urls");
            }
        }
        return urls;
    }

    /** The reports the user has sent, oldest first, as the operator reads them. */
    public static JSONArray reports(long userId) throws Exception {
        return Server.ofUser(Server.state.reports, userId);
    }
}

package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Wallpaper and like paths of the stand-in server. The wallpaper set is the shipped data file
 * (one plain colour each); the server draws each picture as a solid PNG of that colour and serves
 * it under wallpapers/, in full size and as a small preview.
 */
final class WallpaperApi {

    // Read relative to the project folder, where the tests and the start runner run.
    static final File WALLPAPERS = new File("stubs/server/data/wallpapers.json");
    static final int PAGE_SIZE = 8;

    static void register() {
        // Page 0 is the first; a page past the end is empty.
        Server.route("v2_2/homepage/get_homepages", true, request -> {
            JSONArray set = wallpapers();
            int page = Integer.parseInt(request.param("page"));
            JSONArray list = new JSONArray();
            for (int i = page * PAGE_SIZE; i >= 0 && i < set.length() && i < (page + 1) * PAGE_SIZE; i++) {
                long id = i + 1;
                Set<Long> likers = Server.state.wallpaperLikers.getOrDefault(id, new HashSet<>());
                list.put(new JSONObject()
                        .put("homepage_id", id)
                        .put("collected", likers.contains(request.user.id))
                        .put("collect_count", likers.size())
                        .put("pic_url", Server.url() + "wallpapers/" + id + ".png")
                        .put("small_pic_url", Server.url() + "wallpapers/" + id + "_small.png")
                        .put("share_url", Server.url() + "share/wallpaper.html?id=" + id));
            }
            return new JSONObject().put("homepages", list);
        });
        // Each call turns the user's like of a wallpaper or an item on or off.
        Server.route("v2_2/user/collect", true, request -> {
            long id = Long.parseLong(request.param("parameter_id"));
            Set<Long> likers;
            if ("TypeHomepage".equals(request.param("type"))) {
                if (id < 1 || id > wallpapers().length()) throw new Server.ApiError(2, "This wallpaper was deleted");
                likers = Server.state.wallpaperLikers.computeIfAbsent(id, k -> new HashSet<>());
            } else {
                likers = Server.items.get(id).likers;
            }
            boolean collected = likers.add(request.user.id) || !likers.remove(request.user.id);
            if (collected && !"TypeHomepage".equals(request.param("type"))) {
                MeApi.notice(Server.items.get(id), request.user, false, request.user.nickname + " liked your photo");
            }
            return new JSONObject().put("collected", collected);
        });
    }

    private static JSONArray wallpapers() throws Exception {
        return new JSONArray(new String(Files.readAllBytes(WALLPAPERS.toPath()), StandardCharsets.UTF_8));
    }

    /** Serves wallpapers/<id>.png (360x640) and wallpapers/<id>_small.png (180x320). */
    static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/wallpapers/".length());
        boolean small = name.endsWith("_small.png");
        byte[] body = null;
        try {
            int index = Integer.parseInt(name.substring(0, name.indexOf(small ? "_small.png" : ".png"))) - 1;
            Color color = Color.decode(wallpapers().getJSONObject(index).getString("color"));
            BufferedImage picture = new BufferedImage(small ? 180 : 360, small ? 320 : 640, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) picture.setRGB(x, y, color.getRGB());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", out);
            body = out.toByteArray();
        } catch (Exception e) {
            // not one of the set: 404
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }
}

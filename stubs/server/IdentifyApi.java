package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Identify paths of the stand-in server. An uploaded photo becomes an item of its user (status 2,
 * not yet named) and is served back under items/. Recognition is a plain stand-in: a picture of
 * one flat colour shows nothing to recognise; any other picture gets three candidates from the
 * shipped catalog, starting at the entry picked by the CRC32 of its bytes. Each species photo is
 * a solid PNG of the catalog's colour, drawn here and served under species/.
 */
final class IdentifyApi {

    // Read relative to the project folder, where the tests and the start runner run.
    static final File CATALOG = new File("stubs/server/data/plants.json");
    static final int CANDIDATES = 3;
    static final int STATUS_CONFIRM = 1;
    static final int STATUS_DEFAULT = 2;

    // The uploaded photo of each item.
    private static final Map<Items.Entry, byte[]> photos = new WeakHashMap<>();

    static void register() {
        Server.route("v2_2/item/upload_flower_to_save", true, request -> {
            byte[] file = request.files.get("file");
            BufferedImage image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
            if (image == null) throw new Server.ApiError(Server.INVALID_PARAMETERS, "file is not a picture");
            long time = Long.parseLong(request.params.getOrDefault("time", String.valueOf(System.currentTimeMillis())));
            double lat = Double.parseDouble(request.params.getOrDefault("shoot_latitude", "0"));
            double lng = Double.parseDouble(request.params.getOrDefault("shoot_longitude", "0"));
            Items.Entry entry = Server.items.add(request.user.id, new JSONObject());
            photos.put(entry, file);
            entry.data.put("status", STATUS_DEFAULT)
                    .put("auth_key", "key" + entry.id)
                    .put("thumbnail", Server.url() + "items/" + entry.id + ".jpg")
                    .put("pic_url", Server.url() + "items/" + entry.id + ".jpg")
                    .put("share_url", Server.url() + "share/" + entry.id)
                    .put("upload_date", time)
                    .put("upload_date_description", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time)))
                    .put("photo_from", request.params.get("photo_from"))
                    .put("latitude", lat)
                    .put("longitude", lng);
            if (lat != 0 || lng != 0) entry.data.put("location", String.format(Locale.US, "%.2f, %.2f", lat, lng));
            JSONArray candidates = new JSONArray();
            JSONArray catalog = catalog();
            if (!flat(image)) {
                CRC32 crc = new CRC32();
                crc.update(file);
                for (int i = 0; i < CANDIDATES; i++) {
                    candidates.put(nameInfo(catalog.getJSONObject((int) ((crc.getValue() + i) % catalog.length()))));
                }
            }
            return new JSONObject().put("item", entry.toJson(request.user))
                    .put("flower_name_infos", candidates).put("has_face", false);
        });
        // The owner's choice: a name confirms the item (with the species' facts when the uid is a
        // catalog one); no name leaves it unknown, which puts it in the community feed.
        Server.route("v2_2/item/identify_flower", true, request -> {
            Items.Entry entry = Server.items.get(Long.parseLong(request.param("item_id")));
            if (entry.ownerId != request.user.id) throw new Server.ApiError(Server.INVALID_PARAMETERS, "This item is not yours");
            String name = request.params.get("name");
            if (name == null || name.trim().isEmpty()) {
                entry.data.put("status", CommunityApi.STATUS_UNKNOWN).remove("name");
            } else {
                JSONArray catalog = catalog();
                for (int i = 0; i < catalog.length(); i++) {
                    if (!catalog.getJSONObject(i).getString("uid").equals(request.params.get("uid"))) continue;
                    JSONObject info = nameInfo(catalog.getJSONObject(i));
                    for (java.util.Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (!key.equals("flower_images") && !key.equals("uid")) entry.data.put(key, info.get(key));
                    }
                }
                entry.data.put("status", STATUS_CONFIRM).put("name", name.trim());
            }
            return new JSONObject().put("item", entry.toJson(request.user));
        });
    }

    /** GET items/<id>.jpg: the uploaded photo of an item. */
    static void photo(HttpExchange exchange) throws IOException {
        byte[] body = null;
        try {
            String path = exchange.getRequestURI().getPath();
            synchronized (Server.class) {
                body = photos.get(Server.items.get(Long.parseLong(path.substring(path.lastIndexOf('/') + 1).replace(".jpg", ""))));
            }
        } catch (Exception e) {
            // unknown or deleted: not found
        }
        send(exchange, body, "image/jpeg");
    }

    /** GET species/<uid>_<n>.png: the catalog's n-th photo of a species, a solid PNG of its colour. */
    static void speciesPhoto(HttpExchange exchange) throws IOException {
        byte[] body = null;
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
            int cut = name.lastIndexOf('_');
            JSONArray catalog = catalog();
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject species = catalog.getJSONObject(i);
                if (!species.getString("uid").equals(name.substring(0, cut))) continue;
                BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = image.getGraphics();
                g.setColor(Color.decode(species.getJSONArray("colors").getString(Integer.parseInt(name.substring(cut + 1)))));
                g.fillRect(0, 0, 240, 320);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                body = out.toByteArray();
            }
        } catch (Exception e) {
            // unknown species or photo: not found
        }
        send(exchange, body, "image/png");
    }

    /** GET wiki/<uid> or authors/<uid>: a plain page of a species (its name and description) or of its photos' author. */
    static void page(HttpExchange exchange) throws IOException {
        byte[] body = null;
        try {
            String path = exchange.getRequestURI().getPath();
            JSONArray catalog = catalog();
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject species = catalog.getJSONObject(i);
                if (!species.getString("uid").equals(path.substring(path.lastIndexOf('/') + 1))) continue;
                body = path.startsWith("/wiki/")
                        ? ConfigApi.html(species.getString("name"), species.getString("description"))
                        : ConfigApi.html(species.getString("author"), "The author of the " + species.getString("name") + " photos.");
            }
        } catch (Exception e) {
            // unknown species: not found
        }
        send(exchange, body, ConfigApi.HTML);
    }

    static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONArray catalog() throws Exception {
        return new JSONArray(new String(Files.readAllBytes(CATALOG.toPath()), StandardCharsets.UTF_8));
    }

    /** True when every sampled pixel is within a few steps of the first: nothing to recognise. */
    private static boolean flat(BufferedImage image) {
        int first = image.getRGB(0, 0);
        for (int y = 0; y < image.getHeight(); y += Math.max(1, image.getHeight() / 32)) {
            for (int x = 0; x < image.getWidth(); x += Math.max(1, image.getWidth() / 32)) {
                int rgb = image.getRGB(x, y);
                for (int shift = 0; shift <= 16; shift += 8) {
                    if (Math.abs((rgb >> shift & 0xff) - (first >> shift & 0xff)) > 12) return false;
                }
            }
        }
        return true;
    }

    /** A catalog entry as the app's FlowerNameInfo: its facts, wiki page and photos. */
    private static JSONObject nameInfo(JSONObject species) throws Exception {
        String uid = species.getString("uid");
        JSONObject info = new JSONObject()
                .put("uid", uid)
                .put("name", species.getString("name"))
                .put("latin", species.getString("latin"))
                .put("lib_kingdom", "Plantae")
                .put("lib_order", species.getString("order"))
                .put("family", species.getString("family"))
                .put("genus", species.getString("genus"))
                .put("wiki_url", Server.url() + "wiki/" + uid)
                .put("cms_contents", new JSONArray().put(new JSONObject().put("tag_name", "Description")
                        .put("value", new JSONArray().put(species.getString("description")))));
        JSONArray photos = new JSONArray();
        JSONArray colors = species.getJSONArray("colors");
        for (int i = 0; i < colors.length(); i++) {
            String url = Server.url() + "species/" + uid + "_" + i + ".png";
            photos.put(new JSONObject().put("image_url", url).put("thumbnail_url", url)
                    .put("copyright_info", new JSONObject()
                            .put("detail_url", Server.url() + "wiki/" + uid)
                            .put("signature", species.getString("author"))
                            .put("author_url", Server.url() + "authors/" + uid)
                            .put("license", "CC BY-SA 4.0")
                            .put("cert_url", Server.url() + "licenses/by-sa-4.0")));
        }
        return info.put("flower_images", photos).put("gallery", photos);
    }
}

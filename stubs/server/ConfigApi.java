package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Config paths of the stand-in server, and the web pages the config names.
 */
final class ConfigApi {

    // Read relative to the project folder, where the tests and the start runner run.
    static final File APP_CONFIG = new File("stubs/server/data/app_config.json");

    static void register() {
        // The shipped config, its "{server}" placeholders replaced by this server's url.
        Server.route("v2_2/config/get_app_config", false, request -> StartApi.withPublished(new JSONObject(
                new String(Files.readAllBytes(APP_CONFIG.toPath()), StandardCharsets.UTF_8).replace("{server}", Server.url()))));
    }

    static final String HTML = "text/html; charset=utf-8";

    /** GET clientH5/<page>.html or licenses/<name>: the page shipped beside the config under that path, else not found. */
    static void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        File file = new File(APP_CONFIG.getParentFile(), path.endsWith(".html") ? path : path + ".html");
        IdentifyApi.send(exchange, file.isFile() && !path.contains("..") ? Files.readAllBytes(file.toPath()) : null, HTML);
    }

    /** A plain page: [title] and one line. */
    static byte[] html(String title, String line) {
        return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>"
                + title + "</h1><p>" + line + "</p></body></html>\n").getBytes(StandardCharsets.UTF_8);
    }
}

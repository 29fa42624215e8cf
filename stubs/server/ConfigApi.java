package server;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Config paths of the stand-in server.
 */
final class ConfigApi {

    // Read relative to the project folder, where the tests and the start runner run.
    static final File APP_CONFIG = new File("stubs/server/data/app_config.json");

    static void register() {
        // The shipped config, its "{server}" placeholders replaced by this server's url.
        Server.route("v2_2/config/get_app_config", false, request -> StartApi.withPublished(new JSONObject(
                new String(Files.readAllBytes(APP_CONFIG.toPath()), StandardCharsets.UTF_8).replace("{server}", Server.url()))));
    }
}

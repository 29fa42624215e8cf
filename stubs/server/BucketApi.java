package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the S3 bucket the app uploads to, and for the temporary keys the server hands out
 * for it. Each get_aws_credential call gives the session's user a new key set; a PUT to
 * /<bucket>/<key> (path style, as the AWS SDK's TransferUtility sends it) must carry a key set the
 * server gave out, and may only write under production/users/<that user's id>/. The signed
 * aws-chunked body is decoded and the ETag answered is the hex MD5 of the content, which the SDK
 * checks. A GET of the same path serves the object back to anyone.
 */
final class BucketApi {

    static final String BUCKET = "picturefish-app";

    /** A key set given out for a user. */
    static final class Credential {
        final long userId;
        final String secretKey;
        final String sessionToken;

        Credential(long userId, String secretKey, String sessionToken) {
            this.userId = userId;
            this.secretKey = secretKey;
            this.sessionToken = sessionToken;
        }
    }

    /** A stored object: its content and the type it was put with. */
    static final class StoredObject {
        final byte[] content;
        final String contentType;

        StoredObject(byte[] content, String contentType) {
            this.content = content;
            this.contentType = contentType;
        }
    }

    private static final SecureRandom random = new SecureRandom();
    private static final Pattern ACCESS_KEY = Pattern.compile("Credential=([^/,\\s]+)/");

    static void register() {
        Server.route("v2_2/config/get_aws_credential", true, request -> {
            String accessKey = "ASIA" + token(8).toUpperCase();
            Credential credential = new Credential(request.user.id, token(20), token(32));
            // Key sets handed out here stay valid for as long as the server runs, unlike AWS
            // temporary credentials, which expire.
            Server.state.awsCredentials.put(accessKey, credential);
            return new JSONObject()
                    .put("aws_access_key", accessKey)
                    .put("aws_secret_key", credential.secretKey)
                    .put("session_token", credential.sessionToken);
        });
    }

    static void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status;
        byte[] body = new byte[0];
        try {
            synchronized (Server.class) {
                if ("PUT".equals(exchange.getRequestMethod())) {
                    status = put(exchange, path);
                } else {
                    // Every method but PUT reads the object in this stub, so a DELETE leaves it
                    // stored and returns it, unlike S3, which deletes the object.
                    StoredObject object = Server.state.objects.get(path);
                    status = object == null ? 404 : 200;
                    if (object != null) {
                        body = object.content;
                        if (object.contentType != null) exchange.getResponseHeaders().set("Content-Type", object.contentType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        if (status != 200) {
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + (status == 404 ? "NoSuchKey" : status == 403 ? "AccessDenied" : "InternalError")
                    + "</Code><Message>" + status + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
        }
        exchange.sendResponseHeaders(status, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!"HEAD".equals(exchange.getRequestMethod())) out.write(body);
        }
    }

    /** Stores the object when the request's key set may write to the path; returns the status. */
    private static int put(HttpExchange exchange, String path) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher accessKey = ACCESS_KEY.matcher(authorization == null ? "" : authorization);
        Credential credential = accessKey.find() ? Server.state.awsCredentials.get(accessKey.group(1)) : null;
        // Only the access key and session token are checked and the request's signature is never
        // verified, unlike S3, which answers 403 SignatureDoesNotMatch when the signature does not
        // match the secret key.
        if (credential == null
                || !credential.sessionToken.equals(exchange.getRequestHeaders().getFirst("X-Amz-Security-Token"))
                || !path.startsWith(BUCKET + "/production/users/" + credential.userId + "/")) {
            exchange.getRequestBody().readAllBytes();
            return 403;
        }
        byte[] content = exchange.getRequestBody().readAllBytes();
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        String sha = exchange.getRequestHeaders().getFirst("X-Amz-Content-Sha256");
        if ((encoding != null && encoding.contains("aws-chunked")) || (sha != null && sha.startsWith("STREAMING-"))) {
            // The chunk signatures are dropped without being checked, unlike S3, which rejects a
            // chunk whose signature fails.
            content = unchunk(content);
        }
        Server.state.objects.put(path, new StoredObject(content, exchange.getRequestHeaders().getFirst("Content-Type")));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) md5.append(String.format("%02x", b));
        exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        return 200;
    }

    /** The content of an aws-chunked body: chunks of "<hex size>;chunk-signature=...\r\n<data>\r\n", the last one empty. */
    static byte[] unchunk(byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) lineEnd++;
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String token(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder text = new StringBuilder();
        for (byte b : value) text.append(String.format("%02x", b));
        return text.toString();
    }
}

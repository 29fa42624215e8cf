/*
 * Sends an API definition object as an HTTP POST and fills that same object from the JSON reply,
 * wrapped in an RxJava Observable. sendMessage runs sendMessageBasic on the IO scheduler and
 * delivers on the main thread. sendMessageBasic calls post, which builds the URL, adds the session
 * header and writes either a URL-encoded form or a multipart body through text and part. Transport
 * errors, non-200 replies, unparseable JSON, a nonzero code field and updateWithJson failures all
 * reach the subscriber as NetworkException. serverConfig must be assigned before the first
 * request.
 */
package com.zaldanor.base.server

import com.mirivex.generatedAPI.api.ErrorCodes
import com.mirivex.generatedAPI.template.APIDefinition
import com.zaldanor.base.exception.NetworkException
import com.zaldanor.base.server.factory.ServerConfigInterface
import com.zaldanor.base.viewmodel.AppViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

@Deprecated(
    "This server connector has been deprecated since new connector has been integrated into module network"
)
object ServerConnector {

    /** Registered by the Application at start; the system property zaldanor.api.url replaces its apiUrl(). */
    lateinit var serverConfig: ServerConfigInterface

    // Posts the message's params (multipart when it has files) and fills the message from the reply.
    private fun <T : APIDefinition> sendMessageBasic(message: T): Observable<T> {
        // A throw inside create is delivered as onError, so each throw below ends the stream
        // without calling onNext.
        return Observable.create {
            val api = message.api()
            val body = try {
                post(message)
            } catch (e: IOException) {
                throw NetworkException(api, ErrorCodes.ERROR_CONNECT_FAIL.code, e.toString())
            }
            val reply = try {
                // A null body from a non-200 status is thrown inside this try but is not a
                // JSONException, so it passes through with the bad-response code.
                JSONObject(body ?: throw NetworkException(api, ErrorCodes.ERROR_BAD_RESPONSE.code, "HTTP error"))
            } catch (e: org.json.JSONException) {
                throw NetworkException(api, ErrorCodes.ERROR_BAD_RESPONSE.code, e.toString())
            }
            // A reply with no code field counts as a bad response; only code 0 reaches
            // updateWithJson.
            val code = reply.optInt("code", ErrorCodes.ERROR_BAD_RESPONSE.code)
            if (code != 0) throw NetworkException(api, code, reply.optString("message"))
            try {
                // A missing or non-object data field becomes an empty object, so updateWithJson is
                // never passed null.
                message.updateWithJson(reply.optJSONObject("data") ?: JSONObject())
            } catch (e: Exception) {
                throw NetworkException(api, ErrorCodes.ERROR_BAD_RESPONSE.code, e.toString())
            }
            it.onNext(message)
            it.onComplete()
        }
    }

    // The reply body, or null when the status is not 200.
    private fun post(message: APIDefinition): String? {
        // The system property wins over the config, and the api path is appended as-is with no
        // separator added.
        var url = (System.getProperty("zaldanor.api.url") ?: serverConfig.apiUrl()) + message.api()
        if (serverConfig.noHttps() && !message.forceHttps()) url = url.replaceFirst("https://", "http://")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            val session = AppViewModel.getInstance().userSession
            // The header is sent only when the message needs auth and a session exists; otherwise
            // the request goes out without it instead of failing.
            if (message.needAuth() && session != null) connection.setRequestProperty("X-Session-Key", session.sessionKey)
            if (message.files.isEmpty()) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                // Keys and values are percent-encoded; a null value is sent as the text null, and
                // an empty params map writes an empty body.
                val form = message.params.entries.joinToString("&") { (k, v) ->
                    URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(text(v), "UTF-8")
                }
                connection.outputStream.use { it.write(form.toByteArray()) }
            } else {
                val boundary = UUID.randomUUID().toString()
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                connection.outputStream.use { out ->
                    message.params.forEach { (k, v) -> part(out, boundary, "name=\"$k\"", text(v).toByteArray()) }
                    message.files.forEach { (k, f) ->
                        part(out, boundary, "name=\"$k\"; filename=\"${f.name}\"\r\nContent-Type: application/octet-stream", f.readBytes())
                    }
                    // The closing delimiter is the boundary with two trailing dashes after the
                    // last part.
                    out.write("--$boundary--\r\n".toByteArray())
                }
            }
            // Any status but 200, other 2xx codes included, yields null.
            if (connection.responseCode != 200) return null
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            // Runs after the body is read and also when any step above throws.
            connection.disconnect()
        }
    }

    /**
     * Collections become a JSON array string, so listOf(1, 2) is sent as [1,2]; anything else uses
     * toString.
     */
    private fun text(value: Any?): String = if (value is Collection<*>) JSONArray(value).toString() else value.toString()

    private fun part(out: OutputStream, boundary: String, disposition: String, content: ByteArray) {
        // Each part is a boundary line, the disposition headers, a blank line, the raw bytes and a
        // closing CRLF.
        out.write("--$boundary\r\nContent-Disposition: form-data; $disposition\r\n\r\n".toByteArray())
        out.write(content)
        out.write("\r\n".toByteArray())
    }

    /**
     * Subscribes on the IO scheduler and delivers on the main thread: the filled message, or a
     * NetworkException with the server's code (-1 no connection, -2 an unreadable reply).
     */
    fun <T : APIDefinition> sendMessage(message: T): Observable<T> {
        return sendMessageBasic(message).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}

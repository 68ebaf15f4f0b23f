/*
 * Sends a JSON body of images to the server's "/api/process" endpoint and turns the HTTP outcome
 * into a result callback. The constructor takes the base URL and an optional NetworkInterceptor
 * from a settings object. sendRequest checks the INTERNET permission, adds the interceptor's
 * headers, posts the body and reads the response. parseResponse and parseError then decide whether
 * the response counts as an error. The callback gets a status code, the results parsed from the
 * body and an ErrorInfo when there was an error, all on the calling thread.
 */
package network

import android.Manifest
import callbacks.NetworkInterceptor
import app.params.FieldValue
import callbacks.ReaderDelegate
import com.github.kevinsawicki.http.HttpRequest
import com.ralnevio.documentreader.api.DocumentReaderCore
import errors.ErrorInfo
import org.json.JSONObject
import model.CoreResults
import utils.ContextProvider
import utils.PermissionUtils
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets

class ProcessClient {
    val baseUrl: String
    var config: NetworkInterceptor? = null

    constructor(settings: FieldValue) {
        baseUrl = settings.label
        val logger = DocumentReaderCore.getInstance().logger
        // The payload is held weakly, so config is null both when no reference was given and when
        // its target has already been collected.
        val listenerRef = settings.payload as WeakReference<*>?
        logger.info("networkInterceptorListener is null: " + (listenerRef == null))
        if (listenerRef != null) {
            this.config = listenerRef.get() as NetworkInterceptor?
        }
    }

    constructor(c: ProcessClient) {
        baseUrl = c.baseUrl
        config = c.config
    }

    /**
     * A missing "code" reads as 0 through optInt, so only a nonzero code is an error. Its message
     * is "msg" when present; otherwise it is the whole JSON text. For example, {"code":5} gives
     * the text {"code":5}.
     */
    fun parseError(json: JSONObject): ApiError? {
        if (json.optInt("code") == 0) {
            return null
        }

        val jsonText = json.toString()
        val msg = if (json.has("msg")) {
            json.optString("msg")
        } else {
            jsonText
        }
        return ApiError(msg, 0)
    }

    /**
     * Statuses 200 and 400 are errors only when the body carries a nonzero code. Any other status
     * is always an error: with code 0, a 500 response with body {"code":0} reports that raw body
     * as its message.
     */
    fun parseResponse(statusCode: Int, json: String?): ApiError? {
        if (json.isNullOrEmpty()) {
            return ApiError(0)
        }

        val j: JSONObject
        try {
            j = JSONObject(json)
        } catch (e: Exception) {
            DocumentReaderCore.getInstance().logger.error(e)
            return ApiError(e.message, 0)
        }

        return when (statusCode) {
            200, 400 -> parseError(j)?.let { ApiError(it.message, 0) }
            else -> parseError(j)?.let { ApiError(it.message, 0) } ?: ApiError(json, 0)
        }
    }

    fun sendRequest(imagesJson : String, callback: ReaderDelegate) {
        val logger = DocumentReaderCore.getInstance().logger

        logger.info("Start request")

        val start = System.currentTimeMillis()

        val headers = HashMap<String, String>()
        headers.put("Content-Type", "application/json; utf-8")

        val url = "$baseUrl/api/process"

        var dispatcher: Pair<ApiError?, String?>

        // Without the permission, no connection is made and the body stays null.
        if (!PermissionUtils.hasPermission(ContextProvider.get(), Manifest.permission.INTERNET)) {
            dispatcher = Pair(ApiError("Permission denied (missing INTERNET permission?)", 0), null)
        } else {
            // Stays set when the failure happens after the response body was read
            var json: String? = null
            var opened: HttpRequest? = null
            try {
                val request = HttpRequest(url, "POST")
                opened = request
                logger.info("networkInterceptorListener is null: " + (config == null))

                // "requestHeaders" must be present and every value must be a string, or this
                // throws an exception that the general handler below reports.
                config?.let { interceptor ->
                    val connection = request.connection
                    val headersJson = interceptor.requestConfig.getJSONObject("requestHeaders")
                    headersJson.keys().forEach {
                        connection.setRequestProperty(it, headersJson[it] as String)
                    }
                }

                // Runs after the interceptor's headers, so a header name used by both takes the
                // fixed value.
                if (headers.isNotEmpty()) {
                    request.headers(headers)
                }

                val byteStream = ByteArrayInputStream(
                        imagesJson.toByteArray(StandardCharsets.UTF_8)
                )

                // Every transport failure arrives as the library's HttpRequestException, which the
                // outer handler reports.
                request.send(byteStream)

                json = request.body()

                // The request output stream is closed before the response code is read.
                val code = request.code()
                logger.info("Response from URL: " + url + " is code: " + code + " json: " + json)
                request.disconnect()

                dispatcher = Pair(parseResponse(code, json), json)
            } catch (e: HttpRequest.HttpRequestException) {
                logger.info("Http error from URL: " + url + " is " + e.message)
                dispatcher = Pair(ApiError(e.message, 0), json)
            } catch (e: Exception) {
                logger.error(e)
                dispatcher = Pair(ApiError(e.message, 0), json)
            } finally {
                // This disconnects again on success, and also on the failure paths that skipped
                // the earlier disconnect.
                opened?.disconnect()
            }
        }

        // Every failure, whether permission, transport, parse or server, is reported with the same
        // code 303.
        val error = (dispatcher.first as ApiError?)?.let { ErrorInfo(303, it.message) }

        val first = if (error != null) 4 else 0
        // The body is parsed even when there is an error, so the callback can get partial results
        // together with the error.
        val results = CoreResults.parse(dispatcher.second as String?)

        logger.info("Finish request in: " + (System.currentTimeMillis() - start) + " ms")
        callback.onCompleted(first, results, error)
    }
}

/*
 * Sits in an OkHttp chain as an Interceptor. Unless the level is NONE, it logs the request, passes
 * it on with chain.proceed, then logs the response and hands it back unchanged. isText decides
 * which bodies are printed, and charset picks their decoding, falling back to UTF-8. The level is
 * volatile, so it can be switched from any thread while calls are running.
 */
package com.obtetec.smartlock.okhttplog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Writes each request and its response to a Logger: lines, headers and bodies. Only text bodies (text/*, JSON, XML, form) are logged, and a response body at most
 * MAX_BODY bytes of it, read from a copy so the caller still gets the whole body.
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final long MAX_BODY = 64 * 1024;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public interface Logger {
        void log(String message);
    }

    public enum Level {
        /** Nothing. */
        NONE,
        /** Lines, headers and text bodies. */
        BODY
    }

    private final Logger logger;
    private volatile Level level = Level.NONE;

    public HttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once into a local so that a setLevel from another thread during this call cannot
        // log the request and then skip the response.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        RequestBody requestBody = request.body();
        // contentLength() can be -1 when the body's length is unknown, and that value is printed
        // as is.
        logger.log("--> " + request.method() + " " + request.url()
                + (requestBody != null ? " (" + requestBody.contentLength() + "-byte body)" : ""));
        if (requestBody != null && requestBody.contentType() != null) {
            logger.log("Content-Type: " + requestBody.contentType());
        }
        logHeaders(request.headers());
        if (requestBody != null && isText(requestBody.contentType())) {
            // The body is written into a separate Buffer and decoded with the charset from its
            // Content-Type. For example, "application/json; charset=GBK" is read as GBK, and a
            // type without a charset is read as UTF-8.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            logger.log(buffer.readString(charset(requestBody.contentType())));
        }
        logger.log("--> END " + request.method());

        // Timing starts after the request has been logged, so tookMs covers only the rest of the
        // chain and the network.
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

        logger.log("<-- " + response.code() + " " + response.message() + " "
                + response.request().url() + " (" + tookMs + "ms)");
        logHeaders(response.headers());
        ResponseBody body = response.body();
        if (body != null && isText(body.contentType())) {
            // MAX_BODY is 64 * 1024 = 65536 bytes, so a 100000-byte JSON response logs only its
            // first 65536 bytes.
            logger.log(response.peekBody(MAX_BODY).string());
        }
        logger.log("<-- END HTTP");
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            logger.log(headers.name(i) + ": " + headers.value(i));
        }
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        // Matches on substrings, so subtypes such as "vnd.api+json" or "soap+xml" count as text.
        // Multipart bodies and binary types like image/png do not.
        return type.type().equals("text") || subtype.contains("json") || subtype.contains("xml")
                || subtype.equals("x-www-form-urlencoded");
    }

    private static Charset charset(MediaType type) {
        return type != null ? type.charset(UTF_8) : UTF_8;
    }
}

/*
 * Runs HTTP requests on a shared pool of five background threads and reports results through
 * callbacks posted to a Handler. request sends a JSON body only when the map has entries and waits
 * up to 30 seconds. postJson always sends the map as a JSON body, adds an X-Access-Token header
 * from its token entry and waits up to 5 seconds. Both read the response as UTF-8 text, treat only
 * status 200 as success, and hand results to notifySuccess or notifyFailure, which post them to
 * mainHandler. Both methods return null at once, so the response arrives only through the
 * callback.
 */
package app.http;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单封装一个Http请求类，方便请求远程数据
 */
public class HttpClient {

    static {
        okhttp3.MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * Shared by request and postJson; with five threads, a sixth concurrent request waits in the
     * queue until one finishes.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that initializes
     * this class; every callback is posted here.
     */
    public static Handler mainHandler = new Handler();

    /**
     * The error code is the HTTP status for non-200 responses and 0 when an exception was thrown.
     */
    public interface ErrorCallback {
        void onError(int errorCode, Exception exception);
    }

    public interface StringCallback extends ErrorCallback {
        void onSuccess(String data);
    }

    /**
     * Callers check callback for null before calling, because the posted Runnable invokes it
     * without a check.
     */
    public static void notifyFailure(final ErrorCallback callback, final int errorCode, final Exception exception) {
        postFailure(callback,errorCode,exception);
    }

    public static void notifySuccess(final StringCallback callback, final String result) {
        postSuccess(callback,result);

    }

    /**
     * Queues the work and returns null immediately; method and urlString go straight to
     * HttpURLConnection, so an unsupported method or malformed URL surfaces as error code 0.
     */
    public static String request(final String method, final String urlString, final Map<String, String> params, final StringCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Serialized before the connection opens but written only when params has
                    // entries, so a null or empty map sends no body.
                    String requestBody = com.alibaba.fastjson.JSON.toJSONString(params);
                    conn = (HttpURLConnection) new URL(urlString).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setUseCaches(false);
                    // 有参数时以 JSON 请求体发送
                    if (params != null && !params.isEmpty()) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.getOutputStream().write(requestBody.getBytes("UTF-8"));
                    }
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    // Only 200 counts as success; any other status, such as 201 or 204, goes to
                    // onError with that status as the code.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        String body = "";
                        String line;
                        // readLine drops line terminators, so a multi-line response reaches
                        // onSuccess with its lines joined and no newlines between them.
                        while ((line = reader.readLine()) != null) {
                            body += line;
                        }
                        reader.close();
                        if (body != null && callback != null) {
                            notifySuccess(callback, body);
                        }
                    } else {
                        if (callback != null) {
                            notifyFailure(callback, responseCode, new Exception("请求数据失败：" + responseCode));
                        }

                    }
                } catch (Exception e) {
                    // Any failure, including timeouts, connection errors and bad URLs, is reported
                    // with code 0, which cannot collide with an HTTP status.
                    e.printStackTrace();
                    if (callback != null) {
                        notifyFailure(callback, 0, e);
                    }
                } finally {
                    // Runs on every path, after success or failure has already been posted.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return null;
    }


    /**
     * Always writes the serialized map as the body and returns null immediately; params must not
     * be null, since the token header reads from it, and a null map ends up reported as error code
     * 0.
     */
    public static String postJson(final String method, final String urlString, final Map<String, String> params, final StringCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                OutputStreamWriter writer = null;
                try {
                    String requestBody = com.alibaba.fastjson.JSON.toJSONString(params);
                    conn = (HttpURLConnection) new URL(urlString).openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    conn.setRequestMethod(method);
                    // Five-second connect and read limits, much shorter than the 30 seconds used
                    // by request.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setUseCaches(false);
                    //设置为Json数据类型
                    conn.setRequestProperty("Content-Type", "application/json");
                    // Uses the UTF-8 byte count, which exceeds the character count whenever the
                    // body holds non-ASCII text.
                    conn.setRequestProperty("Content-Length", String.valueOf(requestBody.getBytes("UTF-8").length));
                    // The whole map, token entry included, is also serialized into the body.
                    conn.setRequestProperty("X-Access-Token", params.get("token"));
                    // All headers are set before this call; the body is written after it, and
                    // getResponseCode then waits for the reply.
                    conn.connect();

                    // Flushing pushes the body onto the connection before the status is read
                    // below.
                    writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                    writer.append(requestBody);
                    writer.flush();

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        String body = "";
                        String line;
                        while ((line = reader.readLine()) != null) {
                            body += line;
                        }
                        reader.close();
                        if (body != null && callback != null) {
                            notifySuccess(callback, body);
                        }
                    } else {
                        if (callback != null) {
                            notifyFailure(callback, responseCode, new Exception("请求数据失败：" + responseCode));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        notifyFailure(callback, 0, e);
                    }
                } finally {
                    // Disconnects before closing the writer; a close failure is only printed,
                    // after the callback has already been posted.
                    if (conn != null) conn.disconnect();
                    if (writer != null)
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }
        });

        return null;
    }
    //辅助方法

    public static void postFailure(final ErrorCallback callback,final int errorCode,final  Exception exception){
        // Posting instead of calling directly runs onError on the Handler's thread rather than on
        // the pool thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode,exception);
            }
        });
    }
    /**
     * Same hand-off to the Handler's thread for successful response bodies.
     */
    public static void postSuccess(final StringCallback callback,final String result){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }
}

/*
 * Sends form-encoded POSTs. A Request is made for one of BaseService's addresses and collects
 * parameters in the order they are added. execute then appends the agent, site and device ids,
 * optionally shows a loading dialog, encodes the body and hands the network call to a shared
 * cached thread pool. The worker posts the outcome back through a main-looper handler, which
 * closes the dialog and gives the callback the answer text or an error string, together with the
 * url and body sent. Request is an inner class, so each one refers to the singleton that owns the
 * executor.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obmenia.BeSdk;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POSTs to the account server, sent off the main thread; the answer reaches the callback on
 * the main thread.
 */
public class HttpUtils {
    private static final HttpUtils INSTANCE = new HttpUtils();
    /**
     * A cached pool gives each concurrent request its own thread and reuses threads that have gone
     * idle.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    public Request postBASE_URL() {
        return new Request(BaseService.BASE_URL);
    }

    public Request postTHIRD_LOGIN_URL() {
        return new Request(BaseService.THIRD_LOGIN_URL);
    }

    public class Request {
        private final String url;
        /**
         * LinkedHashMap keeps insertion order, which is the order of pairs in the body; putting a
         * key again replaces its value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private Activity progressActivity;
        private String progressText;

        Request(String url) {
            this.url = url;
        }

        public Request addDo(String action) {
            return addParams("do", action);
        }

        public Request addParams(String key, String value) {
            // Null becomes an empty string, so encode never meets a null; for example
            // addParams("pwd", null) sends pwd= in the body.
            params.put(key, value == null ? "" : value);
            return this;
        }

        /**
         * Shows LoadingDialog with text on the activity while the request runs.
         */
        public Request isShowprogressDia(Activity activity, boolean show, String text) {
            // With show false the activity is dropped, so execute neither shows nor closes a
            // dialog; the text is kept but only used when an activity is set.
            progressActivity = show ? activity : null;
            progressText = text;
            return this;
        }

        /**
         * Returns the same Request; execute behaves the same with or without this call.
         */
        public Request build() {
            return this;
        }

        public <T> void execute(final CallBackAdapter<T> callback) {
            Context app = BeSdk.getInstance().getApplication();
            // The ids are read from the application that BeSdk holds, and put overwrites any value
            // a caller set under agent_id, site_id or device.
            addParams("agent_id", CommonUtils.getAgentId(app));
            addParams("site_id", CommonUtils.getSiteId(app));
            addParams("device", CommonUtils.getDeviceParams(app));
            if (progressActivity != null) {
                // The dialog is shown on the calling thread before the request is queued, so
                // execute has to be called on a thread that may touch the activity's views,
                // normally the main thread.
                LoadingDialog.showDialogForLoading(progressActivity, progressText, false);
            }
            // Encoding here, before the worker starts, fixes the body, so later addParams calls
            // don't change what is sent.
            final String body = encode(params);
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String answer = null;
                    String error = null;
                    try {
                        answer = post(url, body);
                    } catch (IOException e) {
                        // Any IOException, including a non-200 status thrown by post, becomes its
                        // toString text, for example "java.io.IOException: HTTP 500", and the
                        // answer stays null.
                        error = e.toString();
                    }
                    final String finalAnswer = answer;
                    final String finalError = error;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressActivity != null) {
                                // LoadingDialog holds one dialog for every request, so this closes
                                // whatever loading dialog is current at that moment.
                                LoadingDialog.cancelDialogForLoading();
                            }
                            // After a successful post finalError is null and finalAnswer holds the
                            // response text, possibly empty; after an IOException it is the other
                            // way round.
                            callback.onResponse(finalAnswer, finalError, url, body);
                        }
                    });
                }
            });
        }
    }

    /**
     * Joins key=value pairs with '&', URL-encoding both sides in UTF-8, so {do=login, name=a b}
     * becomes do=login&name=a+b; an empty map gives an empty body.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    /**
     * Writes body as UTF-8 under a form content type and returns the whole response decoded as
     * UTF-8; any status but 200 is thrown as an IOException carrying that status.
     */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds for connecting and ten for each wait on a read, so an unresponsive
            // server fails the request instead of holding a pool thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Only HTTP_OK passes, so a 201 or 204 is also reported as an error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure, releasing the connection either way.
            connection.disconnect();
        }
    }
}

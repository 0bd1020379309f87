/*
 * Sends register, unregister and query calls for a push token to the push server and reports each
 * outcome through a ResultCallback. Each public method builds its URL on the calling thread with
 * UrlBuilder, runs the HTTP request on the instance's executor, turns the response into an
 * ApiResult, and calls onSuccess when the result code is 0 or onFailure otherwise. Every failure
 * is also sent to the audit logger through logAudit, along with the request's push type, token,
 * URL and text form. Callbacks from the network path run on the executor's thread, not the UI
 * thread.
 */
package com.pridalio.android.push.ttia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.concurrent.NamedExecutor;
import com.pridalio.android.util.Json;
import com.pridalio.android.util.UiThreadHelper;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시서버와 API 호출을 통신하기 위한 Client 객체입니다.
 */
public class PushApiClient {
    private static final String TAG = PushApiClient.class.getSimpleName();

    private Context context;
    private ServiceZone zone;
    /**
     * Created once per client in the constructor, and every request made by this instance is
     * queued on it.
     */
    private Executor executor;

    /**
     * {@link PushApiClient}를 생성합니다.
     *
     * @param context {@link Context}
     */
    public PushApiClient(@NonNull Context context) {
        // Defaults to the REAL zone, which UrlBuilder maps to the production host.
        this(context, ServiceZone.REAL);
    }

    /**
     * {@link PushApiClient}를 생성합니다.
     *
     * @param context {@link Context}
     * @param zone    {@link ServiceZone}
     */
    public PushApiClient(@NonNull Context context, @NonNull ServiceZone zone) {
        this.context = context;
        this.zone = zone;

        executor = new NamedExecutor("push-api").getExecutor();
    }

    /**
     * Same as the eight-argument form but with no throwable; it is used for failures that carry no
     * exception, such as a nonzero result code.
     */
    private void logAudit(@NonNull String type,
                          @NonNull String pushType,
                          @Nullable String token,
                          @NonNull String url,
                          @NonNull String request,
                          @Nullable String failureCause,
                          @NonNull String message) {
        logAudit(type, pushType, token, url, request, failureCause, message, null);
    }

    private void logAudit(@NonNull String type,
                          @NonNull String pushType,
                          @Nullable String token,
                          @NonNull String url,
                          @NonNull String request,
                          @Nullable String failureCause,
                          @NonNull String message,
                          @Nullable Throwable e) {
        // The user ID is read from the SDK at the moment of logging, so it reflects whoever is set
        // when the failure happens, not when the request began.
        PushAuditLogger.logErrorWithRequest(context, type, pushType,
                ToastSdk.getUserId(), token, url, request, failureCause, message, e);
    }

    /**
     * 푸시서버를 호출하여 토큰을 등록합니다.
     *
     * @param appKey   어플리케이션의 앱키
     * @param registry {@link RegisterRequest}
     * @param cb       {@link ResultCallback}
     */
    public void register(@NonNull String appKey,
                         @NonNull RegisterRequest registry,
                         @NonNull ResultCallback<String> cb) {

        // The URL is built before any network work, so an empty appKey throws
        // IllegalArgumentException straight to the caller and the callback is never called.
        final String url = UrlBuilder.tokensUrl(appKey, zone);
        final JSONObject json = registry.toJsonObject();
        final ResultCallback<String> callback = cb;

        // toJsonObject returns null when a put on the JSON object fails, and that case becomes a
        // failure with code -2.
        if (json == null) {
            logAudit("REGISTER", registry.getPushType(), registry.getToken(), url,
                    registry.toString(), null, "Fail to create request json for registration");

            // This failure alone posts the callback to the UI thread; the other outcomes of this
            // method are delivered on the executor thread.
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new ToastPushException(-2,
                            "fail to create request json for registration"));
                }
            });

            // Returns without queuing a request, since there is no body to send.
            return;
        }

        PushLog.d(TAG, "register,url=" + url);
        PushLog.d(TAG, "register,request=" + new Json(json).toJsonPrettyString());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("POST")
                            .setUrl(url)
                            .setBody(json.toString())
                            .build());

                    // ApiResult maps a non-2xx status to code -4 and an unparsable body to -3, so
                    // both of those cases land in the else branch below.
                    ApiResult result = new ApiResult(response);
                    // Success means resultCode is 0; the header's isSuccessful flag is stored but
                    // not consulted here.
                    if (result.isSuccessful()) {
                        PushLog.d(TAG, "register,response=" + response.getBody());
                        // The success value is the token from the request, not anything read from
                        // the response body.
                        String token = registry.getToken();
                        callback.onSuccess(token);
                    } else {
                        logAudit("REGISTER", registry.getPushType(), registry.getToken(), url,
                                registry.toString(), null, "Failed to register with push server : " + result.getResultMessage());
                        callback.onFailure(new ToastPushException(result));
                    }

                } catch (IOException e) {
                    logAudit("REGISTER", registry.getPushType(), registry.getToken(), url,
                            registry.toString(), null, "Failed to register with push server, caused by IOException", e);
                    // Code -1 marks a transport failure, and the IOException is kept as the cause.
                    callback.onFailure(new ToastPushException(-1, e));
                }
            }
        });
    }

    /**
     * 푸시서버를 호출하여 토큰을 해지합니다.
     *
     * @param appKey          어플리케이션의 앱키
     * @param unregisterInput {@link UnregisterRequest}
     * @param cb              {@link ResultCallback}
     */
    public void unregister(@NonNull String appKey,
                           @NonNull UnregisterRequest unregisterInput,
                           @NonNull ResultCallback<String> cb) {

        // The token becomes a path segment and the push type a query parameter; empty values throw
        // here, on the caller's thread.
        final String url = UrlBuilder.unregisterUrl(appKey,
                unregisterInput.getToken(), unregisterInput.getPushType(), zone);
        final ResultCallback<String> callback = cb;

        PushLog.d(TAG, "unregister,url=" + url);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // A DELETE with no body; the Content-Type header is sent anyway.
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("DELETE")
                            .setUrl(url)
                            .build());

                    ApiResult result = new ApiResult(response);

                    if (result.isSuccessful()) {
                        PushLog.d(TAG, "unregister,response=" + response.getBody());
                        // Reports the token from the request as the removed token.
                        callback.onSuccess(unregisterInput.getToken());
                    } else {
                        logAudit("UNREGISTER",
                                unregisterInput.getPushType(), unregisterInput.getToken(), url,
                                unregisterInput.toString(), null,
                                "Failed to unregister with push server : " + result.getResultMessage());
                        callback.onFailure(new ToastPushException(result));
                    }
                } catch (IOException e) {
                    logAudit("UNREGISTER",
                            unregisterInput.getPushType(), unregisterInput.getToken(), url,
                            unregisterInput.toString(), null,
                            "Failed to unregister with push server, caused by IOException", e);
                    callback.onFailure(new ToastPushException(-1, e));
                }
            }
        });
    }

    /**
     * 푸시서버를 호출하여 토큰 정보를 조회합니다.
     *
     * @param appKey 어플리케이션의 앱키
     * @param query  {@link QueryRequest}
     * @param cb     {@link ResultCallback}
     */
    public void query(@NonNull String appKey,
                      @NonNull QueryRequest query,
                      @NonNull ResultCallback<TokenInfo> cb) {

        // Same URL shape as unregister; only the HTTP method differs.
        final String url = UrlBuilder.queryUrl(appKey,
                query.getToken(), query.getPushType(), zone);

        final ResultCallback<TokenInfo> callback = cb;

        PushLog.d(TAG, "query,url=" + url);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("GET")
                            .setUrl(url)
                            .build());

                    ApiResult result = new ApiResult(response);

                    // Only on a zero result code is the body parsed a second time to read the
                    // token object.
                    if (result.isSuccessful()) {
                        PushLog.d(TAG, "query,response=" + response.getBody());
                        JSONObject responseBody = new JSONObject(response.getBody());

                        // getJSONObject throws JSONException if the body has no "token" object;
                        // that exception is caught below and reported as code -5.
                        JSONObject tok = responseBody.getJSONObject("token");
                        TokenInfo token = new TokenInfo(tok);

                        callback.onSuccess(token);
                    } else {
                        logAudit("QUERY",
                                query.getPushType(), query.getToken(), url,
                                query.toString(), null,
                                "Failed to query to push server : " + result.getResultMessage());
                        callback.onFailure(new ToastPushException(result));
                    }
                } catch (IOException e) {
                    logAudit("QUERY",
                            query.getPushType(), query.getToken(), url,
                            query.toString(), null,
                            "Failed to query to push server, caused by IOException", e);
                    callback.onFailure(new ToastPushException(-1, e));
                } catch (JSONException e) {
                    logAudit("QUERY",
                            query.getPushType(), query.getToken(), url,
                            query.toString(), null,
                            "Failed to query to push server, caused by JSONException", e);
                    // Code -5 is distinct from ApiResult's -3, which covers an unparsable header
                    // rather than a missing or malformed token object.
                    callback.onFailure(new ToastPushException(-5, e));
                }
            }
        });
    }
}

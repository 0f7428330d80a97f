/*
 * A POST-style network request that sends a JSON body for remote configuration and parses the
 * reply into a JSONObject. The retry policy and network stack are built lazily on first use and
 * then cached on the instance. The network stack is built from timeouts read through
 * SettingManager, and it holds an HTTP stack plus a socket stack when one can be created. Params
 * and headers are supplied through the setters and returned as-is, so they are null unless set.
 * After parsing, the measured network time is kept on the request, and the listener receives the
 * request itself with the result so it can read that value.
 */
package com.reyun.solar.engine.remoteconfig.api;

import com.reyun.solar.engine.network.DefaultRetryPolicy;
import com.reyun.solar.engine.network.NetworkResponse;
import com.reyun.solar.engine.network.ParseError;
import com.reyun.solar.engine.network.Request;
import com.reyun.solar.engine.network.Response;
import com.reyun.solar.engine.network.RetryPolicy;
import com.reyun.solar.engine.network.toolbox.HttpHeaderParser;
import com.reyun.solar.engine.network.toolbox.NetworkStackManager;
import com.reyun.solar.engine.setting.SettingManager;
import com.reyun.solar.engine.utils.Objects;
import com.reyun.solar.engine.utils.SolarEngineLogger;
import com.reyun.solar.engine.utils.SolarEngineUtils;

import java.util.Map;

import org.json.JSONObject;

public class RemoteConfigRequest extends Request<JSONObject> {
    public final Response.Listener<JSONObject> listener;
    public final JSONObject body;
    public Map<String, String> params;
    public Map<String, String> header;
    public byte[] bodyBytes;
    public final Priority priority = Priority.NORMAL;
    /**
     * Volatile so the double-checked creation in getRetryPolicy publishes a fully built policy to
     * other threads.
     */
    public volatile RetryPolicy retryPolicy;

    /**
     * Stays -1 until parseNetworkResponse has run.
     */
    public int networkTimeMs = -1;
    public NetworkStackManager networkStackManager;

    public RemoteConfigRequest(JSONObject body, Response.ErrorListener errorListener, Response.Listener<JSONObject> responseListener) {
        super(errorListener);
        this.body = body;
        this.listener = responseListener;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            // The lock is the class object, so every instance contends on one lock even though
            // each stores its own policy.
            synchronized (RemoteConfigRequest.class) {
                if (retryPolicy == null) {
                    retryPolicy = new DefaultRetryPolicy(
                        2500,
                        4,
                        1.0F
                    );
                }
            }
        }
        return retryPolicy;
    }

    @Override
    public NetworkStackManager getNetworkStackManager() {
        if (Objects.isNotNull(networkStackManager)) {
            return networkStackManager;
        }

        boolean useHTTPStack = SolarEngineUtils.isEnableSocket();

        // 最大连接数5
        int maxPoolSize = 5;
        // 规则接口超时时间
        int connTimeout = SettingManager.getInstance().getInt("ruleTimeout", 60) * 1000;
        // Zero or negative settings fall back to the default rather than producing a non-positive
        // timeout.
        if (connTimeout <= 0) {
            //默认超时时间为60秒
            connTimeout = 60000;
        }

        // 长连接 tcp超时时间
        int tcpTimeout = SettingManager.getInstance().getInt("tcpTimeout", 30) * 1000;
        if (tcpTimeout <= 0) {
            tcpTimeout = 30000;
        }

        NetworkStackManager.Builder builder = new NetworkStackManager.Builder();

        NetworkStackManager.SolarEngineStack httpStack =
                SolarEngineUtils.createHttpStack(maxPoolSize, connTimeout);

        NetworkStackManager.SolarEngineStack tcpStack =
                SolarEngineUtils.createSocketStack(maxPoolSize, tcpTimeout);

        // When a socket stack exists, the two flags are opposites, so exactly one stack gets true;
        // isEnableSocket() decides which. Without one, the HTTP stack alone is added with true.
        if (Objects.isNotNull(tcpStack)) {
            builder.addNetworkStack(httpStack, !useHTTPStack)
                    .addNetworkStack(tcpStack, useHTTPStack);
        } else {
            builder.addNetworkStack(httpStack, true);
        }

        networkStackManager = builder.build();
        return networkStackManager;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getParams() {
        return this.params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.header;
    }

    @Override
    public byte[] getBody() {
        if (bodyBytes == null) {
            // The serialized body is cached after the first call; a null body yields null and is
            // re-checked on each call.
            bodyBytes = (this.body == null) ? null : this.body.toString().getBytes();
        }
        return bodyBytes;
    }

    public int getNetworkTimeMs() {
        return networkTimeMs;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers, with UTF-8 used when none is given.
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

            // Side effect read later through getNetworkTimeMs; the long value is narrowed to int.
            networkTimeMs = (int) response.networkTimeMs;

            return Response.success(new JSONObject(jsonString),
                HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            SolarEngineLogger.error("SERequestUtil", "parseNetworkResponse Exception", e);
            return Response.error(new ParseError(e));
        }
    }
    @Override
    public void deliverResponse(JSONObject response) {
        if (listener != null) {
            // The request is passed along with the parsed object, letting the listener read
            // getNetworkTimeMs.
            listener.onResponse(response, this);
        }
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }


    public void setHeader(Map<String, String> header) {
        this.header = header;
    }
}

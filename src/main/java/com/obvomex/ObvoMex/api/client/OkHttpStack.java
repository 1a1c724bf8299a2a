package com.obvomex.ObvoMex.api.client;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * A Volley stack that sends over OkHttp, which takes every method Volley names (PATCH too, which
 * some HttpURLConnections refuse). Like HurlStack on a device, a header without a value is left
 * out, a body goes with POST, PUT and PATCH only, its type the request's Content-Type header or
 * else its body content type, and the request's timeout is the connect and read timeout.
 */
public class OkHttpStack extends BaseHttpStack {

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        byte[] body = request.getBody();
        int method = request.getMethod();
        if (method == Request.Method.DEPRECATED_GET_OR_POST) {
            method = body == null ? Request.Method.GET : Request.Method.POST;
        }
        RequestBody requestBody = null;
        if (method == Request.Method.POST || method == Request.Method.PUT || method == Request.Method.PATCH) {
            String type = headers.get("Content-Type");
            requestBody = body == null ? RequestBody.create(new byte[0], null)
                    : RequestBody.create(body, MediaType.parse(type != null ? type : request.getBodyContentType()));
        }
        builder.method(METHODS[method], requestBody);
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient client = CLIENT.newBuilder().connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
        okhttp3.Response response = client.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        return new HttpResponse(response.code(), responseHeaders, (int) responseBody.contentLength(), responseBody.byteStream());
    }
}

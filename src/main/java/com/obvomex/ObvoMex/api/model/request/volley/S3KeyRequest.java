/*
 * Builds a Volley request from a REST command made for the GetS3Key request type and reduces the
 * answer body to one URL string for the caller's listener. The private constructor takes the
 * method and URL from the command, and getHeaders reads headers from it later, so the command is
 * built once, in createS3KeyRequest, and kept for the request's life. Parsing first decodes the
 * body in the charset named by the response headers. It then unwraps the body only when it is a
 * JSON object.
 */
package com.obvomex.ObvoMex.api.model.request.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.client.APIClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.rest.CommandsAPIFactory;
import com.obvomex.ObvoMex.api.rest.IRestCommand;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the API host (GetS3Key) for a signed upload URL for the builder's key, content type and
 * ACL, with the headers every API call carries. The answer is the URL: the body's "url" when it
 * is a JSON object, else the body's text.
 */
public class S3KeyRequest extends Request<String> {

    /**
     * Kept after construction because getHeaders reads it each time Volley asks for headers.
     */
    private final IRestCommand<JSONObject> command;
    private final Response.Listener<String> listener;

    private S3KeyRequest(IRestCommand<JSONObject> command, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Method and URL come from the command, so the command must be complete before this call.
        super(command.getMethod(), command.getUrl(), errorListener);
        this.command = command;
        this.listener = listener;
        // Caching is off, so every signing call reaches the network rather than reusing an earlier
        // answer.
        setShouldCache(false);
    }

    public static S3KeyRequest createS3KeyRequest(RequestBuilder.S3KeyBuilder builder, Response.Listener<String> listener,
                                                  Response.ErrorListener errorListener) {
        // A fresh factory per request, aimed at Constants.API_HOST_URL; builder.build() supplies
        // the request parameters for the GetS3Key path.
        CommandsAPIFactory factory = new CommandsAPIFactory(new APIClient.APISetting(Constants.API_HOST_URL));
        IRestCommand<JSONObject> command = factory.createCommand(RequestType.GetS3Key.generatePath(), RequestType.GetS3Key, builder.build());
        return new S3KeyRequest(command, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return command.getHeaders();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // The charset comes from the Content-Type header, UTF-8 when none is named; trimming
            // lets a body like " {...}" still be seen as JSON below.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")).trim();
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the named one is not supported.
            text = new String(response.data).trim();
        }
        // Only a body starting with "{" is read as JSON, e.g. {"url":"u"} yields u; any other text
        // is taken to be the URL itself.
        if (text.startsWith("{")) {
            try {
                text = new JSONObject(text).getString("url");
            } catch (Exception e) {
                // An object that does not parse, or has no string "url", goes to the error
                // listener as a ParseError instead of a success.
                return Response.error(new com.android.volley.ParseError(e));
            }
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String url) {
        // Called by Volley only after parseNetworkResponse returned a success.
        listener.onResponse(url);
    }
}

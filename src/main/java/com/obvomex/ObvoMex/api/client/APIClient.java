package com.obvomex.ObvoMex.api.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.UserManager;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.rest.APIConstants;
import com.obvomex.ObvoMex.api.rest.CommandsAPIFactory;
import com.obvomex.ObvoMex.api.rest.IRestCommand;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of one server (its base URL): builds each call through CommandsAPIFactory, sends it
 * with Volley and parses the answer with the RequestType's parser. An HTTP error answer comes back
 * as a Response whose RestError holds the status code and the server's message (the error body);
 * no answer at all gives a RestError with code 0 (hasNoConnection()).
 */
public class APIClient implements IClient, APIConstants {

    private static RequestQueue sRequestQueue;

    private final APISetting apiSetting;
    private final List<SimpleClientAPIListaner> listeners = new CopyOnWriteArrayList<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public APIClient(Context context, String webServerUrl) {
        this.apiSetting = new APISetting(webServerUrl);
    }

    /**
     * One queue for every client. Answers are handed over on a worker thread, not the main one,
     * so requestSync may wait on any thread.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new OkHttpStack()), 4,
                    new ExecutorDelivery(Executors.newSingleThreadExecutor()));
            sRequestQueue.start();
        }
        return sRequestQueue;
    }

    @Override
    public void request(RequestType requestType, APIRequest request) {
        request(requestType, request, null);
    }

    @Override
    public void request(final RequestType requestType, final APIRequest request, final String tag) {
        final IRestCommand<JSONObject> command = createCommand(requestType, request);
        getRequestQueue().add(new CommandRequest(command, new com.android.volley.Response.Listener<Answer>() {
            @Override
            public void onResponse(Answer answer) {
                notifyListeners(tag, toResponse(requestType, command, answer));
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyListeners(tag, toResponse(requestType, command, Answer.of(error)));
            }
        }));
    }

    @Override
    public Response requestSync(RequestType requestType, APIRequest request) {
        return requestSync(requestType, request, null);
    }

    @Override
    public Response requestSync(RequestType requestType, APIRequest request, String tag) {
        IRestCommand<JSONObject> command = createCommand(requestType, request);
        RequestFuture<Answer> future = RequestFuture.newFuture();
        CommandRequest commandRequest = new CommandRequest(command, future, future);
        future.setRequest(commandRequest);
        getRequestQueue().add(commandRequest);
        Answer answer;
        try {
            answer = future.get(TIMEOUT_MS + 5000, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            answer = e.getCause() instanceof VolleyError ? Answer.of((VolleyError) e.getCause()) : Answer.noConnection(e);
        } catch (InterruptedException | TimeoutException e) {
            commandRequest.cancel();
            answer = Answer.noConnection(e);
        }
        Response response = toResponse(requestType, command, answer);
        notifyListeners(tag, response);
        return response;
    }

    @Override
    public void registerListener(SimpleClientAPIListaner listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(SimpleClientAPIListaner listener) {
        listeners.remove(listener);
    }

    /**
     * A factory per call: a factory keeps the command it builds last, and calls come from many
     * threads.
     */
    private IRestCommand<JSONObject> createCommand(RequestType requestType, APIRequest request) {
        String urlPath = requestType.generatePath(request.getPathIds());
        return new CommandsAPIFactory(apiSetting).createCommand(urlPath, requestType, request);
    }

    private void notifyListeners(final String tag, final Response response) {
        if (tag == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SimpleClientAPIListaner listener : listeners) {
                    if (listener.isSubscribed(tag)) {
                        listener.onAPIResult(tag, response);
                    }
                }
            }
        });
    }

    /**
     * Parses the answer with the command's parser (the type sent, which OptimizationHelper may
     * have swapped for its twin). The parser gets the RestError of a failed call and decides what
     * the Response is; the raw JSON, status, request type asked for and the request's metadata are
     * added here, and a failed call's RestError where the parser left none.
     */
    private Response toResponse(RequestType requestType, IRestCommand<JSONObject> command, Answer answer) {
        RequestType sentType = command.getRequestType();
        boolean success = answer.statusCode >= 200 && answer.statusCode < 300;
        RestError restError = success ? null : new RestError(answer.statusCode, answer.body);
        JSONObject json = toJson(answer.body, success);
        Response response;
        try {
            response = sentType.parsingModule != null
                    ? sentType.parsingModule.parse(sentType, json, restError)
                    : Response.PARSER.parse(sentType, json, restError);
        } catch (RuntimeException e) {
            AndroidLogger.logException(sentType + " answer not parsed: " + e);
            response = Response.PARSER.parse(sentType, json,
                    restError != null ? restError : new RestError(answer.statusCode, String.valueOf(e.getMessage())));
        }
        if (response == null) {
            response = Response.PARSER.parse(sentType, json, restError);
        }
        if (response.getRestError() == null) {
            response.setRestError(restError);
        }
        response.setRequestType(requestType);
        response.setHttpStatusCode(answer.statusCode);
        response.setHttpStatusMsg(success ? null : answer.body);
        response.setRequstMetadata(command.getRequest().getMetadata());
        if (response.getResponse() == null) {
            response.setResponse(json);
        }
        return response;
    }

    /**
     * An object as it is, a top-level array under "wrap_array"; an empty or non-JSON body gives
     * {} for a success and null for an error.
     */
    private static JSONObject toJson(String body, boolean success) {
        String text = body == null ? "" : body.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text);
            } else if (text.startsWith("[")) {
                return new JSONObject().put(KEY_WRAP_ARRAY, new JSONArray(text));
            }
        } catch (JSONException e) {
            AndroidLogger.logException("answer is not JSON: " + e.getMessage());
        }
        return success ? new JSONObject() : null;
    }

    /**
     * The server's base URL and the device id calls carry.
     */
    public static class APISetting {

        private final String webServerUrl;

        public APISetting(String webServerUrl) {
            this.webServerUrl = webServerUrl;
        }

        public String getWebServerUrl() {
            return webServerUrl;
        }

        public String getUDID() {
            UserManager userManager = AppDelegate.getUserManager();
            return userManager == null ? null : userManager.getUDID();
        }
    }

    /** An HTTP status (0 when no answer came) and the body's text. */
    static final class Answer {
        final int statusCode;
        final String body;

        Answer(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        static Answer of(VolleyError error) {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse == null) {
                return noConnection(error);
            }
            return new Answer(networkResponse.statusCode, text(networkResponse));
        }

        static Answer noConnection(Exception e) {
            return new Answer(RestError.NO_CONNECTION, String.valueOf(e.getMessage()));
        }

        static String text(NetworkResponse networkResponse) {
            if (networkResponse.data == null) {
                return "";
            }
            try {
                return new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, CHARSET));
            } catch (UnsupportedEncodingException e) {
                return new String(networkResponse.data);
            }
        }
    }

    /** One command as a Volley request: its method, URL, headers and JSON body. */
    static final class CommandRequest extends Request<Answer> {
        private final IRestCommand<JSONObject> command;
        private final com.android.volley.Response.Listener<Answer> listener;

        CommandRequest(IRestCommand<JSONObject> command, com.android.volley.Response.Listener<Answer> listener,
                       com.android.volley.Response.ErrorListener errorListener) {
            super(command.getMethod(), command.getUrl(), errorListener);
            this.command = command;
            this.listener = listener;
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() {
            return command.getHeaders();
        }

        @Override
        public String getBodyContentType() {
            return CommandsAPIFactory.HEADER_VALUE_MEDIA_TYPE_JSON;
        }

        @Override
        public byte[] getBody() {
            return command.getBody();
        }

        @Override
        protected com.android.volley.Response<Answer> parseNetworkResponse(NetworkResponse response) {
            return com.android.volley.Response.success(new Answer(response.statusCode, Answer.text(response)), null);
        }

        @Override
        protected void deliverResponse(Answer answer) {
            listener.onResponse(answer);
        }
    }
}

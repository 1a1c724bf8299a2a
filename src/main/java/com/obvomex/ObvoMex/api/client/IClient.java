package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * A client of one server. requestSync blocks the calling thread and returns the parsed answer;
 * request sends in the background and hands the answer, on the main thread, to the registered
 * listeners subscribed to its tag.
 */
public interface IClient {

    void request(RequestType requestType, APIRequest request);

    void request(RequestType requestType, APIRequest request, String tag);

    Response requestSync(RequestType requestType, APIRequest request);

    /**
     * Also hands the answer to the listeners subscribed to the tag.
     */
    Response requestSync(RequestType requestType, APIRequest request, String tag);

    void registerListener(SimpleClientAPIListaner listener);

    void unregisterListener(SimpleClientAPIListaner listener);
}

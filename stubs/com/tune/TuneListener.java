/*
 * Stand-in for the TUNE attribution SDK's server listener (com.tune.TuneListener), which no
 * package registry serves. With no TUNE service, nothing calls it.
 */
package com.tune;

import org.json.JSONObject;

public interface TuneListener {

    void enqueuedActionWithRefId(String refId);

    void enqueuedRequest(String url, JSONObject postData);

    void didSucceedWithData(JSONObject data);

    void didFailWithError(JSONObject error);
}

// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: only the members the app calls.
// The Graph API's /me answers with the stand-in's one Facebook account.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    private static final String ACCOUNT =
            "{\"id\":\"fb-1001\",\"name\":\"Facebook Tester\",\"email\":\"fb.tester@example.com\"}";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers at once, on the calling thread. */
    public void executeAsync() {
        try {
            callback.onCompleted(new JSONObject(ACCOUNT), new GraphResponse());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

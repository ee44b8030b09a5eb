/* Stand-in for the Facebook SDK (not served by any registry here): a sign-in service, so only a plain stand-in that lets the app run. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the two Graph calls that the app makes from the signed-in stand-in account: "me"
 * (its id, name and email) and POST /me/live_videos (a live video whose stream URL is on this
 * machine, under {@link #liveStreamBase}). A failed call has an error and no JSON.
 */
public class GraphRequest {
    public static String liveStreamBase = "rtmp://127.0.0.1:1935/live/";
    private static int liveVideoCount;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookException("no access token"));
        }
        JSONObject json = new JSONObject();
        try {
            if ("me".equals(graphPath) && httpMethod == HttpMethod.GET) {
                json.put("id", accessToken.getUserId());
                json.put("name", accessToken.getName());
                json.put("email", accessToken.getEmail());
            } else if ("/me/live_videos".equals(graphPath) && httpMethod == HttpMethod.POST) {
                String id = accessToken.getUserId() + "_" + (++liveVideoCount);
                json.put("id", id);
                json.put("stream_url", liveStreamBase + id);
            } else {
                return new GraphResponse(null, new FacebookException("unknown graph path " + graphPath));
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(json, null);
    }
}

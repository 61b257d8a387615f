/*
 * Fetches EPG JSON over HTTP GET through one Volley request queue that all instances share,
 * sending a bearer token, referer and cookie as headers. The caller registers a listener with
 * onGetEpgResultsData before calling getEpgData. The listener gets the parsed JSONObject on
 * success, or null on a request error or setup exception.
 */
package com.galvalio.mytvonline.remote;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetEpgData {
    /**
     * Per-attempt socket timeout in milliseconds, passed to the retry policy.
     */
    private int MY_SOCKET_TIMEOUT_MS = 20000;

    /**
     * Static so that every instance reuses one queue, which getQueue builds lazily.
     */
    private static RequestQueue sharedQueue;

    private OnGetEpgResultsListener listener;

    Context context;

    public GetEpgData(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two queues. The application
     * context is used so the static queue does not hold a shorter-lived context such as an
     * activity.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    public void getEpgData(String api_url, final String token, final String refer, final String cookie) {
        RequestQueue queue = getQueue(context);

        try {
            // Both callbacks go to the same listener method, so a null argument is the only way
            // the listener can tell a failure from a result.
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, api_url, null, jsonObject -> listener.onGetEpgResultsData(jsonObject), volleyError -> listener.onGetEpgResultsData(null)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + token);
                    params.put("Referer", refer);
                    params.put("Cookie", cookie);
                    return params;
                }
            };
            // Volley's DefaultRetryPolicy adds timeout × multiplier on each retry. With 20000 ms,
            // one retry and a multiplier of 1.0, the first attempt waits 20000 ms and the single
            // retry waits 40000 ms.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                    1,
                    1.0f));

            queue.add(objectRequest);

        } catch (Exception e) {
            // A failure while building or queueing the request is reported the same way as a
            // network error.
            listener.onGetEpgResultsData(null);
        }
    }

    public void onGetEpgResultsData(OnGetEpgResultsListener listener) {
        this.listener = listener;
    }

    public interface OnGetEpgResultsListener {
        void onGetEpgResultsData(JSONObject jsonObject);
    }

}

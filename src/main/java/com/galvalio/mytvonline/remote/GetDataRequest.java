package com.galvalio.mytvonline.remote;

import org.json.JSONObject;

public class GetDataRequest {
    public interface OnGetResponseListener {
        void OnGetResponseResult(JSONObject result, int cmd);
    }
}

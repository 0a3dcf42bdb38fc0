package com.apptimize;

import org.json.JSONObject;

/** Events of a {@link ServerConnection}: the link opened, it failed, or a message came in. */
interface ConnectionCallback {
    void sendHandshake();

    void onError();

    void onResponse(JSONObject json);
}

package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class EnvConfigSource extends StoredSetting<JSONObject> {

    private static final String[] strings = {"|\u000E%7b7x\u0015xHq#\u000Ex0~8\"s8ms0--\u001Fxi}4\u001Cb.", "\u0007I\u0018%f/!s\u0019G\u0002ly\fFD8\u0014~\u0001|\u0002<\\x8\u0018?Zcye\u0013L/#\u0002zZ"};
    final ConfigStore configStore;
    final SdkContext env;

    EnvConfigSource(ConfigStore configStore, SdkContext env) {
        this.configStore = configStore;
        this.env = env;
    }

    @Override
    public boolean isEmpty() {
        return configStore.config == null;
    }

    @Override
    public String getKey() {
        return strings[1];
    }

    @Override
    public JSONObject getValue() throws JSONException {
        return configStore.config.toJson();
    }

    @Override
    public void onLoaded(JSONObject jsonObject) {
        if (jsonObject != null) {
            Logger.info(ConfigStore.tag, strings[0]);
            configStore.config = AssignmentResults.parse(jsonObject, env);
        }
    }
}

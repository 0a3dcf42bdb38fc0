package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ResultsSetting extends StoredSetting<JSONObject> {

    private static final String[] strings = {"|\u000E%7b7x\u0015xHq#\u000Ex0~8\"s8ms0--\u001Fxi}4\u001Cb.", "\u0007I\u0018%f/!s\u0019G\u0002ly\fFD8\u0014~\u0001|\u0002<\\x8\u0018?Zcye\u0013L/#\u0002zZ"};
    final ResultsStore store;
    final SdkContext env;

    ResultsSetting(ResultsStore store, SdkContext env) {
        this.store = store;
        this.env = env;
    }

    @Override
    public boolean isEmpty() {
        return store.results == null;
    }

    @Override
    public String getKey() {
        return strings[1];
    }

    @Override
    public JSONObject getValue() throws JSONException {
        return store.results.toJson();
    }

    @Override
    public void onLoaded(JSONObject jsonObject) {
        if (jsonObject != null) {
            Logger.info(ResultsStore.tag, strings[0]);
            store.results = AssignmentResults.parse(jsonObject, env);
        }
    }
}

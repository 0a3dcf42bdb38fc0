/*
 * Callback interface for JSON-carrying notifications (events, device info, configs, snapshots,
 * errors, updates), plus reset and ready signals without payload.
 */
package com.apptimize;

import org.json.JSONObject;

public interface JsonReceiver
{
   
   void onEvent(JSONObject event);
   
   void onDeviceInfo(JSONObject deviceInfo);
   
   void onConfig(JSONObject recipe);
   
   void onReset();
   
   void onSnapshot(JSONObject json);
   
   void onError(JSONObject json);
   
   void onUpdate(JSONObject json);
   
   void onReady();
   
   
}

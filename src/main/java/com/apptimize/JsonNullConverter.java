/*
 * Converts between JSON null and JsonValue: any element maps to JSONObject.NULL, and any JSON
 * input, whatever it holds, becomes a fresh JsonValue from its no-argument constructor.
 */
package com.apptimize;

import org.json.JSONObject;

public class JsonNullConverter implements JsonConverter<Object, JsonValue> {
  @Override
  public Object toJson(JsonValue object) {
    return JSONObject.NULL;
  }

  @Override
  public JsonValue fromJson(Object object) {
    return new JsonValue();
  }

  @Override
  public Class<Object> getJsonType() {
    return Object.class;
  }

  @Override
  public Class<JsonValue> getElementType() {
    return JsonValue.class;
  }
}

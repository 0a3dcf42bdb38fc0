/*
 * Holds an override configuration made of a token, client info and settings, all required to be
 * non-null. fromJson reads three named fields from a JSONObject. It parses the two nested objects
 * through Settings.fromJson and ClientInfo.fromJson, with a null second argument for the latter,
 * and then builds the override. Any failure, checked or not, reaches the caller unchanged through
 * rethrow.
 */
package com.apptimize;

import org.json.JSONObject;

public class ConfigOverride {
  private static final String[] strings;
  // Decodes the XOR-masked string table.
  static {
    String[] $ = new String[3];
    String[] encoded = {"", "", ""};
    for (int index = 0; index < encoded.length; index++) {
      char[] current = encoded[index].toCharArray();
      int i = 0;
      while (i < current.length) {
        char udata_;
        switch (i % 5) {
          case 0: {
            udata_ = 56;
            break;
          }
          case 1: {
            udata_ = 62;
            break;
          }
          case 2: {
            udata_ = 38;
            break;
          }
          case 3: {
            udata_ = 116;
            break;
          }

          default: {
            udata_ = 120;
            break;
          }
        }
        current[i] = (char) (current[i] ^ udata_);
        i++;
      }
      $[index] = new String(current).intern();
    }
    strings = $;
  }

  public final String token;
  public final ClientInfo deviceInfo;
  public final Settings settings;

  public ConfigOverride(String token, ClientInfo deviceInfo, Settings settings) {
    this.token = token;
    this.deviceInfo = deviceInfo;
    this.settings = settings;

    // A missing part aborts construction with NullPointerException, so no partly filled instance
    // is returned even though the fields were assigned above.
    if (token == null || deviceInfo == null || settings == null) {
      throw new NullPointerException();
    }
  }


  public static ConfigOverride fromJson(JSONObject json) {
    try {
      // A missing key or wrong type makes getString or getJSONObject throw JSONException, which
      // reaches the caller unwrapped rather than as a RuntimeException.
      String token = json.getString(strings[2]);
      Settings settings = Settings.fromJson(json.getJSONObject(strings[0]));
      ClientInfo deviceInfo = ClientInfo.fromJson(json.getJSONObject(strings[1]), null);
      return new ConfigOverride(token, deviceInfo, settings);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}

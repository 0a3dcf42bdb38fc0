/*
 * Immutable pair of ints with min never above max, read from and written back to a two-element
 * JSON array. fromJson rejects arrays of any other length, and reversed bounds, with
 * ApptimizeException. toJson writes [min, max], so a round trip gives back the same array.
 */
package com.apptimize;

import org.json.JSONArray;

public class IntRange {
  private static final String[] strings;
  // Decodes the XOR-masked string table.
  static {
    String[] $ = new String[3];
    String[] encoded = {"", "", ""};
    for (int index = 0; index < encoded.length; index++) {
      char[] current = encoded[index].toCharArray();
      for (int i = 0; i < current.length; i++) {
        char udata_;
        switch (i % 5) {
          case 0: {
            udata_ = 71;
            break;
          }
          case 1: {
            udata_ = 66;
            break;
          }
          case 2: {
            udata_ = 80;
            break;
          }
          case 3: {
            udata_ = 108;
            break;
          }

          default: {
            udata_ = 45;
            break;
          }
        }
        current[i] = (char) (current[i] ^ udata_);
      }
      $[index] = new String(current).intern();
    }
    strings = $;
  }
  private final int min, max;

  /**
   * Private, so every instance passes through the checks in fromJson.
   */
  private IntRange(int min, int max) {
    this.min = min;
    this.max = max;
  }


  public static IntRange fromJson(JSONArray json) {
    try {
      // The length is checked before reading, so an array such as [5] or [1, 2, 3] fails here.
      if (json.length() != 2) throw new ApptimizeException(strings[1]);
      int min = json.getInt(0);
      int max = json.getInt(1);
      // Equal bounds pass, for example [3, 3]; [7, 2] throws, with both numbers in the message.
      if (min > max) throw new ApptimizeException(strings[2] + min + strings[0] + max);

      return new IntRange(min, max);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }


  public JSONArray toJson() {
    JSONArray json = new JSONArray();
    json.put(min);
    json.put(max);
    return json;
  }

  public int getMin() {
    return min;
  }

  public int getMax() {
    return max;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

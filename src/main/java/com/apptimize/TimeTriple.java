/*
 * Immutable, serializable holder of three long values, set once by the package-private constructor
 * and read through plain getters.
 */
package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeTriple implements Serializable
{
  private final long first;
  private final long second;
  private final long third;
  
  
  TimeTriple(long first, long second, long third)
  {
    this.first=first;
    this.second=second;
    this.third=third;
  }
  
  
  
  /**
   * Builds a new JSONObject on each call; a JSONException from put propagates to the caller.
   */
  JSONObject toJson() throws JSONException
  {
    JSONObject obj = new JSONObject();
    obj.put("", this.first);
    obj.put("", this.second);
    obj.put("", this.third);
    return obj;
  }



  long getFirst()
  {
    return first;
  }



  long getSecond()
  {
    return second;
  }



  long getThird()
  {
    return third;
  }
}

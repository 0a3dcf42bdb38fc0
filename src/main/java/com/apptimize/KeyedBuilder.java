/*
 * Builder base for KeyedRequest holding a name and a data map; setData here stores the map in its
 * own params3 field.
 */
package com.apptimize;

import java.util.Map;

public abstract class KeyedBuilder<T extends KeyedBuilder<T>> extends RequestBuilder<T, KeyedRequest> {
  String name3;
  Map<String, Object> params3;

  public KeyedBuilder(BuilderContext context) {
    super(context);
  }

  public T setName3(String name3) {
    this.name3 = name3;
    return self();
  }

  public T setData(Map<String, Object> data) {
    this.params3 = data;
    return self();
  }

  @Override
  public KeyedRequest build() {
    return new KeyedRequest(this);
  }
}

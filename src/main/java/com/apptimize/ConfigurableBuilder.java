/*
 * Builder base for SessionRequest that carries a name, an event source and a data map; each setter
 * stores its value and returns the concrete builder for chaining.
 */
package com.apptimize;

import java.util.Map;

public abstract class ConfigurableBuilder<T extends ConfigurableBuilder<T>> extends RequestBuilder<T, SessionRequest> {
  EventSource policy;
  String name2;
  Map<String, Object> params2;

  public ConfigurableBuilder(BuilderContext context) {
    super(context);
  }

  public T setName2(String name2) {
    this.name2 = name2;
    return self();
  }

  public T setSource(EventSource source) {
    this.policy = source;
    return self();
  }

  public T setData(Map<String, Object> data) {
    this.params2 = data;
    return self();
  }

  @Override
  public SessionRequest build() {
    return new SessionRequest(this);
  }

  /**
   * Returns the value stored by setSource, or null if it was never set.
   */
  @Override public EventSource getSource() {
    return policy;
  }
}

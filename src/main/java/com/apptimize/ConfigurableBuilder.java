package com.apptimize;

import java.util.Map;

public abstract class ConfigurableBuilder<T extends ConfigurableBuilder<T>> extends RequestBuilder<T, SessionRequest> {
  Policy policy;
  String name2;
  Map<String, Object> params2;

  public ConfigurableBuilder(BuilderContext context) {
    super(context);
  }

  public T setName2(String name2) {
    this.name2 = name2;
    return self();
  }

  public T setPolicy(Policy policy) {
    this.policy = policy;
    return self();
  }

  public T setData(Map<String, Object> params2) {
    this.params2 = params2;
    return self();
  }

  @Override
  public SessionRequest build() {
    return new SessionRequest(this);
  }

  @Override public Policy getFallback() {
    return policy;
  }
}

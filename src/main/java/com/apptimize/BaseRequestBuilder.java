/*
 * Builder base whose build() hands this builder to a new BaseRequest, so the request takes its
 * settings from it.
 */
package com.apptimize;

public abstract class BaseRequestBuilder<T extends BaseRequestBuilder<T>> extends RequestBuilder<T, BaseRequest> {

  public BaseRequestBuilder(BuilderContext context) {
    super(context);
  }

  @Override
  public BaseRequest build() {
    return new BaseRequest(this);

  }
}

/*
 * Builder base whose build() passes this builder to a new ActionRequest; T is the concrete
 * subclass type.
 */
package com.apptimize;

public abstract class ActionBuilder<T extends ActionBuilder<T>> extends RequestBuilder<T, ActionRequest> {

  public ActionBuilder(BuilderContext context) {
    super(context);
  }

  @Override
  public ActionRequest build() {
    return new ActionRequest(this);
  }
}

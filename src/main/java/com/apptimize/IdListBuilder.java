package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class IdListBuilder<T extends IdListBuilder<T>> extends RequestBuilder<T, IdRequest> {
  private Set<Long> ids;
  private List<TimeTriple> items;

  public IdListBuilder(BuilderContext context) {
    super(context);
  }

  public T setIds(Set<Long> ids) {
    this.ids = ids;
    return self();
  }

  public T setItems(List<TimeTriple> items) {
    this.items = items;
    return self();
  }

  public T withParams(Map<String, Object> params) {return self();}

  @Override
  public IdRequest build() {
    return new IdRequest(this);
  }
}

package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class PagedIdBuilder<T extends PagedIdBuilder<T>> extends RequestBuilder<T, PagedRequest> {
  int limit;
  Set<Long> ids;
  List<TimeTriple> items;

  public PagedIdBuilder(BuilderContext context) {
    super(context);
  }

  public T setIndex(int limit2) {
    this.limit = limit2;
    return self();
  }

  public T setIds(Set<Long> ids) {
    this.ids = ids;
    return self();
  }

  public T setItems(List<TimeTriple> items) {
    this.items = items;
    return self();
  }

  @Override
  public PagedRequest build() {
    return new PagedRequest(this);
  }
}

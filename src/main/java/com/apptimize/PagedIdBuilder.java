package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class PagedIdBuilder<T extends PagedIdBuilder<T>> extends RequestBuilder<T, PagedRequest> {
  private int limit;
  private Set<Long> ids;
  private List<TimeTriple> items;

  public PagedIdBuilder(BuilderContext context) {
    super(context);
  }

  public T setLimit(int limit2) {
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

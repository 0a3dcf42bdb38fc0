/*
 * Builder base for PagedRequest holding a limit, a set of ids and a list of TimeTriple records,
 * each set through a chaining setter.
 */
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

  /**
   * The value passed as index is stored in limit, which stays zero until this is called.
   */
  public T setIndex(int index) {
    this.limit = index;
    return self();
  }

  public T setIds(Set<Long> ids) {
    this.ids = ids;
    return self();
  }

  public T setRecords(List<TimeTriple> records) {
    this.items = records;
    return self();
  }

  @Override
  public PagedRequest build() {
    return new PagedRequest(this);
  }
}

/*
 * Builder base for IdRequest holding a set of ids and a list of TimeTriple records. Its setData
 * delegates to the base setParams instead of storing the map in a field of its own.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class IdListBuilder<T extends IdListBuilder<T>> extends RequestBuilder<T, IdRequest> {
  Set<Long> ids;
  List<TimeTriple> items;

  public IdListBuilder(BuilderContext context) {
    super(context);
  }

  public T setIds(Set<Long> ids) {
    this.ids = ids;
    return self();
  }

  public T setRecords(List<TimeTriple> records) {
    this.items = records;
    return self();
  }

  public T setData(Map<String, Object> params) {return setParams(params);}

  @Override
  public IdRequest build() {
    return new IdRequest(this);
  }
}

/*
 * Builder base for IndexedRequest carrying a single int index, which is zero until setIndex is
 * called.
 */
package com.apptimize;

public abstract class IndexedBuilder<T extends IndexedBuilder<T>> extends RequestBuilder<T, IndexedRequest> {
  int index;

  public IndexedBuilder(BuilderContext context) {
    super(context);
  }

  public T setIndex(int index) {
    this.index = index;
    return self();
  }

  @Override
  public IndexedRequest build() {
    return new IndexedRequest(this);
  }
}

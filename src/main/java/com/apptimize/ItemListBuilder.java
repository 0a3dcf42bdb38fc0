/*
 * Concrete IdListBuilder whose self() returns this, closing the generic self type so chained
 * setters compile.
 */
package com.apptimize;

class ItemListBuilder extends IdListBuilder<ItemListBuilder> {
  protected ItemListBuilder(BuilderContext context) {
    super(context);
  }

  @Override protected ItemListBuilder self() {
    return this;
  }
}

package com.apptimize;

/**
 * Convenience base class with empty open and close handlers.
 */
public class EmptyListener extends ResourceLock
{

  /**
   * No-op method. Override it if you need to do something on open
   */
  @Override
  public void onOpen()
  {

  }

  /**
   * No-op method. Override it if you need to do something on close
   */
  @Override
  public void onClose()
  {

  }

}

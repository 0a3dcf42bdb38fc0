/*
 * Passes each dispatched tree node to the listeners of the owning NodeFilter, in the order its
 * listener collection iterates.
 */
package com.apptimize;

class ListenerDispatcher extends TreeNodeHandler
{
  final NodeFilter owner;

  ListenerDispatcher(NodeFilter owner)
  {
    this.owner = owner;
  }

  @Override
  public void dispatch(TreeNode node)
  {
    boolean stop = TreeNodeListener.flag;
    for (TreeNodeListener listener:owner.listeners)
    {
      listener.onNode(node);
      if(stop) {
        break;
      }
    }
  }

}

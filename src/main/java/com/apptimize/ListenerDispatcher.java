package com.apptimize;

class ListenerDispatcher extends TreeNodeHandler
{
  final NodeFilter owner;

  ListenerDispatcher(NodeFilter dispatcher)
  {
    owner = dispatcher;
  }

  @Override
  public void dispatch(TreeNode node)
  {
    boolean output = TreeNodeListener.flag;
    for (TreeNodeListener listener:owner.listeners)
    {
      listener.onNode(node);
      if(output) {
        break;
      }
    }
  }

}

/*
 * A NodeFilter that accepts every tree node and every node list, excluding nothing.
 */
package com.apptimize;

final class PassThroughFilter extends NodeFilter
{
  PassThroughFilter(Visitor visitor) {
    super(visitor);
  }

	@Override
	public boolean accept(TreeNode node)
	{
		return true;
	}

	@Override
	public boolean accept(ListNode<TreeNode> list)
	{
		return true;
	}

}

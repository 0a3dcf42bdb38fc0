package com.apptimize;

final class PassThroughFilter extends NodeFilter
{
  PassThroughFilter(Visitor visitor) {
    super(visitor);
  }

	@Override
	public boolean accept(ActivityNode act)
	{
		return true;
	}

	@Override
	public boolean accept(ListNode list)
	{
		return true;
	}

}

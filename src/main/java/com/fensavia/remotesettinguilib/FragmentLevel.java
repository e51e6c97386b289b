/*
 * Counts how many fragment levels deep the UI is; leaving never takes the count below zero, and
 * clearFragment resets it in one step.
 */
package com.fensavia.remotesettinguilib;

public class FragmentLevel
{
	private int level = 0;
	
	public int level()
	{
		return level;
	}
	
	public boolean inFragment()
	{
		return level > 0;
	}
	
	public void enterFragment()
	{
		level++;
	}
	
	public void leaveFragment()
	{
		if ( level > 0 )
			level--;
	}
	
	public void clearFragment()
    {
    	level = 0;
    }
}

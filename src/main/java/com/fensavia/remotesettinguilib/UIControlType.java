/*
 * Maps an int to a control type by ordinal: 0 is Error, 1 is IdleTimeout, and any other value,
 * negative included, falls back to Error.
 */
package com.fensavia.remotesettinguilib;

public enum UIControlType {
    Error, IdleTimeout;
    private final static UIControlType[] values = values();
    
    public static UIControlType get(int type) {
    	UIControlType _type;
    	
    	try {
    		_type = values[type];
    	} catch (ArrayIndexOutOfBoundsException e) {
    		_type = Error;
    	}
		
		return _type;
    }	
}

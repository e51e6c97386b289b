/*
 * Shared fragment base that gives subclasses an overridable LeaveFragment hook.
 */
package com.fensavia.remotesettinguilib;

import android.support.v4.app.Fragment;

public class RemoteSettingFragmentBase extends Fragment{
	
	public void LeaveFragment(){
		
	}
}

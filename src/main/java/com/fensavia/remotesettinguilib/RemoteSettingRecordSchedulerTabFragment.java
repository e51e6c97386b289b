/*
 * An empty subclass of RemoteSettingFragmentBase; all behavior comes from that base class.
 */
package com.fensavia.remotesettinguilib;

public class RemoteSettingRecordSchedulerTabFragment extends RemoteSettingFragmentBase {

	
}

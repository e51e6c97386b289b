/*
 * Wraps one integer-to-string entry with a checked flag that starts true; the name is the entry's
 * value, or null without an entry, and the index is its key.
 */
package com.fensavia.remotesettinguilib;

import java.util.Map;

public class RemoteSettingPushListItem {
	private Map.Entry<Integer, String> listEntry;
	private boolean checked = true;

	public RemoteSettingPushListItem(Map.Entry<Integer, String> entry) {
		this.listEntry = entry;
	}
	
	public void setChecked(boolean check) {
		this.checked = check;
	}
	
	public boolean getChecked() {
		return this.checked;
	}
	
	public Map.Entry<Integer, String> getEntry() {
		return listEntry;
	}
	
	public String getName() {
		if(listEntry != null)
			return listEntry.getValue();
		else
			return null;
	}
	
	public int getIndex() {
		return listEntry.getKey();
	}
}

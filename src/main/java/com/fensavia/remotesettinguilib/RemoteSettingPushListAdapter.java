/*
 * Adapter that shows push targets as rows of a name and a check box, reading from and writing back
 * to the caller's RemoteSettingPushListItem list. Rows are recycled through a ViewHolder stored in
 * the view tag. Each bind restores the item's checked state and installs a listener that saves
 * later toggles into that item, so the list itself holds the user's choices.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

public class RemoteSettingPushListAdapter extends BaseAdapter
{
    private LayoutInflater myInflater;
    private CheckBox checked;
    private ArrayList<RemoteSettingPushListItem> _pushDeviceList;
    private Activity _activity = null;
    
    public RemoteSettingPushListAdapter(Context context, ArrayList<RemoteSettingPushListItem> pushDeviceList, Activity activity)
    {
        myInflater = LayoutInflater.from(context);
        // Kept by reference, so checkbox changes land in the caller's own items.
        _pushDeviceList = pushDeviceList;
        _activity = activity;
    }
    public void setTwoPages(boolean twoPages)
    {
        
    }

    public int getCount()
    {
        return _pushDeviceList.size();
    }

    public Object getItem(int position)
    {
        return _pushDeviceList.get(position);
    }

    public long getItemId(int position)
    {
        // Returns the index of the first equal item, which equals the position unless an earlier
        // item is equal to this one.
        return _pushDeviceList.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;
        if (convertView == null)
        {
            convertView = myInflater.inflate(R.layout.remote_setting_push_list_item, null);
            holder = new ViewHolder(_activity,(TextView) convertView.findViewById(R.id.Push_List_name),
            					(CheckBox) convertView.findViewById(R.id.Push_List_Checked));
            checked = (CheckBox)convertView.findViewById(R.id.Push_List_Checked);
            convertView.setTag(holder);
 
        } else {
        	// Get holder back...much faster than inflate
        	holder = (ViewHolder) convertView.getTag();
        }
         
        holder.setName(_pushDeviceList.get(position).getName());
        // detach the listener of a recycled row before restoring its state
        holder.checked.setOnCheckedChangeListener(null);
        holder.setChecked(_pushDeviceList.get(position).getChecked());
        // Each bind installs a new listener capturing this position, replacing the one left from
        // the row's previous use.
        final int index = position;
        holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_pushDeviceList.get(index).setChecked(isChecked);
			}
		});
        
        
        return convertView;
    }
    
    /**
     * Caches a row's name and check box views so that recycled rows skip findViewById.
     */
    private class ViewHolder
    {
    	TextView pushName;
    	CheckBox checked;


        public ViewHolder(Activity activity, TextView name, CheckBox check)
        {
        	pushName = name;
        	checked = check;
        }
        
        public void setName(String name)
        {
        	pushName.setText(name);
        }
        
        public void setChecked(boolean check)
        {
        	checked.setChecked(check);
        }

    }
    


}

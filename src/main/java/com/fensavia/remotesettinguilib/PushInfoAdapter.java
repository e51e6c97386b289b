/*
 * List adapter that shows PushInfo records, one row per entry, with the time, id and info in three
 * text views. getView inflates a row only when no recycled view is passed in, and stores its text
 * views in a ViewHolder tag so a recycled row is rebound without looking them up again. The
 * adapter keeps the caller's list rather than copying it, so the count and items are read from
 * that list on every call.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PushInfoAdapter extends BaseAdapter
{
	private LayoutInflater myInflater;
    private ArrayList<PushInfo> _pushInfoList;
    private Activity _activity;

    public PushInfoAdapter( Context context, Activity activity,
    								ArrayList<PushInfo> pushInfoList )
    {
    	myInflater = LayoutInflater.from( context );
    	
    	_pushInfoList = pushInfoList;
    	_activity = activity;
    }

    @Override
    public int getCount()
    {
    	return _pushInfoList.size();
    }

	@Override
	public Object getItem( int arg0 )
	{
		return _pushInfoList.get( arg0 );
	}

	@Override
	public long getItemId( int position )
	{
		// Gives the index of the first element equal to this item; PushInfo keeps Object equality,
		// so this matches the position unless the same object also appears earlier in the list.
		return _pushInfoList.indexOf( getItem( position ) );
	}

	public View getView( int position, View convertView, ViewGroup parent )
	{
		ViewHolder holder;

		if( convertView == null )
		{
			// Inflating with a null parent means the row root's layout parameters from XML are not
			// applied.
			convertView = myInflater.inflate( R.layout.push_info_list_item, null );

			holder = new ViewHolder( _activity,
										(TextView) convertView.findViewById( R.id.Push_Info_Time ),
										(TextView) convertView.findViewById( R.id.Push_Info_ID ),
										(TextView) convertView.findViewById( R.id.Push_Info_Info ) );
			convertView.setTag( holder );
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		holder.setTime( _pushInfoList.get( position ).getTime() );
		holder.setId( _pushInfoList.get( position ).getId() );
		holder.setInfo( _pushInfoList.get( position ).getInfo() );

		return convertView;
	}

	/**
	 * Caches one row's three text views so rebinding only sets text.
	 */
	private class ViewHolder
	{
		TextView _time;
		TextView _id;
		TextView _info;

		public ViewHolder( Activity activity, TextView time, TextView id, TextView info )
		{
			_time = time;
			_id = id;
			_info = info;
		}
		
		public void setTime( String time )
		{
			_time.setText( time );
		}
		
		public void setId( String id )
		{
			_id.setText( id );
		}
		
		public void setInfo( String info )
		{
			_info.setText( info );
		}
	}
}

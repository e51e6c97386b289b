/*
 * Feeds a list of recording entries to a list view, one row per string. Each entry is "time" or
 * "time letter". The time is shown as text, and the letter picks a motion, PIR, schedule or manual
 * icon. Rows are inflated once, and their text and image views are kept in a ViewHolder stored in
 * the view's tag, so recycled rows only rebind the text and icon.
 */
package com.zaldefen.gocamhd.uilib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PlaybackTimeListAdapter extends BaseAdapter{
	private LayoutInflater myInflater;
	private Activity _activity;
	private  ArrayList<String> _playbackList;
	
	 public PlaybackTimeListAdapter(Context context, ArrayList<String> playbackList,Activity activity) {
		myInflater = LayoutInflater.from(context);
		_activity = activity;
		_playbackList = playbackList;
		
		
	}
	
	private class ViewHolder {
		TextView listItemText;
		ImageView listItemImg;
		private Activity _activity;
		
		public ViewHolder(Activity activity, TextView itemText, ImageView listItemImg) {
			this.listItemText = itemText;
			this.listItemImg = listItemImg;
			this._activity = activity;
		}
		
		public void setPlaybackTime(String entry) {
			// Splits on single spaces, so "12:30:00 M" shows "12:30:00" with the motion icon; an
			// entry without a space gets the "none" icon.
			String[] parts = entry.split(" ");
			Log.d("playback time",entry);
			listItemText.setText(parts[0]);
			
			if(parts.length>1){
				
				if(parts[1].equals("M")){
					listItemImg.setImageResource(R.drawable.recmotion);
				}else if(parts[1].equals("P")){
					listItemImg.setImageResource(R.drawable.recpir);
				}else if(parts[1].equals("S")){
					listItemImg.setImageResource(R.drawable.recschd);
				}else if(parts[1].equals("H")){
					listItemImg.setImageResource(R.drawable.rechand);
				}
			}else{
				listItemImg.setImageResource(R.drawable.recnone);
			}
			
			listItemImg.setScaleType(ImageView.ScaleType.CENTER);
		}
		
	}

	@Override
	public int getCount() {
		return _playbackList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return _playbackList.get(position);
	}
	
	

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal entry, so duplicate strings share the ID of their first
		// occurrence.
		return _playbackList.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// A new row is inflated only when no recycled view is offered; otherwise its holder is
		// read back from the tag set below.
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.playback_list_item, null);
			// get text item and bind
			TextView listItemText = (TextView) convertView.findViewById(R.id.playbackListItemName);
			// get thumbnail image view and bind
			ImageView listItemImg = (ImageView) convertView.findViewById(R.id.playbackListItemImageView);
			
			holder = new ViewHolder(_activity, listItemText, listItemImg);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.setPlaybackTime(_playbackList.get(position));
		
		return convertView;
		
	}



	
}

/*
 * Parcelable record of one push notification made of time, id and info strings, each empty until
 * set. writeToParcel and CREATOR read and write the fields in the same order, time then id then
 * info; changing one order without the other would put values in the wrong fields.
 */
package com.fensavia.remotesettinguilib;

import android.os.Parcel;
import android.os.Parcelable;

public class PushInfo implements Parcelable
{
	private String timeStr = "", idStr = "", infoStr = "";
	
	public String getTime()
	{
		return timeStr;
	}
	
	public void setTime( String time )
	{
		timeStr = time;
	}
	
	public String getId()
	{
		return idStr;
	}
	
	public void setId( String id )
	{
		idStr = id;
	}
	
	public String getInfo()
	{
		return infoStr;
	}
	
	public void setInfo( String info )
	{
		infoStr = info;
	}
	
	@Override
	public int describeContents()
	{
		// Zero means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeString( timeStr );
		dest.writeString( idStr );
		dest.writeString( infoStr );
	}
	
	public static final Parcelable.Creator<PushInfo> CREATOR = new Parcelable.Creator<PushInfo>()
	{
		@Override
		public PushInfo createFromParcel( Parcel source )
		{
			PushInfo pushInfo = new PushInfo();

			pushInfo.timeStr = source.readString();
			pushInfo.idStr = source.readString();
			pushInfo.infoStr = source.readString();

			return pushInfo;
		}

		@Override
		public PushInfo[] newArray( int size )
		{
			return new PushInfo[ size ];
		}
	};
}

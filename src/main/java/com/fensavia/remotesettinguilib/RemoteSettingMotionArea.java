/*
 * Lets the user mark motion-detection cells on a camera frame for one of four channels. On view
 * creation, the remote-setting object's motion area format picks a 3x3 or 6x8 grid of check boxes,
 * each channel's flag grid is fetched into motionChecked, and four tabs share one content frame.
 * Changing tab scales that channel's frame to the screen and copies the channel's flags onto the
 * boxes. Tapping any box copies every box back into the flags and sends the whole grid for the
 * selected channel. setStreamingRx and setCameras must be called before the view is created, and
 * setFragmentLevel too in single-page mode.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.Map;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingMotionArea extends RemoteSettingFragmentBase 
{
    private StreamingRx _streamingRx = null;
    private RemoteSetting _remoteSetting = null;    
    private FragmentActivity _activity = null;
    private FragmentLevel _fragmentLevel = null;
    
    private View baseView = null;
    private TabHost tabHost = null;
    private ImageView channelImg = null;
    
    /**
     * Index 0 to 3 of the channel whose tab is shown. It is not reset in onCreateView, so a
     * re-created view reopens the same tab.
     */
    private int _channelSelect = 0;
    
    private boolean isTwoPages = false;

    /**
     * Frame per channel, keyed by channel index 0 to 3; a missing or null entry shows the
     * placeholder instead.
     */
    private Map<Integer, Bitmap> cameras =  null;    
    private ArrayList<String> channelTabStrList = new ArrayList<String>();
    /**
     * One grid of flags per channel, indexed [row][column] and listed in channel order. The arrays
     * are edited in place by the click listener and sent back whole.
     */
    private ArrayList<boolean[][]> motionChecked = new ArrayList<boolean[][]>();
    
    /**
     * Scaled copy of the frame currently shown, or the placeholder; the previous one is recycled
     * after each tab change.
     */
    private Bitmap tempBitmap = null;
    /**
     * Blank placeholder used when a channel has no frame; 960x720 pixels at 4 bytes per pixel
     * takes 2,764,800 bytes.
     */
    private Bitmap noImg = Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888);

    /**
     * Maps column index to box for one grid row; the 3x3 format fills only the first three rows,
     * the 6x8 format all six.
     */
    private SparseArray<CheckBox> motionCheckedBoxRow1 = new SparseArray<CheckBox>();
    private SparseArray<CheckBox> motionCheckedBoxRow2 = new SparseArray<CheckBox>();
    private SparseArray<CheckBox> motionCheckedBoxRow3 = new SparseArray<CheckBox>();
    private SparseArray<CheckBox> motionCheckedBoxRow4 = new SparseArray<CheckBox>();
    private SparseArray<CheckBox> motionCheckedBoxRow5 = new SparseArray<CheckBox>();
    private SparseArray<CheckBox> motionCheckedBoxRow6 = new SparseArray<CheckBox>();
    /**
     * Maps row index to the row maps above, so motionCheckedBox.get(i).get(j) is the box at row i,
     * column j.
     */
    private SparseArray<SparseArray<CheckBox>> motionCheckedBox = new SparseArray<SparseArray<CheckBox>>();
    /**
     * Grid size used by every loop here; it is set from the format in onCreateView before any loop
     * runs.
     */
    private int row = 3;
    private int column = 3;
    
    public void setFragmentLevel(FragmentLevel level)
    {
        _fragmentLevel = level;
    }
    
    public void setStreamingRx(StreamingRx _rx)
    {
        _streamingRx = _rx;
        if(_streamingRx != null)
            _remoteSetting = _streamingRx.getRemoteSettingObj();
    }

    public void setTwoPages(boolean twoPages)
    {
        this.isTwoPages = twoPages;
    }

    public void setCameras(Map<Integer, Bitmap> cameraMap)
    {
        this.cameras = cameraMap;
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        _activity = (FragmentActivity)activity;
    }
    
    public View onCreateView(LayoutInflater inflater,
                                    ViewGroup container, 
                                    Bundle savedInstanceState) 
    {
        // Set layout here..
        baseView = inflater.inflate(R.layout.remote_setting_motion_area_channel, container, false);
        
        switch (_remoteSetting.getMotionAreaFormat())
        {
        // Format_3x3 shares its branch with default, so any other format gets the 3x3 grid and its
        // image view.
        case Format_3x3:
        default:
            row = 3;
            column = 3;
            channelImg = (ImageView)baseView.findViewById(R.id.MotionAreaImageView);
            break;
        case Format_6x8:
            row = 6;
            column = 8;
            channelImg = (ImageView)baseView.findViewById(R.id.MotionAreaImageView_6x8);
            break;
        }
        
        switch (_remoteSetting.getMotionAreaFormat())
        {
        case Format_3x3:
        default:
            motionCheckedBoxRow1.put(0, (CheckBox)baseView.findViewById(R.id.checkTopLeft));
            motionCheckedBoxRow1.put(1, (CheckBox)baseView.findViewById(R.id.checkTopCenter));
            motionCheckedBoxRow1.put(2, (CheckBox)baseView.findViewById(R.id.checkTopRight));
            motionCheckedBoxRow2.put(0, (CheckBox)baseView.findViewById(R.id.checkCenterLeft));
            motionCheckedBoxRow2.put(1, (CheckBox)baseView.findViewById(R.id.checkCenterCenter));
            motionCheckedBoxRow2.put(2, (CheckBox)baseView.findViewById(R.id.checkCenterRight));
            motionCheckedBoxRow3.put(0, (CheckBox)baseView.findViewById(R.id.checkBottomLeft));
            motionCheckedBoxRow3.put(1, (CheckBox)baseView.findViewById(R.id.checkBottomCenter));
            motionCheckedBoxRow3.put(2, (CheckBox)baseView.findViewById(R.id.checkBottomRight));
            
            motionCheckedBox.put(0, motionCheckedBoxRow1);
            motionCheckedBox.put(1, motionCheckedBoxRow2);
            motionCheckedBox.put(2, motionCheckedBoxRow3);
            break;
        case Format_6x8:
            motionCheckedBox.put(0, motionCheckedBoxRow1);
            motionCheckedBox.put(1, motionCheckedBoxRow2);
            motionCheckedBox.put(2, motionCheckedBoxRow3);
            motionCheckedBox.put(3, motionCheckedBoxRow4);
            motionCheckedBox.put(4, motionCheckedBoxRow5);
            motionCheckedBox.put(5, motionCheckedBoxRow6);
            
            for(int i=0; i<row; i++)
            {
                for(int j=0; j<column; j++)
                {
                    // Ids are looked up by name with 1-based numbers: row index 0 and column index
                    // 7 look up "check_6x8_Row_1_Column_8".
                    String idStr = "check_6x8_Row_" + (i+1) + "_Column_" + (j+1);
                    String packageName = baseView.getContext().getPackageName();
                    motionCheckedBox.get(i).put(j, (CheckBox)baseView.findViewById(getResources().getIdentifier(idStr, "id", packageName)));
                }
            }
            
            break;
        }
        
        for(int i=0; i<row; i++)
        {
            for(int j=0; j<column; j++)
            {
                switch (_remoteSetting.getMotionAreaFormat())
                {
                case Format_6x8:
                    break;
                default:
                    // Only 3x3 boxes get a label: the text plus a running number counted row by
                    // row, so row index 1, column index 2 gives 1*3 + 2 + 1 = 6.
                    motionCheckedBox.get(i).get(j).setText(_activity.getString(R.string.remote_setting_motion_area_context) + (i*column + j + 1));
                    break;
                }
                
                // All boxes share one listener, which reads the whole grid rather than just the
                // box tapped.
                motionCheckedBox.get(i).get(j).setOnClickListener(clickListener);
            }
        }
        
        for(int i=0; i<4; i++)
        {
            // Fetches the flags for channels 0 to 3 in order. motionChecked is a field, so each
            // view creation appends four more, while reads use only the first four entries.
            motionChecked.add(_streamingRx.getRemoteSettingObj().getChannelMotionArea(i));
        }
        
        int info_view_id = R.id.infoFrame;
        
        // The frame that matches the format becomes the content of all four tabs; the other frame
        // is set not activated.
        switch(_remoteSetting.getMotionAreaFormat())
        {
        default:
        case Format_3x3:
            info_view_id = R.id.infoFrame;
            baseView.findViewById(R.id.infoFrame_6x8).setActivated(false);
            break;
        case Format_6x8:
            info_view_id = R.id.infoFrame_6x8;
            baseView.findViewById(R.id.infoFrame).setActivated(false);
            break;
        }
        
        tabHost = (TabHost)baseView.findViewById(R.id.tabhost); 
        tabHost.setup();
        
        // Each tab's tag and label are the same channel string, which the change listener maps
        // back to an index through channelTabStrList.
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_0)).setIndicator(_activity.getString(R.string.remote_setting_channel_0), null).setContent(info_view_id));
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_1)).setIndicator(_activity.getString(R.string.remote_setting_channel_1), null).setContent(info_view_id));
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_2)).setIndicator(_activity.getString(R.string.remote_setting_channel_2), null).setContent(info_view_id));
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_3)).setIndicator(_activity.getString(R.string.remote_setting_channel_3), null).setContent(info_view_id));
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                // A tab id resolves to its position in channelTabStrList, which holds the four
                // channel strings in tab order.
                int index = channelTabStrList.indexOf(tabId);
                _channelSelect = index;
                
                // scale the channel bitmap to the screen
                Bitmap tempPreBitmap = tempBitmap;
                
                DisplayMetrics metrics = new DisplayMetrics();
                _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // screenSize becomes the longer display side; bitmapSize below likewise becomes
                // the longer frame side.
                int screenSize = metrics.heightPixels;
                if(metrics.widthPixels > screenSize){
                    screenSize = metrics.widthPixels;
                }
                
                if(cameras.get(_channelSelect) != null){
                    int bitmapSize = cameras.get(_channelSelect).getHeight();
                    if(cameras.get(_channelSelect).getWidth() > bitmapSize){
                        bitmapSize = cameras.get(_channelSelect).getWidth();
                    }
                    float change;
                    if(bitmapSize != 0){
                        // Scales so the longer frame side reaches the longer screen side, never
                        // below 1.5. A 640x480 frame on a 1920x1080 screen gives 1920/640 = 3.0
                        // and becomes 1920x1440. A 1920x1080 frame gives 1.0, which is raised to
                        // 1.5, and a zero-size frame also uses 1.5.
                        change = (float)screenSize/bitmapSize;
                        if(change < 1.5f)
                            change = 1.5f;
                    }else{
                        change = 1.5f;
                    }
                    // Because the scale is at least 1.5, createBitmap returns a new bitmap here,
                    // so recycling it later leaves the frame in cameras untouched.
                    tempBitmap = scaleBitmap(cameras.get(_channelSelect), change);
                }else{
                    tempBitmap = noImg;
                }
                channelImg.setImageBitmap(tempBitmap);
                
                setCheckBox();
                
                // The old bitmap is recycled only after the image view holds the new one. The
                // placeholder is skipped because later tab changes reuse it.
                if(tempPreBitmap != null && tempPreBitmap != noImg)
                    tempPreBitmap.recycle();
            }
            
        });
        
        // Filled only once; it must hold the strings before the tab changes below, since the
        // listener looks up tab ids in it.
        if(channelTabStrList.isEmpty()){
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_0));
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_1));
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_2));
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_3));
        }
        
        // switch away and back so the tab change listener runs for the selected channel
        if(_channelSelect == 3)
        {
            // Setting the tab already shown does not fire the listener, hence the step through a
            // neighbour. Channel 3 goes via 2, and channels 0 to 2 go via the next tab, for
            // example 0, then 1, then 0.
            int tempChannel = _channelSelect;
            tabHost.setCurrentTab(_channelSelect - 1);
            tabHost.setCurrentTab(tempChannel);
        }
        else
        {
            int tempChannel = _channelSelect;
            tabHost.setCurrentTab(_channelSelect + 1);
            tabHost.setCurrentTab(tempChannel);
        }

        // enterFragment runs only in single-page mode, so setFragmentLevel is needed only there.
        if(!isTwoPages){
            _fragmentLevel.enterFragment();
        }
        
        return baseView;
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Frees both the scaled bitmap and the placeholder when the fragment is destroyed, not when
        // it stops: a fragment that starts again still shows them.
        if(tempBitmap != null)
            tempBitmap.recycle();
        
        noImg.recycle();
    }
    
    /**
     * Copies the selected channel's flags onto the boxes; each channel's array must have at least
     * row rows of column entries.
     */
    private void setCheckBox()
    {
        for(int i=0; i<row; i++){
            for(int j=0; j<column; j++){
                motionCheckedBox.get(i).get(j).setChecked(motionChecked.get(_channelSelect)[i][j]);
            }
        }
    }

    /**
     * Scales both sides by the same factor with filtering and returns a bitmap of the scaled size.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float scale)
    {
        Matrix matrix = new Matrix();  
        matrix.postScale(scale, scale); //长和宽放大缩小的比例  
        
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
    }

    /**
     * Created with the fragment, so it reads row, column and _channelSelect as they are at click
     * time.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {   
            for(int i=0; i<row; i++){
                for(int j=0; j<column; j++){
                    // Every box is read, so the channel's array in motionChecked is edited in
                    // place to match the whole grid shown.
                    motionChecked.get(_channelSelect)[i][j] = motionCheckedBox.get(i).get(j).isChecked();
                }
            }
            // The full grid for the selected channel is sent on every tap.
            _remoteSetting.setChannelMotionArea(_channelSelect, motionChecked.get(_channelSelect));
        }
        
    };


}

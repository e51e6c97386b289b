/*
 * Connects one video channel's decoder to an on-screen tile: a Decoder (or PlaybackDecoder)
 * produces frames, updateImage copies each onto a shared overlay bitmap, optionally stamps a
 * record icon, and shows it in an ImageView. Views are attached with setView and detached with
 * removeView; without a view, frames are still counted but not drawn. resume starts a one-second
 * timer that posts an info message for this channel to MainActivity.handler. updateFps and
 * updateKBps report deltas since their previous call, so calling them once per tick gives
 * per-second rates. changeResolution swaps in a new decoder on the same source and rebuilds the
 * overlay and icon at the new scaler size.
 */
package com.zaldefen.gocamhd.uilib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.channels.Pipe;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tw.com.fensavia.streaminglib.Decoder;
import tw.com.fensavia.streaminglib.LayoutType;
import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.PlaybackDecoder;
import tw.com.fensavia.streaminglib.Size;

public class Camera {
	private int channel;
    private int playbackChannel;
    private Size size;
    private Bitmap recordBitmap;
    private int recordIconWidth;
    private int recordIconHeight;
    private Decoder decoder;
    private ImageView imageView;
    private Timer timerFps = null;

    private TextView textViewCh;
    private TextView textViewFps;
    private TextView textViewKBps;
    private TextView textViewRes;
    private TextView textViewQuality;

    private Bitmap noSignalImage;
    private Bitmap bmOverlay;
    private Bitmap takePhotoImage = null;
    private Canvas overlayCanvas;
    private Canvas takePhotoCanvas = null;

    /**
     * Incremented once per updateImage call, even with no view attached; reset to zero by
     * showNoSignal.
     */
    private int frameCount;
    private int byteCount;
    /**
     * Snapshots of frameCount and byteCount from the last rate update; the displayed rates are the
     * differences.
     */
    private int previousFrameCount;
    private int previousByteCount;


    private Activity _myActivity;

    private boolean isPlayback = false;
    private boolean drawRecordIcon = false;


    private boolean isRecording = false;
    /**
     * Multiplier for the record icon size; setShowCameras only ever sets 1 or 2.
     */
    private int showCameras = 4;
    /**
     * updateImage sets both offsets equal to the icon side whenever it rescales the icon.
     */
    private int recordIconOffsetX = 20;
    private int recordIconOffsetY = 20;

    /**
     * Folder for snapshots; stays empty until setSavePath is called.
     */
    private String savePicturePath = "";
    
    
    /**
     * 構造函數
     */
    public Camera(Activity activity, int channel, int width, int height, int decodeType, LayoutType layoutType, Pipe.SourceChannel source) {
        this.channel = channel;
        this.size = new Size(width, height, decodeType);
        this.decoder = new Decoder("D" + channel, MainActivity.handler, channel, width, height, decodeType, layoutType, source);

        this._myActivity = activity;

        this.recordBitmap = BitmapFactory.decodeResource(_myActivity.getResources(), R.drawable.record);
        Bitmap tempBitmap = recordBitmap;
        // Integer division happens first, so a scaler height of 480 gives 480/32 = 15, times 4 = a
        // 60-pixel square icon.
        recordIconHeight = this.decoder.getScalerHeight() / 32 * this.showCameras;
        recordIconWidth = recordIconHeight;
        recordBitmap = Bitmap.createScaledBitmap(tempBitmap, recordIconWidth, recordIconHeight, true);

        // createScaledBitmap can return its input when the size already matches, so the source is
        // recycled only if a new bitmap came back.
        if (tempBitmap != recordBitmap) {
            tempBitmap.recycle();
        }
        // The overlay is sized to the decoder's scaler output rather than the width and height
        // passed in.
        bmOverlay = Bitmap.createBitmap(this.decoder.getScalerWidth(), this.decoder.getScalerHeight(), this.decoder.getBitmapColorConfig());
        overlayCanvas = new Canvas(bmOverlay);

        Resources res = _myActivity.getResources();
        this.drawRecordIcon = res.getBoolean(R.bool.DrawRecordIconOnFrame);
    }
    
    public Camera(Activity activity, int channel, int width, int height, int decodeType, LayoutType layoutType, Pipe.SourceChannel source, boolean isPlayback) {
        this.channel = channel;
        this.size = new Size(width, height, decodeType);
        this.isPlayback = isPlayback;
        
        // Only the decoder class differs between playback and live; both get the same arguments.
        if (isPlayback) {
            this.decoder = new PlaybackDecoder("PD" + channel, MainActivity.handler, channel, width, height, decodeType, layoutType, source);
        }else{
            this.decoder = new Decoder("D" + channel, MainActivity.handler, channel, width, height, decodeType, layoutType, source);
        }
        
        // This constructor never loads recordBitmap, so it stays null for these cameras and
        // changeResolution and setShowCameras skip the icon.
        bmOverlay = Bitmap.createBitmap(this.decoder.getScalerWidth(), this.decoder.getScalerHeight(), this.decoder.getBitmapColorConfig());
        overlayCanvas = new Canvas(bmOverlay);
        
        this._myActivity = activity;
    }

    /**
     * 構造函數
     */
    public Camera(Activity activity, int channel, LayoutType layoutType, Pipe.SourceChannel source) {
       // Defaults to 640x480 with decode type 0.
       this(activity, channel, 640, 480, 0, layoutType, source);
     }

    /**
     * 構造函數
     * @param isPlayback 是否為遠端回放
     */
    public Camera(Activity activity, int channel, LayoutType layoutType, Pipe.SourceChannel source, boolean isPlayback) {
        this(activity, channel, 640, 480, 0, layoutType, source, isPlayback);
    }
    
    /**
     * 設置回放頻道
     * @param playbackChannel
     */
    public void setPlaybackChannel(int playbackChannel) {
        this.playbackChannel = playbackChannel;
        if (this.isPlayback) {
            // updateInfo writes to the text views directly, so this expects setView to have run.
            updateInfo();
        }
    }

    public void setSavePath(String prePath){
    	// Channels are zero-based but folders are one-based, so channel 0 saves under prePath/CH1;
    	// mkdir creates only this last folder.
    	savePicturePath = prePath +  "/CH" +(this.channel+1);
    	
    	File path = new File(savePicturePath);
    	if (!path.exists()){
    		path.mkdir();
    	}
    }
	
	public void setView(RelativeLayout view) {
		imageView = (ImageView)view.findViewById(R.id.imageView);
		textViewCh = (TextView)view.findViewById(R.id.textViewCh);
		textViewFps = (TextView)view.findViewById(R.id.textViewFps);
		textViewKBps = (TextView)view.findViewById(R.id.textViewKBps);
		textViewRes = (TextView)view.findViewById(R.id.textViewRes);
		textViewQuality = (TextView)view.findViewById(R.id.textViewQuality);

		// The placeholder takes its text color from textViewMsg in the activity, so it is built
		// here once the activity layout exists.
		noSignalImage = generateNoSignalImage();
		
		// 遠端回放，顯示內容要顯示正確的頻道
        if (this.isPlayback) {
            this.updateInfo();
        }

		// Stretches frames to fill the view when the liveFullSize resource is true.
		if (_myActivity.getResources().getBoolean(R.bool.liveFullSize))
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

	}
	
	/**
	 * After this, updateImage and showNoSignal skip drawing because imageView is null.
	 */
	public void removeView() {
		noSignalImage = null;
		textViewQuality = null;
		textViewRes = null;
		textViewKBps = null;
		textViewFps = null;
		textViewCh = null;
		imageView = null;
	}

    public int getFrameCount() { return frameCount; }
	public ImageView getImageView() { return this.imageView; }
    public Size getSize() { return this.size; }
    
    /**
     * Ignored for live cameras; only playback cameras accept a replacement decoder.
     */
    public void setDecoder(Decoder decoder) {
        if (isPlayback) {
            this.decoder = decoder;
        }
    }
    public Decoder getDecoder() {return this.decoder; }
    
    public TextView getFpsText() { return this.textViewFps; }
    
    
    /**
     * 取得回放頻道編號：回放時為回放頻道，否則為本身的頻道
     * @return
     */
    public int getPlaybackChannel() {
        return (isPlayback) ? playbackChannel : channel;
    }

    

    /**
     * Start failures are printed and swallowed, so callers get no signal that decoding did not
     * begin.
     */
    public void start() {
    	try {
    		this.decoder.start();
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }

    public void resume() {
    	// The null check keeps at most one timer; the first tick comes after one second, then
    	// every second, with the channel as arg1. The timer thread only posts messages, leaving
    	// view updates to the handler's thread.
    	if (this.timerFps == null) {
            this.timerFps = new Timer();
            this.timerFps.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isPlayback) {
                        MainActivity.handler.obtainMessage(MessageType.PlaybackUpdateInfo.ordinal(), channel, 0).sendToTarget();
                    }
                    else {
                        MainActivity.handler.obtainMessage(MessageType.UpdateInfo.ordinal(), channel, 0).sendToTarget();
                    }
                }

            }, 1000, 1000);
        }
    }

    /**
     * Nulling the timer lets a later resume create a fresh one.
     */
    public void pause() {
    	try {
    		this.timerFps.cancel();
        	this.timerFps.purge();
        	this.timerFps = null;
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }

    /**
     * Afterwards decoder is null, so methods that use it must not be called until a new one is
     * set.
     */
    public void stop() {
    	try {
    		this.decoder.quit();
    		this.decoder = null;
    		if (imageView != null)
    			imageView.setImageBitmap(null);
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * A zero or negative width or height leaves everything unchanged.
     */
    public void changeResolution(int width, int height, int decodeType, LayoutType layoutType){
    	if (width > 0 && height > 0) {
			if (imageView != null) {
				imageView.setImageBitmap(null);
			}
    		
    		// 停止原來的解碼執行緒
	    	this.decoder.quit();

	    	// The replacement keeps the old decoder's name and source channel, so the same pipe
	    	// keeps feeding it.
	    	Decoder newDecoder;
	    	if (isPlayback) {
	    		newDecoder = new PlaybackDecoder(this.decoder.getName(), MainActivity.handler, this.channel, width, height, decodeType, layoutType, this.decoder.getSourceChannel());
	    	}
	    	else {
	    		newDecoder = new Decoder(this.decoder.getName(), MainActivity.handler, this.channel, width, height, decodeType, layoutType, this.decoder.getSourceChannel());
	    	}
	    	this.decoder = newDecoder;

	        Bitmap temp;
	    	// 建立 overlay bitmap
	        temp = bmOverlay;
	        // The new overlay and its canvas are created before the old bitmap is recycled, so
	        // overlay never refers to a recycled bitmap.
	        if (temp != null) {
				bmOverlay = Bitmap.createBitmap(decoder.getScalerWidth(), decoder.getScalerHeight(), this.decoder.getBitmapColorConfig());
				overlayCanvas = new Canvas(bmOverlay);
				temp.recycle();
			}


			// The icon is rebuilt only if one existed, so cameras created without it keep none; it
			// is reloaded from the resource at the new scaler height.
			temp = this.recordBitmap;
			if (temp != null)
			{
				this.recordBitmap = BitmapFactory.decodeResource(this._myActivity.getResources(), R.drawable.record);
				Bitmap tempBitmap = this.recordBitmap;
				this.recordIconHeight = this.decoder.getScalerHeight()/32 * this.showCameras;
				this.recordIconWidth = this.recordIconHeight;
				this.recordBitmap = Bitmap.createScaledBitmap(tempBitmap, this.recordIconWidth, this.recordIconHeight, true);
				if (tempBitmap != this.recordBitmap) {
					tempBitmap.recycle();
				}
				if (temp != this.recordBitmap) {
					temp.recycle();
				}
			}

	    	// The new decoder starts only after the bitmaps it will be drawn into are ready.
	    	this.decoder.start();
	    	
	    	this.size = new Size(width, height, decodeType);
    	}
    }
    
    /**
     * 依據視窗大小，順時改變解析度
     * @param layoutType
     */
    public void changeScalerByLayout(LayoutType layoutType)
    {
    	  // Only the decoder's scaler changes here; updateImage recreates the overlay when frame
    	  // size no longer matches.
    	  this.decoder.changeScalerByLayoutType(layoutType);
    }
    
    /**
     * Running total; only the difference between rate updates is shown.
     */
    public void addByteCount(int count) {
    	this.byteCount += count;
    }
    
    
    public void updateInfo() {
        if (isPlayback) {
            // Shows the one-based channel number, the playback channel for playback cameras.
            this.textViewCh.setText("CH " + ((playbackChannel + 1)));
        }
        else {
            this.textViewCh.setText("CH " + ((channel + 1)));
        }


    	this.updateFps();
    	this.updateKBps();
    	this.textViewRes.setText(size.toString());
    	this.textViewQuality.setText("");
    }
    
    public void updateKBps() {
    	// For example byteCount 5000 and previous 2952 give 2048, shown as "2KB/s"; 900 would show
    	// "900B/s". Division truncates.
    	int bytePerSecond = this.byteCount - this.previousByteCount;

        if (this.textViewKBps != null) {
    		if (bytePerSecond < 1024) {
    			this.textViewKBps.setText(bytePerSecond + "B/s");
    		}
    		else {
    			this.textViewKBps.setText((bytePerSecond / 1024) + "KB/s");
    		}
        }

        // The snapshot is taken even without a view, so the next rate still covers one interval.
        this.previousByteCount = byteCount;
    }
    
    public void updateFps() {
        int fps = (this.frameCount - this.previousFrameCount);

        if (this.textViewFps != null) {
            this.textViewFps.setText(fps + "/s");
        }

        this.previousFrameCount = this.frameCount;
    }
    
    /**
     * Shows zero and resets the baseline so the next update counts only frames from now on.
     */
    public void clearFps() {
        if (this.textViewFps != null) {
            this.textViewFps.setText("0/s");
        }
        this.previousFrameCount = this.frameCount;
    }

    public void recycleImage(Bitmap bmp){
        // Returns the bitmap to the decoder's presentation so it can be reused.
        this.decoder.presentation().recycledBitmap(bmp);
    }


    public void updateImage(Bitmap image) {
        try {
            Bitmap temp = null;

	    	// image must be non-null; recycled frames are skipped but still counted below.
	    	if (imageView != null && !image.isRecycled()) {

	    		// 截圖
	    		if (takePhotoCanvas != null) {
	    			Matrix matrix = new Matrix();
				    takePhotoCanvas.drawBitmap(image, matrix, null);
	    		}

                // When the frame size changes, a matching overlay is made; the old one waits in
                // temp until the ImageView has been switched away from it.
                if (bmOverlay.getHeight() != image.getHeight() || bmOverlay.getWidth() != image.getWidth()) {

                    temp = bmOverlay;
                    bmOverlay = Bitmap.createBitmap(image.getWidth(), image.getHeight(), this.decoder.getBitmapColorConfig());
                    overlayCanvas = new Canvas(bmOverlay);
                }

                Bitmap bitmapImage;

                if (isRecording && drawRecordIcon) {

                    // For example an overlay 720 high with showCameras 2 needs a 720/32*2 =
                    // 90-pixel icon; any other height triggers a reload from the resource.
                    if (recordBitmap != null && recordBitmap.getHeight() != bmOverlay.getHeight() / 32 * showCameras) {
                        // Its own variable, so temp still holds an old overlay for the final
                        // recycle below.
                        Bitmap oldRecordBitmap = recordBitmap;
                        recordBitmap = BitmapFactory.decodeResource(this._myActivity.getResources(), R.drawable.record);
                        Bitmap tempBitmap = recordBitmap;
                        recordIconHeight = bmOverlay.getHeight() / 32 * showCameras;
                        recordIconWidth = recordIconHeight;
                        recordBitmap = Bitmap.createScaledBitmap(tempBitmap, recordIconWidth, recordIconHeight, true);
                        if (tempBitmap != recordBitmap) {
                            tempBitmap.recycle();
                        }
                        if (oldRecordBitmap != recordBitmap) {
                            oldRecordBitmap.recycle();
                        }

                        recordIconOffsetX = recordIconOffsetY = recordIconHeight;
                    }


                    bitmapImage = this.overlay(image, recordBitmap);
                }
                else {
                    bitmapImage = this.overlay(image, null);
                }

	    		
	    		this.imageView.setImageBitmap(bitmapImage);
				this.imageView.invalidate();


	    		// The frame has been copied onto the overlay, so it can go back to the decoder
	    		// now.
	    		this.decoder.presentation().recycledBitmap(image);

                if(temp != null) {
                    temp.recycle();
                }
	    	}
	    	// Counted even when nothing was drawn, which lets takePhoto see that frames arrived.
	    	this.frameCount++;
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    
    @SuppressLint("SimpleDateFormat")
	public String takePhoto() {
        if( frameCount > 0 ) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String DateStr = formatter.format(curDate);
            File pictureFile = new File(savePicturePath + File.separator+DateStr +".jpg");
            decoder.snapshotToFile(pictureFile);
        }
    	
    	return null;
    }

    
    private Bitmap generateNoSignalImage() {
    	// A fixed 352x288 placeholder with the text centered horizontally; the y coordinate is the
    	// baseline, so text sits just above the middle.
    	Bitmap bitmap = Bitmap.createBitmap(352, 288, Bitmap.Config.ARGB_8888);
    	Canvas canvasTemp = new Canvas(bitmap);
        Paint p = new Paint();
        String s = _myActivity.getBaseContext().getString(R.string.no_signal);
        p.setTextSize(30);
        p.setTextAlign(Paint.Align.CENTER);

        TextView textViewMsg = (TextView) this._myActivity.findViewById(R.id.textViewMsg);
        p.setColor(textViewMsg.getPaint().getColor());
        canvasTemp.drawText(s, 352 / 2, 288 / 2, p);
        return bitmap;
    }
    
    /**
     * 停止連線或斷線後，要是畫面回復預設
     */
    public void showNoSignal() {
    	
        // Resetting both counters restarts fps counting and makes takePhoto do nothing until new
        // frames arrive.
        frameCount = 0;
        previousFrameCount = 0;

        if (imageView != null) {
            imageView.setImageBitmap(noSignalImage);
            imageView.invalidate();
        }
    }
    
    /**
     * 啟動 Android 的掃描檔案功能
     * @param path
     */
    private void scanMedia(String path) {
    	File file = new File(path); 
    	Uri uri = Uri.fromFile(file);
    	// Broadcasts a media scan request for the file so the system indexes it.
    	Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri); 
    	_myActivity.sendBroadcast(scanFileIntent);
    }

    public Bitmap getStoreImg(){
        // This is the shared overlay that the next updateImage draws over.
        return bmOverlay;
    }

    public int getResolutionHeight() {
        return this.decoder.getHeight();
    }

    public int getResolutionWidth() {
        return  this.decoder.getWidth();
    }

    public int getEncodeType(){
        return  this.decoder.getDecodeType();
    }
	public void setRecord(boolean isRecord) {
		// The icon is drawn only when drawRecordIcon is also true, which only the first
		// constructor can set.
		this.isRecording = isRecord;
	
	}
	
	public void setShowCameras(int n) {
		// One camera gives multiplier 1, two to four give 2, any other count keeps the current
		// value.
		switch(n) {
		case 1:
			showCameras = 1;
			break;
		case 2:
		case 3:
		case 4:
			showCameras = 2;
			break;
		default:
			break;
		}
		
		Bitmap tempBitmap = this.recordBitmap;
		// A camera built without the icon (the playback constructor) has none to rescale.
		if (tempBitmap == null)
			return;
		this.recordIconHeight = this.decoder.getScalerHeight()/32 * this.showCameras;
		this.recordIconWidth = this.recordIconHeight;
		// Rescales the current icon rather than the resource, and leaves the offsets unchanged.
		this.recordBitmap = Bitmap.createScaledBitmap(tempBitmap, this.recordIconWidth, this.recordIconHeight, true);
		if (tempBitmap != this.recordBitmap)
			tempBitmap.recycle();
	}
	
	 /**
     * 覆蓋圖示，準備繪出錄影 Icon
     * @param srcBmp
     * @param markBmp
     * @return
     */
    private Bitmap overlay(Bitmap srcBmp, Bitmap markBmp){

        // The frame is drawn at the origin each time, so every call returns the same bitmap object
        // with new contents.
        overlayCanvas.drawBitmap(srcBmp, new Matrix(), null);

        if( markBmp!=null){
            overlayCanvas.drawBitmap(markBmp, recordIconOffsetX, recordIconOffsetY, null);
        }

        return bmOverlay;
    }

}

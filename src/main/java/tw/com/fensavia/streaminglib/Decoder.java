/*
 * Receives length-prefixed compressed video frames from a pipe, decodes them through native calls
 * keyed by channel, scales each finished frame and hands it to a PresentationThread. The run loop
 * alternates readData, which gathers one frame's payload with a selector, and decodeData, which
 * feeds those bytes to the native decoder and copies finished frames into decodedBitmap. Scaled
 * bitmaps circulate between recycledImageQueue and filledImageQueue, both shared with the
 * presentation thread. decodeSema guards decodedBitmap against snapshot threads, and scalerSema
 * guards the scaler size, matrix and recycled bitmaps against DecoderResetScaler.
 */
package tw.com.fensavia.streaminglib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;

public class Decoder extends HandlerThread {
	private Handler handler;
	private Pipe.SourceChannel sourceChannel;		// client用來傳資料到decode thread的channel		
	private Selector selector;
	private volatile boolean running = true;
	/**
	 * Heap buffer whose backing array goes straight to native decode; it holds one frame payload,
	 * or the first 256000 bytes of a larger one.
	 */
	private ByteBuffer data;
	private int channel;	
	private int width = 0;							// 指定的decode影像寬度
	private int height = 0;							// 指定的decode影像高度
	private int decodeType = 0;
	/**
	 * Four-byte frame length prefix, read in big-endian order; it is kept across readData calls so
	 * a frame longer than data is finished on the next call.
	 */
	private ByteBuffer dataLength;
	private PresentationThread presentationThread;
	/**
	 * Each holds at most three bitmaps: recycled ones are free at scaler size, filled ones are
	 * scaled frames waiting for PresentationThread.
	 */
	private BlockingQueue<Bitmap> filledImageQueue, recycledImageQueue;
	private int scalerWidth = 0;		// 把decode完的image進一步縮小或放大成此寬度
	private int scalerHeight = 0;		// 把decode完的image進一步縮小或放大成此高度
	private boolean pause = false;
	private LayoutType layouttype;
	private Bitmap decodedBitmap;
	private Bitmap.Config bitmapColor = Bitmap.Config.ARGB_8888;  // bitmap memory很小可用RGB_565 
	private int bitmapColorInt = 0;
	private Canvas scalerCanvas;
	private Matrix scalerMatrix;
	private Semaphore decodeSema;
	private Semaphore scalerSema;
	private int decodeErrCnt;
	/**
	 * Payload bytes of the current frame already returned by readData.
	 */
	private int bytesReadCnt = 0;

	static{
		System.loadLibrary("ffmpeg_jni");
	}
	
	public Decoder(String name, Handler handler, int channel, int w, int h, int decodeType,
			LayoutType layoutType, Pipe.SourceChannel sourceChannel)
	{
		super(name);
		this.handler = handler;
		this.channel = channel;
		this.sourceChannel = sourceChannel;
		data = ByteBuffer.allocate(256000);
		filledImageQueue = new ArrayBlockingQueue<Bitmap>(3);
		recycledImageQueue = new ArrayBlockingQueue<Bitmap>(3);
		layouttype = layoutType;
		// Streams above 400000 pixels use RGB_565 and may be scaled down: 1280x720 is 921600 and
		// qualifies, while 640x480 is 307200 and keeps ARGB_8888 at full size.
		if (w*h > 400000) { 
			bitmapColor = Bitmap.Config.RGB_565;
			bitmapColorInt = 1;
			switch (layouttype) {
			case SINGLE:
				scalerWidth = w;
				scalerHeight = h;
				break;
			case DUAL_PORTRAIT:
			case DUAL_LANDSCAPE:
				scalerWidth = 1376;
				scalerHeight = 774;
				// In dual layouts a source shorter than 774 keeps its own size, so 1280x720 is not
				// enlarged to 1376x774.
				if (scalerHeight > h) {
					scalerWidth = w;
					scalerHeight = h;
				}
				break;
			case QUAD:
				scalerWidth = 960;
				scalerHeight = 540;
				break;				
			default:
				break;
			}
		}
		else {
			scalerHeight = h;
			scalerWidth = w;
		}
		scalerCanvas = new Canvas();
		scalerMatrix = new Matrix();
		// For 1920x1080 in a dual layout the scales are 1376/1920 and 774/1080, both about 0.717.
		scalerMatrix.setScale(scalerWidth/(float)w, scalerHeight/(float)h);
		decodedBitmap = Bitmap.createBitmap(w, h, bitmapColor);
		while(recycledImageQueue.offer(Bitmap.createBitmap(scalerWidth, scalerHeight, bitmapColor)));
		presentationThread = new PresentationThread("P" + channel, this.handler, channel, filledImageQueue, recycledImageQueue, this);
		presentationThread.start();
		init(channel, w, h, decodeType, bitmapColorInt);
		width = w;
		height = h;
		this.decodeType = decodeType;
		dataLength = ByteBuffer.allocate(4);
		// A stored length of 0 matches a bytesReadCnt of 0, so the first readData begins by
		// reading a fresh prefix.
		dataLength.asIntBuffer().put(0);
		decodeSema = new Semaphore(1, true);
		scalerSema = new Semaphore(1, true);
		decodeErrCnt = 0;
	}
	
	public void pause(){
		pause = true;
	}
	
	public void go(){
		pause = false;
	}
	
	/** return w */
	public int getWidth(){
		return width;
	}
	
	/** return h */
	public int getHeight(){
		return height;
	}
	
	/** return w */
	public int getScalerWidth(){
		return scalerWidth;
	}
	
	/** return h */
	public int getScalerHeight(){
		return scalerHeight;
	}	
	
	/** Gets the color of the bitmap */
	public Bitmap.Config getBitmapColorConfig(){
		return bitmapColor;
	}
	
	/** return decode type */
	public int getDecodeType(){
		return decodeType;
	}
	
	/** 傳入欲放snapshot的canvas, size一定要與原圖一樣 */
	public boolean getSnapshot(Canvas snapShotCanvas) {
		if(scalerHeight == width) return false;
		if(snapShotCanvas.getHeight() == height && snapShotCanvas.getWidth() == width){
			
			try {
				decodeSema.acquire();
				snapShotCanvas.drawBitmap(decodedBitmap, new Matrix(), null);
				decodeSema.release();
				return true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public void snapshotToFile(File pictureFile){
		new DecoderSnapshot("DSnap_"+channel, this, pictureFile).start();
	}
	
	public class DecoderSnapshot extends HandlerThread {
		private File pictureFile;
		private Decoder decoder;
		public DecoderSnapshot(String name, Decoder decoder, File pictureFile)	{
			super(name);
			this.decoder = decoder;
			this.pictureFile = pictureFile;
		}
		private void scanMedia(String path) {
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			decoder.handler.obtainMessage(MessageType.ScanMedia.ordinal(),uri).sendToTarget();
		}
		@Override
		public void run(){
			try {
				BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(pictureFile));
				try {
					decoder.decodeSema.acquire();
					try {
						// Holding decodeSema keeps the decode thread from rewriting decodedBitmap
						// during JPEG compression at quality 80.
						decoder.decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
						outStream.flush();
					} finally {
						// Released on a failed write too, or later decoding and snapshots would wait forever.
						decoder.decodeSema.release();
					}
				} finally {
					outStream.close();
				}
				scanMedia(pictureFile.getPath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void changeScalerByLayoutType(LayoutType lt){
		// Small streams always scale 1:1, so only the layout is recorded; large ones rebuild the
		// scaler on a separate thread.
		if(layouttype != lt) {
			if (width*height > 400000) {
				new DecoderResetScaler("DS" + channel, lt, this).start();
			}
			else
			{
				layouttype = lt;
			}
		}
	}
	
	public class DecoderResetScaler extends HandlerThread {
		private LayoutType layout;
		private Decoder decoder;

		public DecoderResetScaler(String name, LayoutType layout, Decoder decoder) {
			super(name);
			this.layout = layout;
			this.decoder = decoder;
		}
		@Override
		public void run() {
			int oldScalerWidth = decoder.scalerWidth;
			int oldScalerHeight = decoder.scalerHeight;
			try {
				decoder.scalerSema.acquire();
				switch (layout) {
				case SINGLE:
					decoder.scalerWidth = decoder.width;
					decoder.scalerHeight = decoder.height;
					break;
				case DUAL_PORTRAIT:
				case DUAL_LANDSCAPE:
					decoder.scalerWidth = 1376;
					decoder.scalerHeight = 774;
					if (decoder.scalerHeight > height) {
						decoder.scalerWidth = width;
						decoder.scalerHeight = height;
					}
					break;
				case QUAD:
					decoder.scalerWidth = 960;
					decoder.scalerHeight = 540;
					break;
				default:
					break;
				}
				decoder.scalerMatrix.setScale(decoder.scalerWidth/(float)decoder.width, decoder.scalerHeight/(float)decoder.height);
				int bitmaps = decoder.recycledImageQueue.size();
				// Cycles each bitmap queued at the start exactly once, replacing those of the
				// wrong size; bitmaps outside the queue are size-checked by decodeData when it
				// polls them.
				for(    ;bitmaps > 0; bitmaps--)	{
					Bitmap image = decoder.recycledImageQueue.take();
					if (image.getHeight() != decoder.scalerHeight || image.getWidth() != decoder.scalerWidth) {
						image.recycle();
						image = Bitmap.createBitmap(decoder.scalerWidth, decoder.scalerHeight, decoder.bitmapColor);
					}
					decoder.recycledImageQueue.put(image);
				}
				decoder.layouttype = layout;
				decoder.scalerSema.release();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d(this.getName(), "change scaler size form "+oldScalerWidth+"x"+oldScalerHeight+
			" to "+decoder.scalerWidth+"x"+decoder.scalerHeight);
		}
	}
	
	public Pipe.SourceChannel getSourceChannel() {
		return sourceChannel;
	}
	
	public PresentationThread presentation() {
		return presentationThread;
	}
	public Semaphore scalerSemaphore(){
		return scalerSema;
	}
	public void run() {
		try {
			selector = Selector.open();
			sourceChannel.configureBlocking(false);
			sourceChannel.register(selector, SelectionKey.OP_READ);
			while (running) {
				int bytesRead = readData(data);
				// A read of zero, as after quit, ends the loop.
				if (bytesRead > 0) {
					if (decodeData((ByteBuffer)data.flip()) < 0) {
						Log.d(this.getName(), "decodeDate fail");
						// A failed frame, including a resolution change, counts as an error; 30 in
						// a row close and reopen the native decoder with the configured size.
						if (++decodeErrCnt >= 30) {
							close(channel);
							init(channel, width, height, decodeType, bitmapColorInt);
							decodeErrCnt = 0;							
						}
					}
					else {
						decodeErrCnt = 0;											
					}
					
				}
				else break;
			}
		}catch (Exception e) { e.printStackTrace(); }
		finally {
			// Frees every queued bitmap and closes the native decoder however the loop ended.
			for (Bitmap image : recycledImageQueue) image.recycle();
			for (Bitmap image : filledImageQueue) image.recycle();
			close(channel);
		}
	}
	
	/**
	 * Reads a four-byte length prefix, then payload until the frame or the buffer is full, and
	 * returns the payload bytes read.
	 */
	private int readData(ByteBuffer data) {
		int bufferLimit=0, bytesRead=0;
		boolean finish = false, getLength = false;
		dataLength.rewind(); bufferLimit = dataLength.asIntBuffer().get();
		// The previous frame was fully returned, so a new prefix follows; otherwise the rest of a
		// large frame is read, e.g. 300000 bytes arrive as 256000, then 44000 on the next call.
		if(bytesReadCnt == bufferLimit) {
			dataLength.clear(); bytesReadCnt = 0;
		}
		else {
			getLength = true;
			if(this.data.capacity()>bufferLimit-bytesReadCnt) data.limit(bufferLimit-bytesReadCnt);			
		}
		try {
			while(running && !finish) {
				int numKeys = selector.select();
				if(pause) {
					Thread.sleep(50);
					continue;		// skip reading while paused
				}
				if (numKeys!=0) {
					Iterator<SelectionKey> i = selector.selectedKeys().iterator();
					while (i.hasNext() && (!getLength || data.hasRemaining()) ){
						SelectionKey key = i.next();
						if (key.isReadable()) {
							if(!getLength) {
								sourceChannel.read(dataLength);	// read the 4-byte length prefix
								if(!dataLength.hasRemaining()) {
									dataLength.rewind(); bufferLimit = dataLength.asIntBuffer().get();
									dataLength.rewind(); getLength = true;
									// A frame of 256000 bytes or more leaves the limit at capacity
									// and is delivered in pieces.
									if(this.data.capacity()>bufferLimit) data.limit(bufferLimit);
								}
							}
							else {
								bytesRead += sourceChannel.read(data);
								if(!data.hasRemaining()) finish = true;
							}
						}
						i.remove();
					}// while (i.hasNext())
				}// if (numKeys!=0)
			}
		}catch (Exception e) { e.printStackTrace(); }
		bytesReadCnt += bytesRead;
		return bytesRead;
	}
	
	/**
	 * Feeds the buffer to the native decoder piece by piece, using the consumed count as offset,
	 * and scales each finished frame; returns bytes consumed, or -1 on error or a resolution
	 * change.
	 */
	private int decodeData(ByteBuffer data)
	{
		int decodeSize = -1;
		try {
			decodeSize =0;
			while(data.hasRemaining()) {
				// The caller treats element 0 as bytes consumed or -1, and elements 1 and 2 as the
				// stream's width and height when nonzero.
				int[] decodeResult = decode( channel, data.array(), data.limit(), decodeSize);
				if (decodeResult[0] == -1) {
					decodeSize = -1;
					throw new Exception("decodeData error");
				}

				if ((decodeResult[1] != 0) && (decodeResult[2] != 0) && ((decodeResult[1] != width) || (decodeResult[2] != height)) )
				{
					Log.d(this.getName(), "change resolution from "+width+"x"+height+" to " + decodeResult[1]+"x" + decodeResult[2]);
					// Channels below 4 report ChangeSize as they are; higher ones report
					// PlaybackChangeSize with 4 subtracted, undoing PlaybackDecoder's offset.
					if(channel < 4 ){
						handler.obtainMessage(MessageType.ChangeSize.ordinal(),channel,0, 
								new Size(decodeResult[1],decodeResult[2],decodeType)).sendToTarget();
					}
					else
					{
						handler.obtainMessage(MessageType.PlaybackChangeSize.ordinal(),channel - 4,0,
								new Size(decodeResult[1],decodeResult[2],decodeType)).sendToTarget();
					}
					return -1;
				}
				
				decodeSize += decodeResult[0];
				data.position(decodeSize);
				// Held while the finished frame is copied, so a snapshot cannot read a half-filled
				// decodedBitmap.
				decodeSema.acquire();
				if (isFrameFinished(channel)!=0) {
					scalerSema.acquire();
					Bitmap image = recycledImageQueue.poll();
					// With no free bitmap the frame is skipped rather than waited for.
					if(image != null) {
						if(image.getHeight() != scalerHeight|| image.getWidth() != scalerWidth) {
							image.recycle();
							image = Bitmap.createBitmap(scalerWidth, scalerHeight, bitmapColor);
						}
						fillToBitmap(channel, decodedBitmap);
						scalerCanvas.setBitmap(image);
						scalerCanvas.drawBitmap(decodedBitmap, scalerMatrix, null);
						filledImageQueue.put(image);
					}						
						
					scalerSema.release();
				}				
				
				decodeSema.release();			
			}
		}catch (Exception e) { e.printStackTrace(); }
		finally{ data.clear(); }
		return decodeSize;
	}
	
	/**
	 * Stops presentation first, then wakes and closes the selector so the blocked select returns
	 * and run can finish before join returns.
	 */
	public boolean quit() {
		try {
			presentationThread.quit();
			running = false;
			selector.wakeup();
			selector.close();
			this.join();
		}catch (Exception e) { e.printStackTrace(); }
		return true;
	}
	
    /** Init decoder */
    public static native int init(int channel, int w, int h, int code, int bitmapColor);
    public static native int[] decode(int channel, byte[] stream, int streamsize, int offset);
    public static native int isFrameFinished(int channel);
    public static native int fillToBitmap(int channel, Bitmap bitmap); 
    public static native int close(int channel);	
}

/*
 * Moves decoded bitmaps from a data queue to an Android Handler at a paced frame rate. It also
 * puts bitmaps passed to recycledBitmap onto a recycle queue, resized to the owner decoder's
 * current scaler size when needed. The run loop polls without blocking. It sends channels 0 to 3
 * as UpdateImage and higher channels as PlaybackUpdateImage with 4 subtracted, then sleeps. quit()
 * clears the running flag, interrupts any sleep and joins, so the loop ends at its next check.
 */
package tw.com.fensavia.streaminglib;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.BlockingQueue;

public class PresentationThread extends Thread
{

    private BlockingQueue<Bitmap> recycleQueue;
    private BlockingQueue<Bitmap> dataQueue;
    private Handler handler;
    private Decoder ownerDecoder;
    private volatile boolean running = true;
    private final int channel;
    /**
     * After a delivered frame, run sleeps 1000/fps milliseconds, so the default 30 gives 33 ms.
     * fps must be positive.
     */
    private int fps = 30;

    public PresentationThread(String name, Handler handler, int channel,
            BlockingQueue<Bitmap> dataQueue, BlockingQueue<Bitmap> recycleQueue,
            Decoder decoder)
    {
        super(name);
        this.handler = handler;
        this.channel = channel;
        this.dataQueue = dataQueue;
        this.recycleQueue = recycleQueue;
        this.ownerDecoder = decoder;
    }
    
    public int getFps()
    {
        return fps;
    }
    
    public void setFps(int fps)
    {
        this.fps = fps;
    }

    /**
     * 回收bitmap，防止重复申请RAM, 引起OOM
     */
    public void recycledBitmap(Bitmap image)
    {
        try
        {
            // tryAcquire does not wait: when the decoder's scaler semaphore is busy, the bitmap is
            // queued as it is, with no size check.
            if(ownerDecoder.scalerSemaphore().tryAcquire())
            {
                if(    image.getHeight() != ownerDecoder.getScalerHeight()
                    || image.getWidth() != ownerDecoder.getScalerWidth())
                {
                    // The mismatched bitmap is freed and replaced with one at the current scaler
                    // width, height and color config.
                    image.recycle();
                    image = Bitmap.createBitmap(ownerDecoder.getScalerWidth(), ownerDecoder.getScalerHeight(), ownerDecoder.getBitmapColorConfig());
                }
                ownerDecoder.scalerSemaphore().release();
            }
            // put waits for room if the recycle queue is bounded and full.
            recycleQueue.put(image);
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        Bitmap image = null;

        try
        {
            while (running)
            {

            	// 设置刷新帧率
                if(image != null)
                    sleep(1000/fps);
                else
                    sleep(5);

                if (image != null)
                {
                    image = null;
                }
            	
                // poll returns null at once on an empty queue, which makes the next pass sleep
                // only 5 ms.
                image = dataQueue.poll();
               

                if (image != null)
                {
                    if (channel < 4)
                    {
                        handler.obtainMessage(MessageType.UpdateImage.ordinal(), channel, 0, image).sendToTarget();
                    } 
                    else
                    {
                        // Channel 5, for example, goes out as playback channel 1.
                        handler.obtainMessage(MessageType.PlaybackUpdateImage.ordinal(), channel - 4, 0, image).sendToTarget();
                    }
                }
            }
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // offer never blocks, so shutdown cannot hang on a full recycle queue.
            if(image != null)
                recycleQueue.offer(image);
        }

    }

    public boolean quit()
    {
        try
        {
            running = false;
            interrupt();
            join();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }
}

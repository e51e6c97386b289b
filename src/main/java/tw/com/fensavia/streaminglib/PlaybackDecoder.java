/*
 * Decodes like its parent but with the channel shifted up by 4, so size changes report as
 * PlaybackChangeSize.
 */
package tw.com.fensavia.streaminglib;

import android.os.Handler;

import java.nio.channels.Pipe;

public class PlaybackDecoder extends Decoder {
	public PlaybackDecoder(String name, Handler handler, int channel, int w, int h, int decodeType, 
			LayoutType layoutType, Pipe.SourceChannel sourceChannel )
	{
		super(name, handler, channel + 4, w, h, decodeType, layoutType, sourceChannel);
	}		
}

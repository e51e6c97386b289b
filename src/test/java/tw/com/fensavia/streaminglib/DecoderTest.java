/*
 * Builds single-colour H.264 and JPEG frames in memory with jcodec and ImageIO. It checks that
 * StreamingRx.parseHeader reads their sizes. It also checks that a Decoder fed those frames
 * through a pipe posts bitmaps of the right size and colour. decodeOne plays the sending side: it
 * length-prefixes a frame into the pipe and collects what the Decoder posts to its handler.
 */
package tw.com.fensavia.streaminglib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecoderTest {
	/**
	 * Opaque, with red 200, green 50 and blue 40.
	 */
	private static final int RED = 0xFFC83228;

	static byte[] h264Frame(int w, int h, int rgb) {
		Picture pic = Picture.create(w, h, ColorSpace.RGB);
		byte[] px = pic.getPlaneData(0);
		// jcodec stores samples as signed bytes, so each 0 to 255 component is shifted down by
		// 128; red 200 becomes 72.
		for (int i = 0; i < px.length; i += 3) {
			px[i] = (byte) (((rgb >> 16) & 0xFF) - 128);
			px[i + 1] = (byte) (((rgb >> 8) & 0xFF) - 128);
			px[i + 2] = (byte) ((rgb & 0xFF) - 128);
		}
		// Limited-range samples (the stream signals no full range), handed to the encoder as its YUV420J.
		Picture yuv = Picture.create(w, h, ColorSpace.YUV420);
		ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420).transform(pic, yuv);
		yuv = Picture.createPicture(w, h, yuv.getData(), ColorSpace.YUV420J);
		H264Encoder enc = H264Encoder.createH264Encoder();
		ByteBuffer out = enc.encodeFrame(yuv, ByteBuffer.allocate(enc.estimateBufferSize(yuv))).getData();
		byte[] frame = new byte[out.remaining()];
		out.get(frame);
		return frame;
	}

	static byte[] jpegFrame(int w, int h, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	@Test
	public void parseHeaderReadsSpsAndJpegSof() throws Exception {
		// 180 is not a multiple of the 16-pixel macroblock size, so the expected height holds only
		// if the SPS cropping is applied.
		byte[] h264 = h264Frame(320, 180, RED);
		byte[] first128 = new byte[128];
		System.arraycopy(h264, 0, first128, 0, 128);
		// Starting the search at 4 passes over the start code at the head of the frame, so next
		// marks where the first unit ends; type 1 selects H.264 parsing and type 0 JPEG.
		int next = StreamingRx.findNextIndex(first128, new byte[] {0, 0, 0, 1}, 4);
		assertArrayEquals(new int[] {320, 180}, StreamingRx.parseHeader(first128, next, 1));
		byte[] jpeg = jpegFrame(200, 120, RED);
		// For JPEG the whole buffer is passed and the size comes from the SOF marker.
		assertArrayEquals(new int[] {200, 120}, StreamingRx.parseHeader(jpeg, jpeg.length, 0));
		byte[] junk = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
		// Bytes holding neither an SPS nor a JPEG size give 0 by 0 for both types.
		assertArrayEquals(new int[] {0, 0}, StreamingRx.parseHeader(junk, junk.length, 0));
		assertArrayEquals(new int[] {0, 0}, StreamingRx.parseHeader(junk, junk.length, 1));
	}

	/** Feeds one frame through the Decoder's pipe as StreamingRx does; returns a copy of the bitmap it posts (quit recycles it). */
	static Bitmap decodeOne(int channel, int w, int h, int type, byte[] frame) throws Exception {
		final BlockingQueue<Bitmap> images = new LinkedBlockingQueue<Bitmap>();
		// The handler runs on its own thread, so posted bitmaps arrive without idling the main
		// looper.
		HandlerThread ui = new HandlerThread("ui");
		ui.start();
		Handler handler = new Handler(ui.getLooper(), msg -> {
			if (msg.what == MessageType.UpdateImage.ordinal() && msg.arg1 == channel) images.add(((Bitmap) msg.obj).copy(Bitmap.Config.ARGB_8888, false));
			return true;
		});
		Pipe pipe = Pipe.open();
		Decoder decoder = new Decoder("D" + channel, handler, channel, w, h, type, LayoutType.SINGLE, pipe.source());
		decoder.start();
		ByteBuffer buf = ByteBuffer.allocate(4 + frame.length);
		// The frame goes in behind a 4-byte big-endian length; a pipe write may take only part of
		// the buffer, hence the loop.
		buf.putInt(frame.length).put(frame).flip();
		while (buf.hasRemaining()) pipe.sink().write(buf);
		// Null if nothing arrives within 10 seconds, which the callers' assertNotNull then
		// reports.
		Bitmap image = images.poll(10, TimeUnit.SECONDS);
		decoder.quit();
		ui.quit();
		return image;
	}

	static void assertColour(int expected, int actual) {
		// Each component may differ by at most 11, to allow for lossy coding and colour
		// conversion; the failure message shows the actual pixel in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	@Test
	public void decoderTurnsH264AndJpegFramesIntoBitmaps() throws Exception {
		Bitmap h264 = decodeOne(0, 320, 180, 1, h264Frame(320, 180, RED));
		assertNotNull(h264);
		assertEquals(320, h264.getWidth());
		assertEquals(180, h264.getHeight());
		assertColour(RED, h264.getPixel(160, 170));
		// Channel 3 checks that the posted message carries the decoder's own channel in arg1.
		Bitmap jpeg = decodeOne(3, 200, 120, 0, jpegFrame(200, 120, 0xFF2850C8));
		assertNotNull(jpeg);
		assertEquals(200, jpeg.getWidth());
		assertColour(0xFF2850C8, jpeg.getPixel(100, 60));
	}
}

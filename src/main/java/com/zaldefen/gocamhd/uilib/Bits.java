package com.zaldefen.gocamhd.uilib;

import java.util.BitSet;

/**
 * Bit set conversion: the channel set as the mask the device takes (bit i = channel i).
 */
public class Bits {
	public static long convert(BitSet bits) {
		long value = 0L;
		for (int i = bits.nextSetBit(0); i >= 0 && i < Long.SIZE; i = bits.nextSetBit(i + 1)) {
			value |= 1L << i;
		}
		return value;
	}
}

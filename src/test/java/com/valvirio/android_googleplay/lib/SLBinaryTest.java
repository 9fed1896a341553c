/*
 * Checks how SLBinary reads and writes fixed-width numbers in both byte orders, handles strings
 * and undoes XOR scrambling, on buffers built by bin. Each test drives one cursor, which reads and
 * writes move forward and seek sets.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SLBinaryTest
{
	/**
	 * Each int is narrowed to a byte, so values from 0x80 to 0xff can be written as unsigned, and
	 * the whole array counts as valid data.
	 */
	private static SLBinary bin(int... b)
	{
		byte[] buf = new byte[b.length];
		for (int i = 0; i < b.length; i++) buf[i] = (byte)b[i];
		SLBinary r = new SLBinary();
		r.setBuffer(buf, buf.length);
		return r;
	}

	@Test
	public void readsBigEndianUntilLittleEndianIsCalled()
	{
		SLBinary b = bin(0x12, 0x34, 0xff, 0xfe, 0x00, 0x01, 0x80);
		assertEquals(0x1234, b.getShort());
		assertEquals(-2, b.getShort());			// short is signed
		b.seek(0);
		b.littleEndian();
		assertEquals(0x3412, b.getShort());
		// After the reset and one short, the cursor is at ff fe 00 01, which little-endian gives
		// 0x0100feff.
		assertEquals(0x0100feff, b.getInt());
		assertEquals(-128, b.getByte());		// byte is signed
	}

	@Test
	public void writesInBothOrdersAndRefusesToOverflow()
	{
		SLBinary b = bin(0, 0, 0, 0, 0, 0, 0);
		assertTrue(b.setShort((short)0x1234));
		assertTrue(b.setInt(0x01020304));
		assertTrue(b.setByte((byte)-1));
		// 2 + 4 + 1 bytes have filled the seven-byte buffer, so this write is refused and returns
		// false.
		assertFalse(b.setByte((byte)1));
		assertArrayEquals(bin(0x12, 0x34, 1, 2, 3, 4, 0xff).getBuffer(), b.getBuffer());

		b.seek(0);
		b.littleEndian();
		b.setShort((short)0x1234);
		b.setInt(0x01020304);
		assertArrayEquals(bin(0x34, 0x12, 4, 3, 2, 1, 0xff).getBuffer(), b.getBuffer());
		// Six bytes were rewritten and one is left, so a four-byte int no longer fits; the last
		// byte keeps 0xff from the first pass.
		assertFalse(b.setInt(5));
	}

	@Test
	public void stringsAreLengthPrefixedOrNulTerminated()
	{
		SLBinary b = bin(new int[12]);
		b.littleEndian();
		b.setString("ロト", 10);
		// The cursor ends at 10, past the two-byte length and the text's bytes.
		assertEquals(10, b.getPtrIdx());
		b.seek(0);
		int len = b.getShort();
		assertEquals("ロト", SLFunc.CreateString(b.getBuffer(), b.getPtrIdx(), len));

		// getString stops at each NUL and steps past it, so the second call starts at 'c'.
		SLBinary z = bin('a', 'b', 0, 'c', 0);
		assertEquals("ab", z.getString());
		assertEquals("c", z.getString());
	}

	@Test
	public void decodeUndoesAScramblingAlignedToTheFileOffset()
	{
		byte[] key = { 0x46, 0x78, 0x63, 0x15 };
		byte[] plain = "Hello, archive".getBytes();
		byte[] file = new byte[plain.length + 5];
		for (int i = 0; i < plain.length; i++) {
			// The key is picked by the byte's offset in the whole file, not in the buffer: the
			// first byte, at offset 5, uses key[1].
			file[5 + i] = (byte)(plain[i] ^ key[(5 + i) & 3]);	// stored at offset 5
		}
		SLBinary b = new SLBinary();
		b.setBuffer(java.util.Arrays.copyOfRange(file, 5, file.length), plain.length);
		// The key length 4 and start offset 5 let decode line its key index up with the file
		// offset.
		b.decode(key, 4, 5);
		assertArrayEquals(plain, b.getBuffer());
	}
}

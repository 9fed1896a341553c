/*
 * Checks an SLFile round trip: a file in the app's document folder is created zero-filled, patched
 * through an SLBinary and read back from an offset.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SLFileTest
{
	@Test
	public void writesASaveFileAndReadsItBack()
	{
		SLFunc.SetContext(RuntimeEnvironment.getApplication());
		String path = SLFile.GetDocFilePath("dq2.dat");
		assertFalse(SLFile.IsFileExists(path));
		// Reading a missing file returns an unused SLBinary instead of failing.
		assertFalse(SLFile.GetData("dq2.dat", 0, 8).isUsed());

		assertTrue(SLFile.CreateFile("dq2.dat", 8));
		assertTrue(SLFile.IsFileExists(path));
		SLBinary b = SLFile.GetData("dq2.dat", 0, 8);
		assertArrayEquals(new byte[8], b.getBuffer());

		b.littleEndian();
		b.seek(2);
		b.setShort((short)1592);
		b.setInt(-7);
		SLFile.WriteData("dq2.dat", 0, b);

		// Offset 2 and length 6 cover exactly the short and the int written after seek(2).
		SLBinary r = SLFile.GetData("dq2.dat", 2, 6);
		r.littleEndian();
		assertEquals(1592, r.getShort());
		assertEquals(-7, r.getInt());
		assertTrue(SLFile.GetFreeSize() > 0);
	}
}

/*
 * Builds an XOR-scrambled archive in memory and serves it through a context whose resources return
 * those bytes for the raw name "test_res". It installs that context with SLFunc.SetContext, then
 * checks that SLResData.CreateObject reads back the archive's entry count, sizes and named
 * entries. SetContext runs first so the stubbed resources are in place when CreateObject loads the
 * archive.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SLResDataTest
{
	private static final int KEY = 358840390;
	/**
	 * Identifier the stub returns for test_res; openRawResource ignores the id it is given and
	 * always serves the same bytes.
	 */
	private static final int RID = 0x7f0f0001;

	/** tools/mkres.py's layout: names, sizes, entries; every byte XORed with the key at its file offset */
	private static byte[] archive(String[] names, String[] data) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Counts and name lengths are big-endian 16-bit values and sizes are 32-bit; writeBytes
		// keeps only the low byte of each char, so names and data must be ASCII.
		out.writeShort(names.length);
		for (String n : names) {
			out.writeShort(n.length());
			out.writeBytes(n);
		}
		out.writeShort(data.length);
		// All sizes come before any data, so entry 2 ("third entry") is recorded as 11 while its
		// bytes follow those of entries 0 and 1.
		for (String d : data) out.writeInt(d.length());
		for (String d : data) out.writeBytes(d);
		byte[] b = bytes.toByteArray();
		byte[] key = { 0x46, 0x78, 0x63, 0x15 };
		// i & 3 cycles through the four key bytes, so offset 5 uses key[1] and offset 8 uses
		// key[0].
		for (int i = 0; i < b.length; i++) b[i] ^= key[i & 3];
		return b;
	}

	/** A context whose res/raw holds one archive, "test_res" */
	private static Context rawContext(final byte[] file)
	{
		Context app = RuntimeEnvironment.getApplication();
		final Resources base = app.getResources();
		// A Resources subclass over the real assets, display metrics and configuration; only these
		// three lookups are overridden.
		final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override public InputStream openRawResource(int id) { return new ByteArrayInputStream(file); }
			// Any other name or type yields 0, which Resources uses to mean not found.
			@Override public int getIdentifier(String name, String type, String pkg) { return name.equals("test_res") && type.equals("raw") ? RID : 0; }
			@Override public String getResourceEntryName(int id) { return "test_res"; }
		};
		return new ContextWrapper(app) {
			@Override public Resources getResources() { return res; }
		};
	}

	@Test
	public void readsNamedEntriesOfAnEncryptedArchive() throws Exception
	{
		SLFunc.SetContext(rawContext(archive(new String[] { "a.txt", "nameEn.bin", "c.png" }, new String[] { "first", "", "third entry" })));

		SLResData res = SLResData.CreateObject("test_res.dat", KEY);
		assertNotNull(res);
		assertEquals("test_res", res.getResName());
		assertEquals(3, res.getDataMax());
		assertEquals(11, res.getDataSize(2));
		assertEquals("first", new String(res.getData("a.txt").getBuffer()));
		assertEquals("third entry", new String(res.getData("c.png").getBuffer()));
		// A zero-length entry reads as unused, the same as a name that is not in the archive.
		assertFalse(res.getData("nameEn.bin").isUsed());	// empty entry
		assertFalse(res.getData("missing").isUsed());
	}
}

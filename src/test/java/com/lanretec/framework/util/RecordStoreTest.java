/*
 * Tests that PersistentStore keeps named values in a stream pool opened through StorageFactory and
 * reads them back. They check that two stores loaded from one name merge their changes on save,
 * and that removing a key with a null value persists. They also check that StorageArea.cleanup
 * empties an area, and that a store whose name has a dash gives a fresh id after it is opened
 * again. Each test starts from an emptied "TEST_STORE".
 */
package com.lanretec.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanretec.framework.os.StreamPool;
import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.StorageArea;
import com.lanretec.framework.os.impl.StorageFactory;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Records written to the file-backed store and read back, as the settings and the engine use them.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

	@Before
	public void setUp() {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		// The context is set before the store is opened. Clearing here is what lets the first load
		// in savedValuesAreReadBack return false and leaves exactly one stream after its save.
		StorageFactory.open("TEST_STORE", 0).clear();
	}

	@Test
	public void savedValuesAreReadBack() {
		PersistentStore store = new PersistentStore();
		assertTrue(!store.load("TEST_STORE"));
		store.setString("name", "Dana");
		store.setInt("count", 3);
		assertTrue(store.save());

		PersistentStore again = new PersistentStore();
		assertTrue(again.load("TEST_STORE"));
		assertEquals("Dana", again.getString("name", null));
		assertEquals(3, again.getInt("count", 0));
		// Two keys saved give one stream id, so all of a store's values share a single stream
		// rather than one per key.
		assertEquals(1, StorageFactory.open("TEST_STORE", 0).getStreamIds().size());
	}

	@Test
	public void twoWritersKeepEachOthersValues() {
		PersistentStore first = new PersistentStore();
		first.load("TEST_STORE");
		PersistentStore second = new PersistentStore();
		second.load("TEST_STORE");
		first.setString("ui", "1");
		first.save();
		// the second writer loaded before the first saved; saving merges instead of overwriting
		second.setString("engine", "2");
		second.save();

		PersistentStore read = new PersistentStore();
		read.load("TEST_STORE");
		// Both keys survive. Had the second save written only the snapshot it loaded, "ui" would
		// be gone.
		assertEquals("1", read.getString("ui", null));
		assertEquals("2", read.getString("engine", null));
	}

	@Test
	public void cleanupEmptiesAnArea() throws Exception {
		StorageArea area = StorageArea.open("TEMP_IMAGE", 5);
		assertTrue(area.putStream(area.nextStreamId(), new ByteArrayInputStream(new byte[] { 1, 2, 3 })));
		// A fresh open of the same name sees the stream, so the count comes from storage and not
		// from the area object that wrote it.
		assertEquals(1, StorageArea.open("TEMP_IMAGE", 5).getStreamIds().size());
		area.cleanup();
		assertEquals(0, StorageArea.open("TEMP_IMAGE", 5).getStreamIds().size());
	}

	@Test
	public void aNullValueRemovesTheKey() {
		PersistentStore store = new PersistentStore();
		store.load("TEST_STORE");
		store.setString("name", "Dana");
		store.save();
		store.setValue("name", null);
		// The removal shows in memory at once, before any save.
		assertNull(store.getString("name", null));
		// the removal is saved, not undone by the value on disk
		assertTrue(store.save());
		PersistentStore again = new PersistentStore();
		again.load("TEST_STORE");
		assertNull(again.getString("name", null));
	}

	@Test
	public void aStoreNamedWithADashKeepsItsIds() {
		// setUp clears only "TEST_STORE", so this dashed name is cleared here.
		StreamPool pool = StorageFactory.open("TEST-STORE", 0);
		pool.clear();
		int id = pool.nextStreamId();
		assertTrue(pool.putStream(id, new ByteArrayInputStream(new byte[] { 1 })));
		// opened again, the store hands out a new id instead of the one in use
		assertNotEquals(id, StorageFactory.open("TEST-STORE", 0).nextStreamId());
	}
}

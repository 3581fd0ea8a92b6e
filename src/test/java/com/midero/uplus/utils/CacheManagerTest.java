package com.midero.uplus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	/** What the first-level cache holds is found, and gone once the cache is cleared. */
	@Test
	public void clearedCacheHoldsNothing() {
		Object value = new Object();
		CacheManager.put("key", value);
		assertEquals(value, CacheManager.get("key"));
		CacheManager.clearCache();
		assertNull(CacheManager.get("key"));
	}
}

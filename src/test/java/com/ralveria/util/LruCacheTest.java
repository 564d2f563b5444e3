/*
 * Checks that an LruCache of capacity one drops the older key when a second is put, with put
 * returning true both times.
 */
package com.ralveria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LruCacheTest {

    @Test
    public void cacheOfOneEvictsItsEntryOnTheNextPut() {
        LruCache<String, String> cache = new LruCache<>(1);
        assertTrue(cache.put("a", "1"));
        assertTrue(cache.put("b", "2"));
        assertEquals("2", cache.get("b"));
        assertNull(cache.get("a"));
    }
}

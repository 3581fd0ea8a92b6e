/*
 * Keeps a process-wide two-level object cache in static fields. The first level is an LRU cache
 * holding up to 20 non-null entries. Entries that leave it are demoted to a soft-reference map
 * whose values the garbage collector may clear. get promotes a soft hit back into the LRU level
 * and drops it from the map, while put and remove clear the key from the map after touching the
 * LRU level.
 */
package com.midero.uplus.utils;

import android.content.Context;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

/**
 * 双缓存，一个强引用，一个软引用
 */
public class CacheManager {
	private static final int CACHE_SIZE = 20;
	private static final int SOFT_INITIAL_CAPACITY = 20;
	
	/**一级缓存**/
	private static LruCache<String, Object> mLruCache = new LruCache<String, Object>(CACHE_SIZE){

		@Override
		protected int sizeOf(String key, Object value) {
			// Each non-null value counts as one unit, so CACHE_SIZE 20 caps the first level at 20
			// entries.
			return null != value ? 1 : 0;
		}

		@Override
		protected void entryRemoved(boolean evicted, String key,
				Object oldValue, Object newValue) {
			// LruCache calls this on evictions, replacements and explicit removals alike, so put
			// and remove also push the old value here before deleting the key from the map.
			if(null != oldValue){
				//加入软引用缓存
				mSoftCache.put(key, new SoftReference<Object>(oldValue));
			}
		}
		
	};
	
	/**二级缓存**/
	private static LinkedHashMap<String, SoftReference<Object>> mSoftCache 
		= new LinkedHashMap<String, SoftReference<Object>>(SOFT_INITIAL_CAPACITY,0.75f,true);
	
	public CacheManager(Context context){
		
	}
	
	public static Object get(String key){
		Object obj = mLruCache.get(key);
		if(null == obj){
			synchronized (mSoftCache) {
				SoftReference<Object> softRef = mSoftCache.get(key);
				if(null != softRef ){
					obj = softRef.get();
					if(null != obj){
						mLruCache.put(key, obj);
					}
					// The key is dropped even when the referent was already collected, so a
					// cleared reference does not stay in the map.
					mSoftCache.remove(key);
				}
			}
		}
		return obj;
	}
	
	public static void put(String key, Object value){
		mLruCache.put(key, value);
		synchronized (mSoftCache) {
			// This runs after the LRU put because replacing an existing value first demotes the
			// old one into the soft map.
			mSoftCache.remove(key);
		}
	}
	
	private static Object remove(String key){
		Object obj = mLruCache.remove(key);
		synchronized (mSoftCache) {
			SoftReference<Object> softRef = mSoftCache.remove(key);
			if(null == obj && null != softRef){
				obj = softRef.get();
			}
			return obj;
		}
	}
	
	public static void clearCache(){
		// 一级缓存清空时会移入软引用缓存，所以后清软引用缓存
		mLruCache.evictAll();
		mSoftCache.clear();
	}
}

package com.ralveria.widget.grid.adapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Objects pool.
 */
public class RecyclePool<K, V> {
	//current alive items
	protected Map<K, V> items = new HashMap<K, V>();
	//recycled items
	protected Stack<V> recycled = new Stack<V>();

	/**
	 * get all keys
	 */
	public Set<K> keySet() {
		// Returns a copy, so callers may remove keys while iterating over it.
		return new HashSet<K>(this.items.keySet());
	}

	public void put(K key, V value){
		items.put(key, value);
	}

	/**
	 * Contains the given key or not
	 * 
	 * @param key
	 * @return has the key or not
	 */
	public boolean containsKey(K key) {
		return this.items.containsKey(key);
	}

	public V getReusableView() {
		// Returns null when no recycled value is available, so the caller must create one.
		return this.recycled.empty() ? null : this.recycled.pop();
	}

	public V get(K key) {
		return this.items.get(key);
	}
	
	/**
	 * Drops both the alive and recycled values, so nothing is reused afterwards.
	 */
	public void clear(){
		this.items.clear();
		this.recycled.clear();
	}

	/**
	 * Moves the value to the recycled stack for reuse through getReusableView; missing keys are ignored.
	 */
	public void remove(K key) {
		V value = this.items.remove(key);
		if (value != null) {
			this.recycled.push(value);
		}
	}
}

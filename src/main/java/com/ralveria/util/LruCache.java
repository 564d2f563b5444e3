package com.ralveria.util;

/**
 * Doubly linked list with the most recently used entry at head. get scans linearly from head.
 * Every method is synchronized on the instance.
 */
public class LruCache<K, V>{
    private static class Node<K, V> {
        public K key;
        public V value;

        public Node<K, V> prev;

        public Node<K, V> next;

        private long lastAccess;
    }

    // the maximum number of elements the cache can contain.
    private int maxSize;
    // the number of elements in the cache.
    private int size;
    // the top of the list. contains the most recently used element in the cache.
    private Node<K, V> head;
    // the end of the list. contains the least recently used element in the cache.
    private Node<K, V> tail;

    public LruCache(int cacheSize)
    {
        maxSize = cacheSize;
    }

    public synchronized V get(K key)
    {
        V ret = null;
        Node<K, V> crsr = head;
        while (crsr != null) {
            // Stored keys are never null because put refuses null keys, so equals is called on the
            // stored key.
            if (crsr.key.equals(key)) {
                break;
            } else {
                crsr = crsr.next;
            }
        }
        if (crsr != null){
            // The node is already at head, so there is nothing to relink.
            if (crsr.prev == null) {}
            else {
                if (crsr.next == null) { // this is the last element.
                    crsr.prev.next = null;
                    // crsr is the tail here, so its predecessor becomes the new tail.
                    tail = tail.prev;
                }else {
                    crsr.prev.next = crsr.next;
                    crsr.next.prev = crsr.prev;
                }
                // The unlinked node moves to the front and becomes most recently used.
                crsr.prev = null;
                crsr.next = head;
                head.prev = crsr;
                head = crsr;
            }
            ret = crsr.value;
        }

        return ret;
    }

    /**
     * Always inserts a new head, even when the key is already present. Older duplicates stay in
     * the list, and get returns the newest because it scans from head. Returns false only for a
     * null key or maxSize <= 0.
     */
    public synchronized boolean put(K key, V value)
    {
        boolean ret = false;
        Node<K, V> startHead;
        Node<K, V> newTop = null;
        if ((null != key) && (maxSize > 0)) {
            startHead = head;
            // Evicts from the tail until there is room, and reuses the last evicted node as the
            // new head. With maxSize 2, a third put drops the first key.
            while (size >= maxSize) {
                newTop = tail;
                tail = tail.prev;
                if (tail == null) { // the only element was evicted, the list is empty.
                    startHead = null;
                } else {
                    tail.next = null;
                }
                size--;
            }
            if (newTop == null) {
                newTop = new Node<>();
            }
            newTop.lastAccess = System.currentTimeMillis();
            newTop.key = key;
            newTop.value = value;
            newTop.prev = null;
            newTop.next = startHead;
            // An empty list means the new node is also the tail.
            if (size == 0) {
                tail = newTop;
            } else {
                startHead.prev = newTop;
            }
            head = newTop;
            size++;

            ret = true;
        }
        return ret;
    }

}

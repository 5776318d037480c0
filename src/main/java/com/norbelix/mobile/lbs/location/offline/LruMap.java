/*
 * A LinkedHashMap in access order that drops its least recently used entry whenever an insert
 * pushes the size past the constructor's capacity; put, get and eviction are synchronized here,
 * inherited methods are not.
 */
package com.norbelix.mobile.lbs.location.offline;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lru的Map
 *
 */
class LruMap extends LinkedHashMap<String, Object> {
  private static final long serialVersionUID = 1222263379768558815L;
  private final int capacity;

  public LruMap(int initSize) {
      super(initSize, 0.75f, true);
      this.capacity = initSize;
  }

  @Override
  public synchronized Object put(String key, Object value) {
      return super.put(key, value);
  }

  @Override
  public synchronized Object get(Object key) {
      return super.get(key);
  }

  @Override
  protected synchronized boolean removeEldestEntry(
          Map.Entry<String, Object> eldest) {
      return size() > capacity;
  }
}

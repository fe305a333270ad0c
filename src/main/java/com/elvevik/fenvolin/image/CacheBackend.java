/*
 * Key-value store contract whose maximum size, in bytes, can be set and read.
 */
package com.elvevik.fenvolin.image;

public interface CacheBackend {
    Object get(Object key);

    Object put(Object key, Object value);

    void setMaxSize(long maxSizeBytes);

    long getMaxSize();
}

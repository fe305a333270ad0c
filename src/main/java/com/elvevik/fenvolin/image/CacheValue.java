/*
 * Marker for values kept in a cache; they must be Serializable.
 */
package com.elvevik.fenvolin.image;

import java.io.Serializable;

public interface CacheValue extends Serializable {

}

/*
 * Declares an empty final class with no members or behaviour.
 */
package com.elvevik.friends;

public final class EmptyHolder {

}

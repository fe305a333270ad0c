/*
 * Package-private class with no members.
 */
package com.elvevik.fenvolin.image;

class EmptyCacheHolder {
}

/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.elvevik.friends;

class StubHolder {

}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.elvevik.gou.feedback;

class FeedbackPlaceholder {
}

/*
 * Gives onError an empty body, so subclasses need to implement only the two onLoaded methods.
 */
package com.elvevik.fenvolin.image;

public abstract class ImageListenerAdapter implements ImageListener {

    @Override
    public void onError(String url) {
    }

}

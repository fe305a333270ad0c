package com.elvevik.fenvolin.image;

/**
 * Thrown when a running task finds that it was cancelled.
 */
public class TaskCancelledException extends Exception {
}

/*
 * Iterates a fixed array copy of an OrderedBlockingQueue's contents, so the walk is unaffected by
 * later queue changes; remove deletes the same element from the live queue.
 */
package com.elvevik.fenvolin.image;

import java.util.Iterator;
import java.util.NoSuchElementException;

class QueueSnapshotIterator implements Iterator {
    int cursor;
    int lastIndex;
    final Object[] items;
    final OrderedBlockingQueue owner;

    QueueSnapshotIterator(OrderedBlockingQueue owner, Object[] items) {
        this.owner = owner;
        this.lastIndex = -1;
        this.items = items;
    }

    public boolean hasNext() {
        return this.cursor < this.items.length;
    }

    public Object next() {
        if (this.cursor >= this.items.length) {
            throw new NoSuchElementException();
        } else {
            this.lastIndex = this.cursor;
            return this.items[this.cursor++];
        }
    }

    public void remove() {
        // lastIndex returns to -1 after each remove, so calling remove again without a fresh next
        // throws IllegalStateException.
        if (this.lastIndex < 0) {
            throw new IllegalStateException();
        } else {
            Object item = this.items[this.lastIndex];
            this.lastIndex = -1;
            this.owner.lock.lock();

            try {
                Iterator iterator = this.owner.queue.iterator();

                while(iterator.hasNext()) {
                    Object next = iterator.next();
                    // Matched by identity, not equals, while holding the queue's lock; an element
                    // already taken from the queue is simply not found.
                    if (next == item) {
                        iterator.remove();
                        break;
                    }
                }
            } finally {
                this.owner.lock.unlock();
            }

        }
    }
}

/*
 * An immutable, serializable holder of one int id, set once in the constructor.
 */
package com.rennetec.library;

import java.io.Serializable;

/**
 * An event a fence fires on a transition; a fence keeps at most one event per id and type.
 */
public class Event implements Serializable {
    private final int id;

    public Event(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}

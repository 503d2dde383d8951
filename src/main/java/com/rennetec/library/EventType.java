/*
 * The three transitions a fence can attach events to.
 */
package com.rennetec.library;

public enum EventType {
    ENTER_EVENT,
    EXIT_EVENT,
    DWELL_EVENT
}

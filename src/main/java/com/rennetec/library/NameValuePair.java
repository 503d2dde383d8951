/*
 * Holds one name and one value, both fixed when the object is built, and lets callers read them
 * back; it is marked Serializable.
 */
package com.rennetec.library;

import java.io.Serializable;

public class NameValuePair implements Serializable {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}

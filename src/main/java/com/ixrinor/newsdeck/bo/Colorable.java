package com.ixrinor.newsdeck.bo;

/**
 * Lets different item types expose their background color through one getter.
 */
public interface Colorable {

    public int getBackgroundColor();

}

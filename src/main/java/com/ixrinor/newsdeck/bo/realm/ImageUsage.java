/*
 * Maps the two image roles to the integer codes 1 and 2.
 */
package com.ixrinor.newsdeck.bo.realm;

public enum ImageUsage {

    ILLUSTRATION(1),
    PRIMARY(2);

    private int mValue;

    ImageUsage(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Scans values() linearly. For example, get(2) returns PRIMARY, and an unknown code such as 3
     * returns null.
     */
    public static ImageUsage get(int value) {
        for (ImageUsage usage : ImageUsage.values()) {
            if (usage.getValue() == value) {
                return usage;
            }
        }

        return null;
    }

}

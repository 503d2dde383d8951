/*
 * Stand-in for cwac-cam2's ZoomStyle, written from the app's calls (util/ImageLoadingUtils.java:
 * ZoomStyle.PINCH).
 */
package com.commonsware.cwac.cam2;

/**
 * Only PINCH is here. cwac-cam2 also has NONE and SEEKBAR.
 */
public enum ZoomStyle {
    PINCH
}

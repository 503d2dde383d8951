package com.ixrinor.newsdeck.bo;

/**
 * A header item with an icon, a title, a keyword id, and background and foreground colors; it
 * exposes the background through Colorable.
 */
public class TitleItem
        implements Colorable {

    public final int icon;
    public final String title;
    public final long keywordId;
    public final int backgroundColor;
    public final int foregroundColor;

    public TitleItem(int icon, String title) {
        // The short form sets the keyword id and both colors to 0.
        this(icon, title, 0, 0, 0);
    }

    public TitleItem(int icon, String title, long keywordId, int backgroundColor, int foregroundColor) {
        this.icon = icon;
        this.title = title;
        this.keywordId = keywordId;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

}

/*
 * Wraps an Article with a display style and a background color, and exposes the color through
 * Colorable. The four style constants are the only values the ArticleStyle annotation admits.
 */
package com.ixrinor.newsdeck.bo;

import android.support.annotation.IntDef;

import com.ixrinor.newsdeck.bo.realm.Article;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ArticleItem
        implements Colorable {

    public static final int ARTICLE_SMALL = 0;
    public static final int ARTICLE_BIG = 1;
    public static final int ARTICLE_TWEET = 2;
    public static final int ARTICLE_BOOKMARK = 3;

    public final Article article;
    public final int articleStyle;
    public final int backgroundColor;

    public ArticleItem(Article article, @ArticleStyle int articleStyle) {
        // A background color of 0 is used when none is given.
        this(article, articleStyle, 0);
    }

    public ArticleItem(Article article, @ArticleStyle int articleStyle, int backgroundColor) {
        this.article = article;
        this.articleStyle = articleStyle;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * SOURCE retention means the check exists only when the code is built. At run time
     * articleStyle is a plain int, and the constructors accept any value.
     */
    @IntDef({ARTICLE_SMALL, ARTICLE_BIG, ARTICLE_TWEET, ARTICLE_BOOKMARK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ArticleStyle {
    }

}

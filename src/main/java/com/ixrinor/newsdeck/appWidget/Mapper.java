/*
 * Converts stored article data into the objects Widget attaches to taps or opens directly: a video
 * becomes its type and URL, and an article becomes a single link.
 */
package com.ixrinor.newsdeck.appWidget;

import android.text.TextUtils;

import com.ixrinor.newsdeck.appWidget.data.DataArticleObject;
import com.ixrinor.newsdeck.appWidget.data.DataVideoObject;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.ArticleVideo;

public class Mapper {

    public static DataVideoObject mapArticleToVideo(ArticleVideo articleVideo){

        DataVideoObject dataVideoObject = new DataVideoObject();
        dataVideoObject.type = articleVideo.getType();
        dataVideoObject.url = articleVideo.getUrl();
        return dataVideoObject;
    }

    public static DataArticleObject mapArticleToNews(Article article){

        DataArticleObject dataArticleObject = new DataArticleObject();
        // The AMP link wins whenever it is non-empty; otherwise the external URL is used, even if
        // that one is empty too.
        boolean isAMPAvailable = !TextUtils.isEmpty(article.getExtUrlAmp()) ;
        dataArticleObject.url = (isAMPAvailable)? article.getExtUrlAmp(): article.getExtUrl();
        return dataArticleObject;
    }
}

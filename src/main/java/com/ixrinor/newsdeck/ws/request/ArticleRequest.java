/*
 * Loads one article by its id, saves it through ArticleQuery and then emits the same object.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.data.query.ArticleQuery;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

/**
 * Get an article from it's id
 */
public final class ArticleRequest extends AbsRequest<Article> {


    private final long articleId;

    public ArticleRequest(long articleId) {
        this.articleId = articleId;
    }

    @Override
    public Observable<Article> asObservable() {
        return NewsDeckClient.getInstance()
                .getArticle(articleId)
                .map(new Func1<ResponseData<Article>, Article>() {
                    @Override
                    public Article call(final ResponseData<Article> articleResponse) {
                        // The save runs inside map, before any subscriber sees the article. An
                        // exception thrown here is delivered as onError instead of the article.
                        ArticleQuery.copyToRealmOrUpdate(articleResponse.data);
                        return articleResponse.data;
                    }
                });
    }
}

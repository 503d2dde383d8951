/*
 * Sends a bookmark call for the signed-in user, then mirrors the answer in the default Realm. A
 * non-null response body counts as bookmarked: a Bookmark keyed by the article id is saved.
 * Otherwise any stored Bookmark for that article is deleted. The Observable emits that boolean.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.BookmarkResult;
import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.Bookmark;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import io.realm.Realm;

import rx.Observable;
import rx.functions.Func1;

public final class BookmarkArticleRequest extends AbsRequest<Boolean> {

    private long articleId;

    public BookmarkArticleRequest(long articleId) {
        this.articleId = articleId;
    }

    @Override
    public Observable<Boolean> asObservable() {
        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

        // The user id is read from AuthManager when asObservable is called, not when the request
        // is built.
        return newsDeckClient.bookmarkArticle(AuthManager.getCurrentUserId(), articleId)
                .map(new Func1<ResponseData<BookmarkResult>, Boolean>() {
                    @Override
                    public Boolean call(final ResponseData<BookmarkResult> response) {
                        // The server's answer alone decides the local state, and a null data field
                        // leads to the delete branch.
                        final boolean isFavorite = response.data != null;

                        // Each emission opens its own Realm instance and closes it once the
                        // transaction has run.
                        Realm realm = Realm.getDefaultInstance();

                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                if (isFavorite) {
                                    // The Bookmark's key is the article id; one already stored here
                                    // is kept.
                                    Bookmark bookmark = new Bookmark();
                                    bookmark.setArticle(articleId);
                                    realm.copyToRealmOrUpdate(bookmark);
                                } else {
                                    // The lookup is by the article field, so nothing changes when
                                    // no bookmark was stored locally.
                                    Bookmark bookmark = realm.where(Bookmark.class)
                                            .equalTo("article", articleId)
                                            .findFirst();

                                    if (bookmark != null) {
                                        bookmark.deleteFromRealm();
                                    }
                                }
                            }
                        });

                        realm.close();

                        // Subscribers get the same flag that drove the local update.
                        return isFavorite;
                    }
                });
    }
}

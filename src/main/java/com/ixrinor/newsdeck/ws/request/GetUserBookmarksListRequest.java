/*
 * Loads one page of a user's favorite articles after first fetching that user's profile. The
 * own-profile endpoint is used when the id matches the signed-in user, and the member endpoint
 * otherwise. The profile result is not used; it only gates the favorites call. When the page
 * arrives, every local Bookmark is deleted and rebuilt from the page's articles, each article is
 * also saved through ArticleQuery, and the envelope is emitted unchanged.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.Bookmark;
import com.ixrinor.newsdeck.bo.realm.ProfileData;
import com.ixrinor.newsdeck.data.query.ArticleQuery;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import io.realm.Realm;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public final class GetUserBookmarksListRequest extends AbsRequest<ResponseData<List<Article>>> {

    private final int page;
    private final int count;
    private final long userId;

    public GetUserBookmarksListRequest(int page, int count, long userId) {
        this.page = page;
        this.count = count;
        this.userId = userId;
    }

    @Override
    public Observable<ResponseData<List<Article>>> asObservable() {

        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

        Observable<ResponseData<ProfileData>> profileObservable;
        if (AuthManager.getCurrentUserId() == userId) {
            profileObservable = newsDeckClient.getUserProfile(userId);
        } else {
            profileObservable = newsDeckClient.getUserMember(userId);
        }

        // flatMap with a result selector pairs each profile response with its favorites page, so
        // an error in the profile call ends the chain before favorites are requested.
        return profileObservable.flatMap(new Func1<ResponseData<ProfileData>, Observable<ResponseData<List<Article>>>>() {
                    @Override
                    public Observable<ResponseData<List<Article>>> call(ResponseData<ProfileData> profileDataResponse) {
                        return NewsDeckClient.getInstance().getUserFavorites(userId, page, count);
                    }
                },
                new Func2<ResponseData<ProfileData>, ResponseData<List<Article>>, ResponseData<List<Article>>>() {
                    @Override
                    public ResponseData<List<Article>> call(ResponseData<ProfileData> profileDataResponse, final ResponseData<List<Article>> bookmarksListResponse) {

                        Realm realm = Realm.getDefaultInstance();

                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // The whole Bookmark table is cleared, not just this page: loading
                                // a page of 20 leaves exactly those 20 articles bookmarked
                                // locally.
                                realm.delete(Bookmark.class);
                            }
                        });

                        // A null data field throws NullPointerException here, and the subscriber
                        // receives it as onError.
                        for (final Article article : bookmarksListResponse.data) {
                            ArticleQuery.copyToRealmOrUpdate(article);

                            // There is one transaction per article, so if one fails, the bookmarks
                            // created before it stay committed.
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // createObject takes the article id as the primary key and
                                    // throws if that key already exists. The table was emptied
                                    // above, so only a repeated id within this page can collide.
                                    Bookmark bookmark = realm.createObject(Bookmark.class, article.getIdentifier());
                                    realm.copyToRealmOrUpdate(bookmark);
                                }
                            });

                        }

                        realm.close();

                        return bookmarksListResponse;
                    }
                });
    }
}

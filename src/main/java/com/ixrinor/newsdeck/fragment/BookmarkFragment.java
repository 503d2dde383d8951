/*
 * Shows the signed-in user's favorite articles as a list by combining a network request with a
 * live Realm query of the favorites stored locally. The request only refreshes the stored data and
 * records its outcome in error and bookmarksRequested, while the query fills bookmarks and
 * bookmarksQueried. Both paths end in reloadBookmarks, which chooses between an error screen and
 * the list. onResume starts the query, onRetrieveBusinessObjects starts the request,
 * refreshContent restarts both, and onPause drops every subscription.
 */
package com.ixrinor.newsdeck.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.ArticleItem;
import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.ArticleStatus;
import com.ixrinor.newsdeck.data.query.ArticleQuery;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.recycler.HomeRecycler;
import com.ixrinor.newsdeck.recycler.TopPaddingDecoration;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.ws.request.GetUserBookmarksListRequest;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.analytics.AnalyticsLogger;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.recyclerview.SmartRecyclerAdapter;
import com.smartnsoft.recyclerview.SmartRecyclerViewWrapper;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@AnalyticsLogger.AnalyticsTagLoggerAnnotation(tag = "my_favorites")
@ActivityAnnotations.FragmentAnnotation(homeAsBack = true, layoutIdentifier = R.layout.recycler_fragment)
public final class BookmarkFragment extends NewsDeckFragment implements SwipeRefreshLayout.OnRefreshListener,
        NewsDeckFragment.BookmarkListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private View emptyView;

    private TextView emptyContent;

    private SmartRecyclerAdapter recyclerAdapter;

    /**
     * Latest result of the Realm favorites query; it stays null until the first emission.
     */
    private RealmResults<Article> bookmarks;

    /**
     * Failure of the last request, or null after a success; refreshContent leaves it unchanged.
     */
    private Throwable error;

    /**
     * True once the current request has ended, whether it failed or succeeded; refreshContent
     * resets it.
     */
    private boolean bookmarksRequested;

    /**
     * Set on the first query emission and never cleared.
     */
    private boolean bookmarksQueried;

    /**
     * The live query subscription, kept separately so that starting a new query can end the
     * previous one.
     */
    private Subscription bookmarkSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.emptyView);

        emptyContent = view.findViewById(R.id.noContentText);
        emptyContent.setText(R.string.no_bookmarks);

        recyclerAdapter = new SmartRecyclerAdapter(getActivity(), inflater, true);
        // The category is built from this instance's identity hash, so each fragment instance uses
        // its own value.
        recyclerAdapter.setIntentFilterCategory(String.valueOf(System.identityHashCode(this)));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Change animations are turned off on the next line so that rows rebound on each Realm
        // update are redrawn in place rather than cross-faded.
        recyclerView.addItemDecoration(new TopPaddingDecoration());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(recyclerAdapter);

        // The pull gesture is off, so refreshes arrive through refreshContent callers such as
        // onBookmarkUpdated.
        swipeRefreshLayout.setEnabled(false);

        getAggregate().setToolbarTitle(getString(R.string.my_favorites));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        queryBookmarks();
    }

    @Override
    public void onRetrieveBusinessObjects() throws LifeCycle.BusinessObjectUnavailableException {
        super.onRetrieveBusinessObjects();

        requestBookmarks();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing drops the pending request and the Realm listener, so no callback reaches the
        // views while the fragment is paused. onResume restarts only the query.
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    @Override
    public void onBookmarkUpdated(long articleId) {
        refreshContent();
    }

    @Override
    public void onRefresh() {
        refreshContent();
    }

    /**
     * Clearing bookmarksRequested keeps a stale failure from showing the error screen before the
     * new request ends. The adapter is emptied so the list is rebuilt from the next query
     * emission.
     */
    @Override
    protected void refreshContent() {
        showLoading(true);
        bookmarksRequested = false;
        recyclerAdapter.removeAll();

        queryBookmarks();
        requestBookmarks();
    }

    private void requestBookmarks() {
        displayNoConnectivityError(false);

        // Asks for page 1 with 50 items. onNext records success and queries again, since the query
        // picks its articles from the bookmarks stored when it starts; the displayed list comes
        // from the Realm query.
        subscriptions.add(new GetUserBookmarksListRequest(1, 50, AuthManager.getCurrentUserId())
                .asObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SmartSubscriber<ResponseData<List<Article>>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        error = throwable;
                        bookmarksRequested = true;
                        displayNoConnectivityError(true);

                        reloadBookmarks();
                    }

                    @Override
                    public void onNext(ResponseData<List<Article>> businessObject) {
                        if (Smartable.log.isInfoEnabled()) {
                            Smartable.log.info("Success requesting bookmarks");
                        }

                        error = null;
                        bookmarksRequested = true;
                        queryBookmarks();
                    }
                }));
    }

    private void queryBookmarks() {
        // Only one live query may feed reloadBookmarks, so the previous one is ended before
        // subscribing again.
        if (bookmarkSubscription != null && !bookmarkSubscription.isUnsubscribed()) {
            bookmarkSubscription.unsubscribe();
        }

        // Each emission replaces bookmarks and redraws the list, so changes to stored favorites
        // appear without a new request.
        bookmarkSubscription = ArticleQuery.findAllFavoritesAsync(realm)
                .subscribe(new SmartSubscriber<RealmResults<Article>>() {
                    @Override
                    public void onNext(RealmResults<Article> businessObject) {
                        bookmarks = businessObject;
                        bookmarksQueried = true;

                        reloadBookmarks();
                    }
                });
        subscriptions.add(bookmarkSubscription);
    }

    private void reloadBookmarks() {
        // The error screen appears only when the request has failed and no favorite is stored.
        // Otherwise local favorites are shown even after a failed request.
        if ((bookmarks == null || bookmarks.isEmpty()) && error != null && bookmarksRequested) {
            showLoading(false);

            // Retry shows loading and repeats only the network request; if that request succeeds,
            // it runs the query again.
            getAggregate().getLoadingErrorAndRetryAggregate().showException(getActivity(), (Smartable) getActivity(), error, new Runnable() {
                @Override
                public void run() {
                    showLoading(true);
                    requestBookmarks();
                }
            });
        } else {
            subscriptions.add(Observable.just(bookmarks)
                    .subscribe(new SmartSubscriber<RealmResults<Article>>() {
                        @Override
                        public void onNext(RealmResults<Article> articles) {
                            List<SmartRecyclerViewWrapper<?>> wrappers = new ArrayList<>();

                            for (Article article : articles) {
                                // Favorites with a null or empty title get no row. With three
                                // favorites of which one is untitled, two rows appear, and if none
                                // has a title the empty view is shown.
                                if (!TextUtils.isEmpty(article.getTitle())) {
                                    // Twitter favorites use the tweet layout, and all others use
                                    // the bookmark layout.
                                    boolean isTweet = article.getStatus() == ArticleStatus.STATUS_TWITTER;

                                    wrappers.add(new HomeRecycler.ArticleWrapper(article, isTweet ? ArticleItem.ARTICLE_TWEET : ArticleItem.ARTICLE_BOOKMARK, getLayoutInflater()));
                                }
                            }

                            recyclerAdapter.setWrappers(wrappers);

                            // INVISIBLE hides the empty view but keeps its layout space.
                            emptyView.setVisibility(wrappers.isEmpty() ? View.VISIBLE : View.INVISIBLE);

                            // Loading stays visible until the query has emitted at least once and
                            // either the request has ended or bookmarks is set.
                            if (bookmarksQueried && (bookmarksRequested || bookmarks != null)) {
                                swipeRefreshLayout.setRefreshing(false);

                                showLoading(false);
                            }
                        }
                    }));
        }
    }

}

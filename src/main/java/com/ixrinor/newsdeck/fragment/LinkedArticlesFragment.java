/*
 * Shows a main article followed by the articles stored as its duplicates, in a list with
 * swipe-to-refresh. On resume it subscribes to a local Realm query for the article, copies its
 * duplicates into linkedArticles and rebuilds the adapter. A network ArticleRequest for the same
 * id runs alongside it, and its outcome sets error and articleRequested. reloadArticles combines
 * both sources: it shows a retry screen or builds the rows, and it ends the loading state.
 * loadingArticle makes load-more broadcasts wait until the current load has finished, and all
 * subscriptions are dropped on pause and recreated on resume.
 */
package com.ixrinor.newsdeck.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.ArticleItem;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.data.query.ArticleQuery;
import com.ixrinor.newsdeck.recycler.HomeRecycler;
import com.ixrinor.newsdeck.recycler.TopPaddingDecoration;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.ws.request.ArticleRequest;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.analytics.AnalyticsLogger;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.recyclerview.SmartRecyclerAdapter;
import com.smartnsoft.recyclerview.SmartRecyclerViewWrapper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fragment to display articles which deal with the same subject as a main article.
 */
@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.recycler_fragment)
@AnalyticsLogger.AnalyticsTagLoggerAnnotation(tag = "linked_articles")
public class LinkedArticlesFragment
    extends NewsDeckFragment
    implements SwipeRefreshLayout.OnRefreshListener, AppPublics.BroadcastListenersProvider
{

  /**
   * Key of the fragment argument that holds the article id. If the key is absent, articleId keeps
   * its default of 0.
   */
  public static final String ARTICLE_ID_EXTRA = "articleIdExtra";

  /**
   * Action that triggers another network request. The listener only receives it when the broadcast
   * carries this instance's identity-hash category.
   */
  public static final String ARTICLES_LOAD_MORE_ACTION = "articlesLoadMoreAction";

  public static final int ARTICLES_BATCH_COUNT = 20;

  /**
   * Duplicates of the main article. Each query emission replaces them, and refreshContent empties
   * them.
   */
  private final List<Article> linkedArticles = new ArrayList<>();

  private SwipeRefreshLayout swipeRefreshLayout;

  private RecyclerView recyclerView;

  private SmartRecyclerAdapter recyclerAdapter;

  private Subscription articleSubscription;

  private Article article;

  private long articleId;

  /**
   * Starts true, so load-more broadcasts are ignored until reloadArticles first ends the loading
   * state.
   */
  private boolean loadingArticle = true;

  /**
   * Last network failure; a successful request clears it. When it is set and there are no linked
   * articles, reloadArticles shows the retry screen instead of the list.
   */
  private Throwable error;

  /**
   * Set once the network request ends, whether it succeeds or fails. Together with a non-empty
   * linkedArticles, it allows reloadArticles to hide the loading indicator.
   */
  private boolean articleRequested;

  @Override
  public AppPublics.BroadcastListener getBroadcastListener(int broadcastListenerIndex)
  {
    // getBroadcastListenersCount returns 2, so index 0 is the parent's listener and index 1 gets
    // the load-more listener below.
    if (broadcastListenerIndex == 0)
    {
      return super.getBroadcastListener();
    }
    else
    {
      return new AppPublics.BroadcastListener()
      {

        @Override
        public IntentFilter getIntentFilter()
        {
          final IntentFilter intentFilter = new IntentFilter();
          intentFilter.addAction(ARTICLES_LOAD_MORE_ACTION);
          // Uses the same identity-hash string given to the adapter as its intent filter category,
          // which ties the filter to this fragment instance.
          intentFilter.addCategory(String.valueOf(System.identityHashCode(LinkedArticlesFragment.this)));
          return intentFilter;
        }

        @Override
        public void onReceive(Intent intent)
        {
          // Broadcasts that arrive while a load is running are dropped, so requests do not stack
          // up.
          if (ARTICLES_LOAD_MORE_ACTION.equals(intent.getAction()) && !loadingArticle)
          {
            loadingArticle = true;
            requestArticle();
          }
        }

      };
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Without arguments the fragment keeps articleId at 0.
    if (getArguments() != null)
    {
      if (getArguments().containsKey(ARTICLE_ID_EXTRA))
      {
        articleId = getArguments().getLong(ARTICLE_ID_EXTRA);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
  {
    final View view = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    recyclerView = view.findViewById(R.id.recyclerView);

    swipeRefreshLayout.setOnRefreshListener(this);

    recyclerAdapter = new SmartRecyclerAdapter(getActivity(), layoutInflater, true);
    recyclerAdapter.setIntentFilterCategory(String.valueOf(System.identityHashCode(this)));

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.addItemDecoration(new TopPaddingDecoration());

    // Prevent change animations in RecyclerView
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    recyclerView.setAdapter(recyclerAdapter);

    getAggregate().setToolbarTitle(getString(R.string.linked_articles));

    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // The query is subscribed again on every resume because onPause clears all subscriptions.
    queryArticle();
  }

  @Override
  public void onRetrieveBusinessObjects() throws LifeCycle.BusinessObjectUnavailableException
  {
    super.onRetrieveBusinessObjects();

    requestArticle();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    if (subscriptions != null)
    {
      subscriptions.clear();
    }
  }

  @Override
  public void onRefresh()
  {
    refreshContent();
  }

  @Override
  public int getBroadcastListenersCount()
  {
    return 2;
  }

  @Override
  protected void refreshContent()
  {
    // Swipe stays disabled until reloadArticles ends the loading state and enables it again.
    swipeRefreshLayout.setEnabled(false);
    showLoading(true);

    // Resetting both flags keeps the loading indicator visible until the new request reports, even
    // when the query re-emits the cached duplicates first.
    loadingArticle = true;
    articleRequested = false;

    linkedArticles.clear();
    recyclerAdapter.removeAll();

    queryArticle();
    requestArticle();
  }

  private void queryArticle()
  {
    // Drops the previous query subscription so that only one subscriber writes article and
    // linkedArticles.
    if (articleSubscription != null && !articleSubscription.isUnsubscribed())
    {
      articleSubscription.unsubscribe();
    }

    articleSubscription = ArticleQuery.findFirstAsync(realm, articleId).subscribe(new SmartSubscriber<Article>()
    {

      @Override
      public void onNext(Article businessObject)
      {
        article = businessObject;

        linkedArticles.clear();
        linkedArticles.addAll(article.getDuplicates());

        reloadArticles();
      }

    });
    subscriptions.add(articleSubscription);
  }

  private void requestArticle()
  {
    subscriptions.add(
        new ArticleRequest(articleId)
            .asObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SmartSubscriber<Article>()
            {

              @Override
              public void onError(Throwable e)
              {
                super.onError(e);
                // If cached duplicates exist, reloadArticles still shows them and ends loading,
                // because articleRequested is now true. With none, it shows the retry screen.
                error = e;
                articleRequested = true;
                displayNoConnectivityError(true);
                reloadArticles();
              }

              @Override
              public void onNext(Article article)
              {
                if (Smartable.log.isInfoEnabled())
                {
                  Smartable.log.info("Success requesting article with id: " + articleId);
                }
                // Only records success. This callback does not rebuild the list itself.
                error = null;
                articleRequested = true;
              }

            })
    );
  }

  private void reloadArticles()
  {
    // For example, a failed request before any duplicate is known shows the exception with a retry
    // action. Three cached duplicates with the same error still go to the else branch and are
    // shown.
    if (error != null && linkedArticles.isEmpty())
    {
      showLoading(false);

      getAggregate().getLoadingErrorAndRetryAggregate().showException(getActivity(), (Smartable) getActivity(), error, new Runnable()
      {
        @Override
        public void run()
        {
          // Retry repeats only the network request, not the local query.
          showLoading(true);
          requestArticle();
        }
      });
    }
    else
    {
      subscriptions.add(
          Observable.just(linkedArticles)
              .flatMap(new Func1<List<Article>, Observable<Article>>()
              {
                @Override
                public Observable<Article> call(List<Article> articles)
                {
                  return Observable.from(articles);
                }
              })
              .map(new Func1<Article, SmartRecyclerViewWrapper<?>>()
              {
                @Override
                public SmartRecyclerViewWrapper<?> call(Article article)
                {
                  // Articles with at least one video use the big layout, and all others use the
                  // small one.
                  final boolean videoArticle = !article.getVideos().isEmpty();

                  return new HomeRecycler.ArticleWrapper(article, videoArticle ? ArticleItem.ARTICLE_BIG : ArticleItem.ARTICLE_SMALL, getLayoutInflater());
                }
              })
              .toList()
              .subscribe(new SmartSubscriber<List<SmartRecyclerViewWrapper<?>>>()
              {

                @Override
                public void onNext(List<SmartRecyclerViewWrapper<?>> wrappers)
                {
                  // The main article always comes first, in the big layout. Three duplicates
                  // therefore produce four rows.
                  wrappers.add(0, new HomeRecycler.ArticleWrapper(article, ArticleItem.ARTICLE_BIG, getLayoutInflater()));

                  recyclerAdapter.setWrappers(wrappers);

                  // The list is shown at once, but loading only ends when the request has reported
                  // or duplicates exist. This is also what reopens load-more.
                  if (articleRequested || !linkedArticles.isEmpty())
                  {
                    showLoading(false);
                    swipeRefreshLayout.setEnabled(true);
                    loadingArticle = false;
                  }
                }

              })
      );
    }
  }

}

/*
 * Builds the home feed: a navigation row, trends, current articles, a tweet selection, and one
 * block per rubric with its articles and a "more" row. Two sources feed it. queryHome listens to
 * the locally stored Home through HomeQuery and rebuilds on each emission. requestHome fetches
 * over the network through HomeRequest and rebuilds only on error, since its onNext just records
 * success. reloadHome then either rebuilds the adapter's wrappers or shows the error screen, using
 * the cached home and the homeQueried, homeRequested and error fields. A pull to refresh or a
 * reload broadcast for this instance restarts both sources.
 */
package com.ixrinor.newsdeck.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.ArticleItem;
import com.ixrinor.newsdeck.bo.TitleItem;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.ArticleStatus;
import com.ixrinor.newsdeck.bo.realm.ConfigType;
import com.ixrinor.newsdeck.bo.realm.Home;
import com.ixrinor.newsdeck.bo.realm.Rubric;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.data.query.HomeQuery;
import com.ixrinor.newsdeck.recycler.HomeRecycler;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.ws.request.HomeRequest;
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
import rx.schedulers.Schedulers;

/**
 * Fragment that will list all rubric
 */
@AnalyticsLogger.AnalyticsTagLoggerAnnotation(tag = "home")
@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.recycler_fragment)
public class HomeFragment
    extends NewsDeckFragment
    implements SwipeRefreshLayout.OnRefreshListener, NewsDeckFragment.BookmarkListener, AppPublics.BroadcastListenersProvider
{
  /**
   * Action of the reload broadcast. The filter also requires a category holding this fragment's
   * identity hash, so an instance reloads only on broadcasts carrying its own category.
   */
  public final static String RELOAD_HOME_ACTION = "reloadHomeAction";
  private SmartRecyclerAdapter recyclerAdapter;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout swipeRefreshLayout;
  private boolean loadingHome;
  private Home home;
  /**
   * True once the local query has emitted. It is never reset, so from then on a cached home alone
   * can end the loading state.
   */
  private boolean homeQueried;
  /**
   * True once the network request has ended, with success or error. refreshContent resets it, so
   * loading waits for the new request unless a home is cached.
   */
  private boolean homeRequested;
  private Pair<Boolean, Integer> scrollToPosition;
  private Subscription homeSubscription;
  /**
   * Last network failure, cleared on success. When no home is cached, it turns reloadHome into the
   * error screen.
   */
  private Throwable error;


  @Override
  public AppPublics.BroadcastListener getBroadcastListener(int listenerId)
  {
    // Id 0 keeps the base fragment's listener. Any other id, which with a count of 2 means only id
    // 1, gets the reload listener.
    if (listenerId == 0)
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
          IntentFilter intentFilter = new IntentFilter(RELOAD_HOME_ACTION);
          // The category is this object's identity hash, the same string given to the adapter in
          // onCreateView, so broadcasts tagged for another HomeFragment instance don't match.
          intentFilter.addCategory(String.valueOf(System.identityHashCode(HomeFragment.this)));
          return intentFilter;
        }

        @Override
        public void onReceive(Intent intent)
        {
          if (RELOAD_HOME_ACTION.equals(intent.getAction()) == true)
          {

            refreshContent();

          }
        }
      };
    }
  }

  @Override
  public int getBroadcastListenersCount()
  {
    return 2;
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
  {
    final View rootView = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
    swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
    recyclerView = rootView.findViewById(R.id.recyclerView);
    swipeRefreshLayout.setOnRefreshListener(this);
    recyclerAdapter = new SmartRecyclerAdapter(getActivity(), layoutInflater, true);
    // The adapter gets the same category string as the reload listener's filter.
    recyclerAdapter.setIntentFilterCategory(String.valueOf(System.identityHashCode(this)));
    // Change animations are turned off next, so notifyItemChanged in onBookmarkUpdated rebinds a
    // row without the default cross-fade.
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    recyclerView.setAdapter(recyclerAdapter);
    // The toolbar may be absent; when it is present, tapping its logo scrolls the list back to the
    // top.
    if (getAggregate().getToolbar() != null)
    {
      getAggregate().getToolbar().findViewById(R.id.logo).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          recyclerView.scrollToPosition(0);
        }
      });
    }
    return (rootView);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // onPause clears subscriptions, dropping the local query, so the query is started again on
    // every resume.
    queryHome();
  }

  @Override
  public void onRetrieveBusinessObjects() throws LifeCycle.BusinessObjectUnavailableException
  {
    super.onRetrieveBusinessObjects();
    // The network fetch starts from this lifecycle step, separately from the local query started
    // in onResume.
    requestHome();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    if (subscriptions != null)
    {
      // Every tracked subscription, including the home query, is dropped here; queryHome runs
      // again in onResume.
      subscriptions.clear();
    }
  }

  @Override
  public void onRefresh()
  {
    refreshContent();
  }

  @Override
  protected void refreshContent()
  {
    // homeRequested is reset and the list emptied before both sources restart, so loading stays
    // shown until the new request ends, unless a cached home is queried.
    showLoading(true);
    homeRequested = false;
    recyclerAdapter.removeAll();
    queryHome();
    requestHome();
  }

  @Override
  public void onBookmarkUpdated(long articleId)
  {
    // Finds the row whose ArticleWrapper matches the article id. A negative position means the
    // article is not listed, and nothing is redrawn.
    int position = recyclerAdapter.getItemPosition(articleId, null, HomeRecycler.ArticleWrapper.class, SmartRecyclerAdapter.ComparisonType.WRAPPER_TYPE);
    if (position >= 0)
    {
      recyclerAdapter.notifyItemChanged(position);
    }
  }

  private void queryHome()
  {
    // Only one local query listener is kept. Without this unsubscribe, each refresh or resume
    // would add another listener that rebuilds the list on every emission.
    if (homeSubscription != null && !homeSubscription.isUnsubscribed())
    {
      homeSubscription.unsubscribe();
    }
    homeSubscription = HomeQuery.findFirst(realm)
        .subscribe(new SmartSubscriber<Home>()
        {
          @Override
          public void onNext(Home businessObject)
          {
            home = businessObject;
            homeQueried = true;
            reloadHome();
          }
        });
    subscriptions.add(homeSubscription);
  }

  private void requestHome()
  {
    // Any earlier no-connectivity error is hidden before the new attempt; onError shows it again.
    displayNoConnectivityError(false);
    subscriptions.add(new HomeRequest()
        .asObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SmartSubscriber<Home>()
        {

          @Override
          public void onError(Throwable throwable)
          {
            super.onError(throwable);
            // On failure the error is kept and homeRequested is still set, so reloadHome can end
            // loading with the cached home or switch to the error screen.
            error = throwable;
            homeRequested = true;
            displayNoConnectivityError(true);
            reloadHome();
          }

          @Override
          public void onNext(final Home businessObject)
          {
            if (Smartable.log.isInfoEnabled())
            {
              Smartable.log.info("Success requesting home");
            }
            // Success only updates the flags; the list is not rebuilt here but from the local
            // query's emissions.
            error = null;
            homeRequested = true;
          }
        }));
  }

  private void reloadHome()
  {
    // The error screen appears only when both hold: no cached home, and a failed request. Any
    // other case rebuilds the list.
    if (home != null || error == null || !homeRequested)
    {
      // Observable.just with no scheduler emits synchronously, so the wrappers are built on the
      // calling thread, here the main thread.
      subscriptions.add(Observable.just(home)
          .subscribe(new SmartSubscriber<Home>()
          {

            @Override
            public void onNext(Home home)
            {
              List<SmartRecyclerViewWrapper<?>> wrappers = new ArrayList<SmartRecyclerViewWrapper<?>>();
              // The excluded ids filter current articles by their type and whole rubrics by their
              // identifier.
              List<Long> excludedTypes = ConfigQuery.findAllExcludedTypes(realm, true);

              wrappers.add(new HomeRecycler.HomeNavWrapper());
              wrappers.add(new HomeRecycler.TrendsWrapper(home.getTrends(), getLayoutInflater()));
              wrappers.add(new HomeRecycler.TitleWrapper(new TitleItem(0, getString(R.string.currently))));
              // i counts articles actually added, so the first shown one is big even when earlier
              // ones were skipped; after that only articles with videos are big. For example, A
              // (titled, no video), B (empty title), C (video) and D (no video) give A big, B
              // skipped, C big and D small.
              int i = 0;
              for (Article article : home.getCurrently())
              {
                if (!excludedTypes.contains(article.getType()))
                {
                  boolean big = true;

                  if (i != 0)
                  {
                    big = !article.getVideos().isEmpty();
                  }

                  if (!TextUtils.isEmpty(article.getTitle()))
                  {
                    wrappers.add(new HomeRecycler.ArticleWrapper(article, big ? ArticleItem.ARTICLE_BIG : ArticleItem.ARTICLE_SMALL, getLayoutInflater()));
                    i++;
                  }
                }
              }

              wrappers.add(new HomeRecycler.TitleWrapper(new TitleItem(
                  R.drawable.ic_twitter,
                  getString(R.string.twitter_selection),
                  0L,
                  ContextCompat.getColor(getContext(), R.color.twitter_blue),
                  ContextCompat.getColor(getContext(), R.color.foreground_inverted))));

              for (Article tweet : home.getTweets())
              {
                // Tweets appear only when they have content, all using the tweet layout tinted
                // twitter blue.
                if (!TextUtils.isEmpty(tweet.getContent()))
                {
                  wrappers.add(new HomeRecycler.ArticleWrapper(
                      new ArticleItem(tweet, ArticleItem.ARTICLE_TWEET, ContextCompat.getColor(getContext(), R.color.twitter_blue)),
                      getLayoutInflater()));
                }
              }

              for (Rubric rubric : home.getRubrics())
              {

                if (!excludedTypes.contains(rubric.getIdentifier()))
                {
                  // Each rubric's colours come from its config type. An empty colour string leaves
                  // 0; otherwise Color.parseColor turns a string such as #FF0000 into an int.
                  ConfigType configType = ConfigQuery.findFirstType(realm, rubric.getIdentifier());
                  int backgroundColor = 0;

                  if (!TextUtils.isEmpty(configType.getBackgroundColor()))
                  {
                    backgroundColor = Color.parseColor(configType.getBackgroundColor());
                  }
                  int foregroundColor = 0;

                  if (!TextUtils.isEmpty(configType.getFontColor()))
                  {
                    foregroundColor = Color.parseColor(configType.getFontColor());
                  }
                  wrappers.add(new HomeRecycler.TitleWrapper(new TitleItem(0, rubric.getName(),
                      rubric.getKeywordId(), backgroundColor, foregroundColor)));
                  // The big/small count restarts for each rubric, so every rubric's first kept
                  // article is big.
                  i = 0;
                  for (Article article : rubric.getArticles())
                  {
                    boolean big = true;

                    if (i != 0)
                    {
                      big = !article.getVideos().isEmpty();
                    }
                    // A status of 3 marks a tweet
                    boolean isTweet = article.getStatus() == ArticleStatus.STATUS_TWITTER;
                    // && binds before ||: a non-tweet is skipped without a title, a tweet without
                    // content. Skipped articles don't advance i.
                    if (!isTweet && TextUtils.isEmpty(article.getTitle()) || isTweet && TextUtils.isEmpty(article.getContent()))
                    {
                      continue;
                    }
                    wrappers.add(new HomeRecycler.ArticleWrapper(new ArticleItem(article, isTweet ? ArticleItem.ARTICLE_TWEET : (big ? ArticleItem.ARTICLE_BIG : ArticleItem.ARTICLE_SMALL), backgroundColor),
                        getLayoutInflater()));
                    i++;
                  }
                  wrappers.add(new HomeRecycler.MoreWrapper(new TitleItem(0,
                      getString(R.string.all_news, rubric.getName()),
                      rubric.getKeywordId(),
                      backgroundColor,
                      foregroundColor)));
                }
              }
              recyclerAdapter.setWrappers(wrappers);
              // Loading ends only once the local query has emitted and either the request has
              // ended or a home is cached. Until then the list is shown but the spinner stays.
              if (homeQueried && (homeRequested || home != null))
              {
                swipeRefreshLayout.setRefreshing(false);
                showLoading(false);
                loadingHome = false;
              }
            }
          }));
    }
    else
    {
      showLoading(false);
      // Retry restarts only the network request; the local query subscription from queryHome is
      // left in place.
      getAggregate().getLoadingErrorAndRetryAggregate().showException(getActivity(), (Smartable) getActivity(), error, new Runnable()
      {
        @Override
        public void run()
        {
          showLoading(true);
          requestHome();
        }
      });
    }
  }
}

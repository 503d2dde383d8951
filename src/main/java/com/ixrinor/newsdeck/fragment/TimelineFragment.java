/*
 * Shows one paged timeline of articles for the preset held in a TimelineConfiguration. The same
 * list can be keyword tabs, a Twitter feed, a global selection or a search. Two sources fill the
 * shared articles list: queryTimeline reads the timeline stored in Realm, and requestTimeline
 * fetches pages from the web service, keeping the paging state in meta. After either one changes
 * the list, reloadTimeline rebuilds every recycler row from it. The last row is a loading item
 * whose intent, scoped to this instance by its identity hash, comes back through a broadcast
 * listener to ask for the next page. The loadingTimeline flag lets only one page load run at a
 * time.
 */
package com.ixrinor.newsdeck.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrinor.newsdeck.NewsDeckApplication;
import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.ArticleItem;
import com.ixrinor.newsdeck.bo.Meta;
import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.TimelineConfiguration;
import com.ixrinor.newsdeck.bo.TitleItem;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.ArticleStatus;
import com.ixrinor.newsdeck.bo.realm.ConfigIntro;
import com.ixrinor.newsdeck.bo.realm.Keyword;
import com.ixrinor.newsdeck.bo.realm.Timeline;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.data.query.KeywordQuery;
import com.ixrinor.newsdeck.data.query.TimelineQuery;
import com.ixrinor.newsdeck.recycler.HomeRecycler;
import com.ixrinor.newsdeck.recycler.TimelineRecycler;
import com.ixrinor.newsdeck.recycler.WrapperType;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.widget.CustomTabLayout;
import com.ixrinor.newsdeck.ws.request.TimelineRequest;
import com.smartnsoft.droid4me.LifeCycle;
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
 * Fragment built on the recycler_fragment layout. It listens to its tabs, to pull-to-refresh, to
 * bookmark changes and to the load-more broadcast.
 */
@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.recycler_fragment)
public class TimelineFragment extends NewsDeckFragment implements TabLayout.OnTabSelectedListener, SwipeRefreshLayout.OnRefreshListener, NewsDeckFragment.BookmarkListener, AppPublics.BroadcastListenersProvider {

  /**
   * Arguments key under which onCreate expects the serialized TimelineConfiguration.
   */
  public static final String TIMELINE_CONFIGURATION_EXTRA = "timelineConfigurationExtra";

  /**
   * Broadcast action carried by the loading row's intent; the listener at index 1 turns it into a
   * request for the next page.
   */
  public static final String TIMELINE_LOAD_MORE_ACTION = "timelineLoadMoreAction";

  /** Number of articles requested per page */
  public static final int TIMELINE_BATCH_COUNT = 20;

  /**
   * Holds the Timeline / Currently / Tweets tabs, shown only for keyword presets.
   */
  private CustomTabLayout tabLayout;

  /**
   * Query field, shown only for the search preset.
   */
  private EditText searchInput;

  private View emptyView;

  private SwipeRefreshLayout swipeRefreshLayout;

  private RecyclerView recyclerView;

  private SmartRecyclerAdapter recyclerAdapter;

  /**
   * Articles shared by the Realm query and the web requests; reloadTimeline builds the rows from
   * this list alone.
   */
  private final List<Article> articles = new ArrayList<>();

  /**
   * Last request failure, cleared on the next success. While it is set, no loading row is added,
   * which stops pagination.
   */
  private Throwable error;

  /**
   * Set once a web answer or error arrives. Until then, an empty list must not end the loading
   * state.
   */
  private boolean timelineRequested;

  /**
   * Starts true so load-more broadcasts are ignored until the first reload finishes;
   * reloadTimeline clears it when rows are ready.
   */
  private boolean loadingTimeline = true;

  private Timeline timeline;

  /**
   * Paging data from the last successful response. Null means the next request is for page 1.
   */
  private Meta meta;

  /**
   * Subscription to the stored Realm timeline, replaced on each queryTimeline call.
   */
  private Subscription timelineSubscription;

  /**
   * The request in flight, dropped when the next one starts so that its late answer cannot fill
   * another search, tab or page.
   */
  private Subscription requestSubscription;

  /**
   * Current preset and filters. It is replaced by switchTimeline and edited in place by the search
   * field.
   */
  private TimelineConfiguration timelineConfiguration;

  /**
   * Index 0 keeps the parent's listener; any other index gives the load-more listener.
   * getBroadcastListenersCount makes that exactly indices 0 and 1.
   */
  @Override
  public AppPublics.BroadcastListener getBroadcastListener(int index) {
    if (index == 0) {
      return super.getBroadcastListener();
    }
    return new AppPublics.BroadcastListener() {
      @Override
      public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TIMELINE_LOAD_MORE_ACTION);
        // Category set to this instance's identity hash, the same value given to the adapter and
        // the loading intent. Only this fragment reacts to its own load-more intents.
        intentFilter.addCategory(String.valueOf(System.identityHashCode(TimelineFragment.this)));
        return intentFilter;
      }

      @Override
      public void onReceive(Intent intent) {
        if (TIMELINE_LOAD_MORE_ACTION.equals(intent.getAction())) {
          // Ignore the request while a load is already in progress
          if (!loadingTimeline) {
            loadingTimeline = true;
            requestTimeline();
          }
        }
      }
    };
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Every later method reads timelineConfiguration without a check, so the arguments must carry
    // it under TIMELINE_CONFIGURATION_EXTRA.
    if (getArguments() != null && getArguments().containsKey(TIMELINE_CONFIGURATION_EXTRA)) {
      timelineConfiguration = (TimelineConfiguration) getArguments().getSerializable(TIMELINE_CONFIGURATION_EXTRA);
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    tabLayout = view.findViewById(R.id.tabLayout);
    searchInput = view.findViewById(R.id.searchInput);
    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    recyclerView = view.findViewById(R.id.recyclerView);
    emptyView = view.findViewById(R.id.emptyView);

    tabLayout.setTypeface(NewsDeckApplication.getTypefaceManager().getTypeface(getContext(), NewsDeckApplication.Typefaces.OswaldRegular));

    swipeRefreshLayout.setOnRefreshListener(this);

    recyclerAdapter = new SmartRecyclerAdapter(getActivity(), inflater, true);
    // Same per-instance category as the load-more filter, so intents raised by this adapter stay
    // with this fragment.
    recyclerAdapter.setIntentFilterCategory(String.valueOf(System.identityHashCode(this)));

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    recyclerView.setAdapter(recyclerAdapter);

    Toolbar toolbar = getAggregate().getToolbar();
    if (toolbar != null) {
      // Tapping the toolbar logo or title jumps back to the top of the list.
      View.OnClickListener logoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          recyclerView.scrollToPosition(0);
        }
      };
      toolbar.findViewById(R.id.logo).setOnClickListener(logoClickListener);
      toolbar.findViewById(R.id.title).setOnClickListener(logoClickListener);
    }

    // Keyword presets show the Timeline / Currently / Tweets tabs
    if (timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_KEYWORD
        || timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_KEYWORD_NOW
        || timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_KEYWORD_TWEETS) {
      tabLayout.addTab(getString(R.string.timeline).toUpperCase());
      tabLayout.addTab(getString(R.string.currently).toUpperCase());
      tabLayout.addTab(getString(R.string.tweets).toUpperCase());
      tabLayout.addOnTabSelectedListener(this);
      tabLayout.setVisibility(View.VISIBLE);
    }

    // Search preset
    if (timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_SEARCH) {
      // With no keyword, the toolbar gets the generic search title; otherwise the existing title
      // stays.
      if (timelineConfiguration.keywords.isEmpty()) {
        // Update toolbar title
        getAggregate().setToolbarTitle(getString(R.string.search));
      }

      searchInput.setVisibility(View.VISIBLE);
      searchInput.setText(timelineConfiguration.search);
      searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
          // Only the keyboard's search action starts a query. Returning true consumes it, and any
          // other action is left to the default handling.
          if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

            // Rows and list are emptied first so results of the previous query never mix with the
            // new ones.
            articles.clear();
            recyclerAdapter.removeAll();

            String search = searchInput.getText().toString();
            timelineConfiguration.search = search;
            getAggregate().getAnalyticsSender().logEvent("search", "search", search);

            // Reset so the reload driven by this search keeps the spinner until its answer
            // arrives.
            timelineRequested = false;
            // A new search starts again from the first page
            meta = null;
            showLoading(true);

            // Any stored-timeline subscription is dropped; requestTimeline separately drops the
            // pending web request.
            if (timelineSubscription != null && !timelineSubscription.isUnsubscribed()) {
              timelineSubscription.unsubscribe();
            }
            requestTimeline();
            return true;
          }
          return false;
        }
      });
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The screen hit, numbered 1, is sent only while no page beyond the first is loaded. For
    // example, with meta.page 3 nothing is sent on resume.
    if (meta == null || meta.page == 1) {
      // Update Google Analytics screen
      String screenNameWithCount = getGoogleAnalyticsScreenName();
      if (!TextUtils.isEmpty(screenNameWithCount)) {
        getAggregate().getAnalyticsSender().sendScreen(screenNameWithCount + 1);
      }
    }

    // onPause clears subscriptions, so each resume subscribes to the stored timeline again.
    queryTimeline();
  }

  @Override
  public void onRetrieveBusinessObjects() throws LifeCycle.BusinessObjectUnavailableException {
    super.onRetrieveBusinessObjects();

    // Non-search presets fetch their first page at once. Search waits for the user to submit a
    // query and only hides the loading state.
    if (timelineConfiguration.timelinePreset != TimelineConfiguration.TIMELINE_SEARCH) {
      // Immediate requestTimeline(...) except for the search preset
      requestTimeline();
    } else {
      showLoading(false);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (subscriptions != null) {
      subscriptions.clear();
    }
  }

  @Override
  public void onRefresh() {
    refreshContent();
  }

  // Tab methods for Timeline, Currently, Tweet

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    // Position 1 is Currently and position 2 is Tweets. Position 0, or any other, falls back to
    // the plain keyword timeline.
    switch (tab.getPosition()) {
      case 1:
        switchTimeline(TimelineConfiguration.TIMELINE_KEYWORD_NOW);
        break;
      case 2:
        switchTimeline(TimelineConfiguration.TIMELINE_KEYWORD_TWEETS);
        break;
      default:
        switchTimeline(TimelineConfiguration.TIMELINE_KEYWORD);
        break;
    }
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
  }

  @Override
  public int getBroadcastListenersCount() {
    // See getBroadcastListener(int)
    return 2;
  }

  @Override
  public void onBookmarkUpdated(long articleId) {
    // Looks for the changed article among HomeRecycler.ArticleWrapper rows. A negative index means
    // it is not on screen, so nothing is redrawn.
    int index = recyclerAdapter.getItemPosition(articleId,
      null,
      HomeRecycler.ArticleWrapper.class,
      SmartRecyclerAdapter.ComparisonType.WRAPPER_TYPE);
    if (index >= 0) {
      recyclerAdapter.notifyItemChanged(index);
    }
  }

  @Override
  protected void refreshContent() {
    // Starts a full reload from page 1.
    showLoading(true);

    // loadingTimeline blocks load-more broadcasts while the reload runs. timelineRequested=false
    // keeps the spinner up until the web answer, unless the stored timeline already gives
    // articles. meta=null makes the request ask for page 1.
    loadingTimeline = true;
    timelineRequested = false;
    meta = null;

    // Update Google Analytics screen
    String screenNameWithCount = getGoogleAnalyticsScreenName();
    if (!TextUtils.isEmpty(screenNameWithCount)) {
      getAggregate().getAnalyticsSender().sendScreen(screenNameWithCount + 1);
    }

    articles.clear();
    recyclerAdapter.removeAll();

    // The stored timeline is queried before the network, so cached articles can show while page 1
    // is fetched.
    queryTimeline();
    requestTimeline();
  }

  /**
   * Returns a screen-name prefix ending in an underscore, to which callers append a page number. A
   * keyword titled Sport on page 2 gives timeline_keyword_Sport_2. The search preset returns null,
   * so no screen is sent for it.
   */
  private String getGoogleAnalyticsScreenName() {
    String screenNameWithCount = null;
    if (timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_GLOBAL) {
      screenNameWithCount = "timeline_selection_";
    } else if (timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_TWITTER) {
      screenNameWithCount = "timeline_twitter_";
    } else if (timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_KEYWORD) {
      screenNameWithCount = "timeline_keyword_" + getTimelineTitle() + "_";
    } else if (timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_KEYWORD_NOW) {
      screenNameWithCount = "timeline_keyword_now_" + getTimelineTitle() + "_";
    } else if (timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_KEYWORD_TWEETS) {
      screenNameWithCount = "timeline_keyword_tweets_" + getTimelineTitle() + "_";
    }
    return screenNameWithCount;
  }

  private void switchTimeline(int timelinePreset) {
    // Selecting the preset already shown does nothing.
    if (timelineConfiguration.timelinePreset != timelinePreset) {
      // Update timelineConfiguration with a new timelinePreset value
      TimelineConfiguration newTimelineConfiguration = new TimelineConfiguration(timelinePreset);
      // Only the keywords move to the new configuration, which is then fully reloaded.
      newTimelineConfiguration.keywords.addAll(this.timelineConfiguration.keywords);
      this.timelineConfiguration = newTimelineConfiguration;

      refreshContent();
    }
  }

  @SuppressWarnings("all")
  private void queryTimeline() {
    // Drops the previous stored-timeline subscription so at most one keeps writing into articles.
    if (timelineSubscription != null && !timelineSubscription.isUnsubscribed()) {
      timelineSubscription.unsubscribe();
    }

    // The search preset has no stored timeline and shows only web results.
    if (timelineConfiguration.timelinePreset != TimelineConfiguration.TIMELINE_SEARCH) {
      timelineSubscription = TimelineQuery.findFirstAsync(realm, timelineConfiguration.getIdentifier())
        .subscribe(new SmartSubscriber<Timeline>() {
          @Override
          public void onNext(Timeline businessObject) {
            // Each emission replaces the whole list with the stored timeline's articles, then
            // rebuilds the rows.
            TimelineFragment.this.timeline = businessObject;

            articles.clear();
            articles.addAll(timeline.getArticles());

            reloadTimeline();
          }
        });

      subscriptions.add(timelineSubscription);
    }
  }

  /**
   * Asks for the page after the last one received, or page 1 when meta is null. With meta.page 2
   * this asks for page 3 with 20 articles.
   */
  private void requestTimeline() {
    requestTimeline(meta != null ? meta.page + 1 : 1, TIMELINE_BATCH_COUNT);
  }

  private void requestTimeline(int page, int count) {
    // Unsubscribing the older request before this one starts keeps its late answer out of the
    // list.
    if (requestSubscription != null) {
      requestSubscription.unsubscribe();
    }
    // The request runs on the IO scheduler, and its result comes back on the main thread, where
    // the list and views are touched.
    subscriptions.add(requestSubscription =
      new TimelineRequest(page, count, timelineConfiguration).asObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SmartSubscriber<ResponseData<List<Article>>>() {
          @Override
          public void onError(Throwable throwable) {
            // error and timelineRequested are set before the reload. With an empty list the error
            // screen shows; otherwise the rows stay without a loading row.
            super.onError(throwable);

            TimelineFragment.this.error = throwable;
            TimelineFragment.this.timelineRequested = true;

            displayNoConnectivityError(true);
            reloadTimeline();
          }

          @Override
          public void onNext(ResponseData<List<Article>> responseData) {
            // Keep meta for pagination when scrolling to the bottom
            TimelineFragment.this.meta = responseData.meta;

            if (Smartable.log.isInfoEnabled()) {
              Smartable.log.info("Success requesting timeline, meta: " + TimelineFragment.this.meta.toString());
            }

            error = null;
            timelineRequested = true;

            // An empty first page on a non-search preset keeps whatever the Realm query last
            // delivered; the reload still ends the loading state.
            if (responseData.data.isEmpty() && meta.page <= 1 && timelineConfiguration.timelinePreset != TimelineConfiguration.TIMELINE_SEARCH) {
              reloadTimeline();
              return;
            }

            // Pages beyond the first count as extra screen hits; page 1 was already counted on
            // resume or refresh.
            if (meta.page > 1) {
              // Update Google Analytics screen
              String screenNameWithCount = getGoogleAnalyticsScreenName();
              if (!TextUtils.isEmpty(screenNameWithCount)) {
                getAggregate().getAnalyticsSender().sendScreen(screenNameWithCount + meta.page);
              }
            }

            // Page 1 replaces the list, including cached Realm articles; later pages are appended
            // to it.
            if (meta.page == 1) {
              // Clear articles list in case of refresh all
              articles.clear();
            }
            articles.addAll(responseData.data);

            reloadTimeline();
          }
        }));
  }

  private void reloadTimeline() {
    // An error with nothing to show replaces the list with the error view. Its retry asks again
    // for the page after meta, since a failure leaves meta unchanged.
    if (error != null && articles.isEmpty()) {
      showLoading(false);
      getAggregate().getLoadingErrorAndRetryAggregate().showException(getActivity(), (Smartable) getActivity(), error, new Runnable() {
        @Override
        public void run() {
          showLoading(true);
          requestTimeline();
        }
      });
    } else {
      // Keyword presets with a keyword use its label as the toolbar title.
      if ((timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_KEYWORD
        || timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_KEYWORD_NOW
        || timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_KEYWORD_TWEETS)
        && !timelineConfiguration.keywords.isEmpty()) {
        // Update toolbar title
        getAggregate().setToolbarTitle(getTimelineTitle());
      }

      // The push timeline is logged only on first-page loads, not on each appended page.
      if (meta == null || meta.page == 1) {
        // Refresh Push timeline identifier
        getAggregate().getPushSender().logTimeline(timelineConfiguration);
      }

      // Excluded article types are read once here and used by the filter below.
      final List<Long> excludedTypes = ConfigQuery.findAllExcludedTypes(realm, true);

      // No scheduler is set, so this chain runs on the calling thread. It turns the list into one
      // ordered list of rows.
      subscriptions.add(
        Observable
          .just(articles)
          .flatMap(new Func1<List<Article>, Observable<Article>>() {
            @Override
            public Observable<Article> call(List<Article> articles) {
              return Observable.from(articles);
            }
          })
          .filter(new Func1<Article, Boolean>() {
            // For presets other than global and Twitter, every article passes; for those two,
            // articles whose type is excluded are dropped.
            @Override
            public Boolean call(Article article) {
              // Excluded types only apply to the selection and Twitter presets
              return ((timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_GLOBAL
                || timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_TWITTER) == false)
                || !excludedTypes.contains(article.getType());
            }
          })
          .limit(getCurrentCount())
          .map(new Func1<Article, SmartRecyclerViewWrapper<?>>() {
            @Override
            public SmartRecyclerViewWrapper<?> call(Article article) {
              // Tweets get the tweet style in both row kinds. Only the Currently preset uses
              // home-style article rows.
              boolean isTweet = article.getStatus() == ArticleStatus.STATUS_TWITTER;
              int articleStyle = isTweet
                ? ArticleItem.ARTICLE_TWEET
                : ArticleItem.ARTICLE_BIG;
              int timelineStyle = isTweet
                ? TimelineRecycler.TimelineWrapper.TIMELINE_TWEET
                : TimelineRecycler.TimelineWrapper.TIMELINE_BIG;
              return timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_KEYWORD_NOW
                ? new HomeRecycler.ArticleWrapper(new ArticleItem(article, articleStyle), getLayoutInflater())
                : new TimelineRecycler.TimelineWrapper(new ArticleItem(article, articleStyle), timelineStyle, getLayoutInflater());
            }
          })
          .toList()
          .subscribe(new SmartSubscriber<List<SmartRecyclerViewWrapper<?>>>() {
            @Override
            public void onNext(List<SmartRecyclerViewWrapper<?>> wrappers) {
              // With no articles only the empty view shows; the adapter's rows are left as they
              // are.
              if (articles.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
              } else {
                emptyView.setVisibility(View.GONE);

                // Any loading row already shown is removed; a new one is added below only if
                // another page remains.
                int loaderItemPosition = recyclerAdapter.getItemPosition(WrapperType.Loading.ordinal(),
                  null,
                  TimelineRecycler.LoadingWrapper.class,
                  SmartRecyclerAdapter.ComparisonType.WRAPPER_TYPE);
                // If already contains loaderItem and request more articles
                if (loaderItemPosition >= 0) {
                  recyclerAdapter.removeItem(loaderItemPosition);
                }

                // Global and Twitter get a title row then a description row. Search gets a title
                // row holding the query text. Other presets get only the description row.
                if (timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_GLOBAL
                  || timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_TWITTER) {
                  wrappers.add(0, new TimelineRecycler.TimelineTitleWrapper(new TitleItem(
                    timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_TWITTER ? R.drawable.ic_twitter : 0,
                    getTimelineTitle(),
                    0L,
                    0,
                    ContextCompat.getColor(getContext(), R.color.foreground))));
                  wrappers.add(1, new HomeRecycler.TextWrapper(getTimelineDescription()));
                } else if (timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_SEARCH) {
                  wrappers.add(0, new TimelineRecycler.TimelineTitleWrapper(new TitleItem(
                    0,
                    timelineConfiguration.search,
                    0L,
                    0,
                    ContextCompat.getColor(getContext(), R.color.foreground))));
                } else {
                  wrappers.add(0, new HomeRecycler.TextWrapper(getTimelineDescription()));
                }

                // Only add a LoadingWrapper if a next page exists (no more pagination if error occurred)
                if (meta != null && meta.page < meta.totalPage && error == null) {
                  wrappers.add(new TimelineRecycler.LoadingWrapper(new Intent(TIMELINE_LOAD_MORE_ACTION).addCategory(String.valueOf(System.identityHashCode(TimelineFragment.this)))));
                }

                // The adapter's rows are replaced with the new list.
                recyclerAdapter.setWrappers(wrappers);
              }

              // set refreshing false when results are retrieved
              if (timelineRequested || !articles.isEmpty()) {
                swipeRefreshLayout.setRefreshing(false);
                showLoading(false);
                loadingTimeline = false;
              }
            }
          })
      );
    }
  }

  /**
   * Number of rows to show: all pages loaded so far. Page 3 with a count of 20 gives 60; before
   * any response it is 20.
   */
  private int getCurrentCount() {
    return meta != null ? meta.page * meta.count : TIMELINE_BATCH_COUNT;
  }

  private String getTimelineTitle() {
    String title;
    // Keyword presets look up their first keyword, so keywords must not be empty there; an unknown
    // keyword gives a null title. Global and search fall to the default title.
    switch (timelineConfiguration.timelinePreset) {
      case TimelineConfiguration.TIMELINE_TWITTER:
        title = getContext().getString(R.string.twitter_title);
        break;
      case TimelineConfiguration.TIMELINE_KEYWORD:
      case TimelineConfiguration.TIMELINE_KEYWORD_NOW:
      case TimelineConfiguration.TIMELINE_KEYWORD_TWEETS:
        Keyword keyword = KeywordQuery.findFirst(realm, timelineConfiguration.keywords.get(0));
        title = (keyword != null) ? keyword.getLabel() : null;
        break;
      default:
        title = getContext().getString(R.string.timeline_title);
        break;
    }
    return title;
  }

  private String getTimelineDescription() {
    String description;
    // Intro texts come from the stored config; with none, the description is null.
    ConfigIntro introduction = ConfigQuery.findFirstIntro(realm);
    if (introduction != null) {
      switch (timelineConfiguration.timelinePreset) {
        case TimelineConfiguration.TIMELINE_KEYWORD:
          description = introduction.getKeywordSelect();
          break;
        case TimelineConfiguration.TIMELINE_KEYWORD_NOW:
          description = introduction.getKeywordNow();
          break;
        case TimelineConfiguration.TIMELINE_KEYWORD_TWEETS:
          description = introduction.getKeywordTwitter();
          break;
        case TimelineConfiguration.TIMELINE_TWITTER:
          description = introduction.getTwitter();
          break;
        // The global and search presets both use the selection intro.
        default:
          description = introduction.getSelect();
          break;
      }
    } else {
      description = null;
    }
    return description;
  }

}

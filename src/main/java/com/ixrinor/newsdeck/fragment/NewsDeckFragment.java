/*
 * Base for the app's fragments. It opens a Realm for the fragment's lifetime, inflates the layout
 * named by the subclass's fragment annotation, and manages a loading view and a no-connectivity
 * snackbar that subclasses drive through showLoading and displayNoConnectivityError. It also
 * registers a broadcast listener with two jobs: for a bookmark intent it runs a bookmark request
 * off the main thread and notifies a BookmarkListener subclass when that request emits, and for an
 * AMP intent it shows an explanatory dialog. Rx work goes into a CompositeSubscription made in
 * onActivityCreated and unsubscribed in onDestroyView, while the Realm lives from onCreate to
 * onDestroy. onRetrieveBusinessObjects shows the loader, and a subclass hides it once its data is
 * displayed, as PhotoFullscreenFragment does.
 */
package com.ixrinor.newsdeck.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.app.NewsDeckFragmentAggregate;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.ws.request.BookmarkArticleRequest;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.animation.SimpleAnimationListener;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.ext.app.FragmentAggregate;
import com.smartnsoft.droid4me.ext.app.LoadingAndErrorInterceptor;
import com.smartnsoft.droid4me.support.v4.app.SmartFragment;

import io.realm.Realm;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Generic fragment class
 */
@LoadingAndErrorInterceptor.LoadingAndErrorAnnotation
public abstract class NewsDeckFragment extends SmartFragment<NewsDeckFragmentAggregate>
    implements AppPublics.BroadcastListenerProvider, FragmentAggregate.OnBackPressedListener {

  /**
   * Action strings the broadcast filter below matches; senders must use these constants rather
   * than retyping the values.
   */
  public static final String BOOKMARK_ACTION = "boorkmarkAction";
  public static final String AMP_DETAILS_ACTION = "AMPDetailsAction";
  public static final String USER_ID_EXTRA = "userIdExtra";
  /**
   * Read as a long in onReceive; a missing extra yields the default -1, which is then ignored.
   */
  public static final String ARTICLE_ID_EXTRA = "articleIdExtra";

  /**
   * Subscriptions created for this fragment
   */
  protected CompositeSubscription subscriptions;
  /**
   * Default Realm instance opened in onCreate and closed in onDestroy; subclasses query it, for
   * example in onRetrieveBusinessObjects.
   */
  protected Realm realm;

  private View loadingView;
  private View snackBarContainer;
  private Snackbar noConnectivitySnackBar;
  /**
   * Tracks the loader state so showLoading only acts on a change; it stays false while no loading
   * view exists.
   */
  private boolean isLoading;

  @Override
  public AppPublics.BroadcastListener getBroadcastListener() {
    // A new listener object is built on each call; its filter combines both actions with a
    // category unique to this fragment instance.
    return new AppPublics.BroadcastListener() {

      @Override
      public IntentFilter getIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BOOKMARK_ACTION);
        intentFilter.addAction(AMP_DETAILS_ACTION);
        // Intents carrying another fragment's identity category are rejected, so a broadcast
        // targets one fragment: the rows send their list's category.
        intentFilter.addCategory(String.valueOf(System.identityHashCode(NewsDeckFragment.this)));
        return intentFilter;
      }

      @Override
      public void onReceive(final Intent intent) {
        if (BOOKMARK_ACTION.equals(intent.getAction())) {
          long articleId = intent.getLongExtra(ARTICLE_ID_EXTRA, -1);
          // Only positive ids start a request, so an absent extra (-1) or a zero id is dropped.
          if (articleId > 0) {
            // The request runs on the io scheduler and its result is delivered on the main thread;
            // adding it to subscriptions lets onDestroyView cancel it together with the view.
            subscriptions.add(new BookmarkArticleRequest(articleId).asObservable()
                                                                   .subscribeOn(Schedulers.io())
                                                                   .observeOn(AndroidSchedulers.mainThread())
                                                                   .subscribe(new SmartSubscriber<Boolean>() {
                                                                     @Override
                                                                     public void onNext(Boolean isFavorite) {
                                                                       super.onNext(isFavorite);
                                                                       // The emitted flag is not passed on: a
                                                                       // BookmarkListener subclass only receives the
                                                                       // article id that was bookmarked.
                                                                       if (NewsDeckFragment.this instanceof BookmarkListener) {
                                                                         ((BookmarkListener) NewsDeckFragment.this).onBookmarkUpdated(articleId);
                                                                       }
                                                                     }
                                                                   }));
          }
        } else if (AMP_DETAILS_ACTION.equals(intent.getAction())) {
          // One-button dialog explaining AMP; its button only dismisses it.
          new AlertDialog.Builder(getContext()).setMessage(R.string.amp_description)
                                               .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(final DialogInterface dialog, final int which) {
                                                   dialog.dismiss();
                                                 }
                                               }).show();
        }
      }
    };
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    realm = Realm.getDefaultInstance();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Aggregate state is restored before inflating, and the layout id is read from the subclass's
    // FragmentAnnotation, such as photo_fullscreen_fragment for PhotoFullscreenFragment.
    getAggregate().onRestoreInstanceState(savedInstanceState);
    View view = inflater.inflate(getAggregate().getFragmentAnnotation()
                                               .layoutIdentifier(), container, false);
    // Either view may be absent from a layout; showLoading and displayNoConnectivityError then do
    // nothing.
    loadingView = view.findViewById(R.id.loading);
    snackBarContainer = view.findViewById(R.id.snackBarContainer);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // A fresh composite is made for each new view because an RxJava 1 CompositeSubscription that
    // was unsubscribed in onDestroyView immediately unsubscribes anything added to it later.
    subscriptions = new CompositeSubscription();
  }

  @Override
  public final void onRetrieveDisplayObjects() {

  }

  @Override
  public void onRetrieveBusinessObjects() throws LifeCycle.BusinessObjectUnavailableException {
    // If checkException throws, the loader below is not shown.
    getAggregate().checkException();
    showLoading(true);
  }

  @Override
  public void onFulfillDisplayObjects() {
  }

  @Override
  public void onSynchronizeDisplayObjects() {
  }

  @Override
  public void onDestroyView() {
    if (subscriptions != null) {
      subscriptions.unsubscribe();
    }
    // Subscriptions are released before the superclass tears the view down.
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // Realm is released with the fragment that onCreate opened it for, not with its view: a view
    // made again from the back stack still queries it.
    if (realm != null) {
      realm.close();
    }
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    getAggregate().onSaveInstanceState(outState);
  }

  @Override
  public boolean onBackPressed() {
    // Returns false by default; subclasses override this to intercept back presses.
    return false;
  }

  /**
   * @param showLoader display loader if true, hide loader if false
   */
  public void showLoading(boolean showLoader) {
    // Without a loading view the call is ignored and isLoading is left unchanged. Example: true,
    // true, false makes the view visible once and fades it out once, because the repeated true
    // finds isLoading already set.
    if (loadingView != null) {
      if (showLoader && !isLoading) {
        isLoading = true;
        loadingView.setVisibility(View.VISIBLE);
      } else if (!showLoader && isLoading) {
        isLoading = false;

        // Hiding fades the view out and sets it GONE only when the animation ends, so it keeps its
        // space during the fade.
        final Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        final Animation.AnimationListener animationListener = new SimpleAnimationListener() {
          @Override
          public void onAnimationEnd(final Animation animation) {
            // fade out animation ended : we can make the loading invisible
            if (loadingView != null) {
              loadingView.setVisibility(View.GONE);
            }
          }
        };
        animation.setAnimationListener(animationListener);
        loadingView.startAnimation(animation);
      }
    }
  }

  public void displayNoConnectivityError(boolean show) {
    if (show) {
      if (snackBarContainer != null) {
        // Each show builds a new indefinite snackbar, which stays until it is dismissed here or
        // through its retry action.
        noConnectivitySnackBar = Snackbar.make(snackBarContainer, R.string.error_connection, Snackbar.LENGTH_INDEFINITE);
        noConnectivitySnackBar.setAction(R.string.retry, new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
            retryOnNoConnectivity();
          }
        });
        noConnectivitySnackBar.show();
      }
    } else {
      // Dismisses only the most recently shown snackbar; the reference is kept after dismissal.
      if (noConnectivitySnackBar != null) noConnectivitySnackBar.dismiss();
    }
  }

  protected void retryOnNoConnectivity() {
    // The snackbar is dismissed before refreshContent runs, so a refresh that fails again can show
    // a new one.
    displayNoConnectivityError(false);
    refreshContent();
  }

  /**
   * No-op hook; subclasses override it to reload whatever a retry should fetch again.
   */
  protected void refreshContent() {
  }

  /**
   * Implemented by a subclass that wants to be called on the main thread with the article id after
   * its bookmark request emits a result.
   */
  public interface BookmarkListener {

    void onBookmarkUpdated(long id);
  }

}

/*
 * Builds the side menu and routes its actions. On resume it subscribes to the menu keywords in
 * Realm; each emission stores them and rebuilds the whole list. The list has a logo, an account
 * section that depends on whether the user is authenticated, a separator, a category item per
 * keyword, and a links section with contact plus one item per configured link. Account and contact
 * items carry intent actions that the broadcast listener turns into activity starts. Sign-out
 * instead opens a confirmation, then runs an asynchronous sign-out that rebuilds the menu and
 * broadcasts a home reload.
 */
package com.ixrinor.newsdeck.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrinor.newsdeck.BookmarksActivity;
import com.ixrinor.newsdeck.ContactActivity;
import com.ixrinor.newsdeck.ProfileDetailActivity;
import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.SignInActivity;
import com.ixrinor.newsdeck.TimelineActivity;
import com.ixrinor.newsdeck.bo.MenuItem;
import com.ixrinor.newsdeck.bo.TimelineConfiguration;
import com.ixrinor.newsdeck.bo.realm.ConfigLink;
import com.ixrinor.newsdeck.bo.realm.Keyword;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.data.query.KeywordQuery;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.recycler.MenuRecycler;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;
import com.smartnsoft.recyclerview.SmartRecyclerAdapter;
import com.smartnsoft.recyclerview.SmartRecyclerViewWrapper;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Fragment that shows the side menu.
 */
@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.menu_fragment)
public final class MenuFragment
    extends NewsDeckFragment
    implements AppPublics.BroadcastListenerProvider
{

  /**
   * Action names placed on the account and contact menu item intents, which the broadcast listener
   * matches in onReceive.
   */
  private static final String CONNECTION_ACTION = "connectionAction";

  private static final String PROFILE_ACTION = "profileAction";

  private static final String FAVORITES_ACTION = "favoritesAction";

  private static final String LOG_OUT_ACTION = "logOutAction";

  private static final String CONTACT_ACTION = "contactAction";

  private RecyclerView recyclerView;

  private SmartRecyclerAdapter recyclerAdapter;

  /**
   * Current keyword query, kept so that queryMenu can unsubscribe it before creating a new one.
   */
  private Subscription menuSubscription;

  /**
   * Latest menu keywords. They stay null until the first query emission, and reloadMenu does
   * nothing until then.
   */
  private RealmResults<Keyword> allKeywords;

  @Override
  public AppPublics.BroadcastListener getBroadcastListener()
  {
    return new AppPublics.BroadcastListener()
    {

      @Override
      public IntentFilter getIntentFilter()
      {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTION_ACTION);
        intentFilter.addAction(PROFILE_ACTION);
        intentFilter.addAction(FAVORITES_ACTION);
        intentFilter.addAction(LOG_OUT_ACTION);
        intentFilter.addAction(CONTACT_ACTION);
        return intentFilter;
      }

      @Override
      public void onReceive(Intent intent)
      {
        // Each action opens its own screen, except log-out, which asks for confirmation first.
        if (CONNECTION_ACTION.equals(intent.getAction()))
        {
          startActivity(new Intent(getContext(), SignInActivity.class));
        }
        else if (PROFILE_ACTION.equals(intent.getAction()))
        {
          startActivity(new Intent(getContext(), ProfileDetailActivity.class));
        }
        else if (FAVORITES_ACTION.equals(intent.getAction()))
        {
          startActivity(new Intent(getContext(), BookmarksActivity.class));
        }
        else if (LOG_OUT_ACTION.equals(intent.getAction()))
        {
          // The negative button has no listener, so choosing "no" only closes the dialog.
          new android.support.v7.app.AlertDialog.Builder(getContext())
              .setCancelable(true)
              .setTitle(R.string.sign_out_confirm)
              .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                  // The progress dialog cannot be cancelled, so it stays up until the sign-out
                  // completes or fails.
                  final ProgressDialog progressDialog = new ProgressDialog(getContext());
                  progressDialog.setMessage(getString(R.string.sign_out));
                  progressDialog.setCancelable(false);
                  progressDialog.show();

                  // Sign-out runs on an IO thread, and its callbacks come back on the main thread
                  // because they touch dialogs and the adapter.
                  subscriptions.add(
                      AuthManager.signOut()
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new SmartSubscriber<Boolean>()
                          {
                            @Override
                            public void onCompleted()
                            {
                              // On success it logs the event and clears the push user. It then
                              // rebuilds the menu so the account section switches to the
                              // signed-out items, and broadcasts "reloadHomeAction".
                              getAggregate().getAnalyticsSender().logEvent("signup_login", "logout");
                              getAggregate().getPushSender().clearUser();

                              progressDialog.hide();

                              reloadMenu();
                              LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("reloadHomeAction"));
                            }

                            @Override
                            public void onError(Throwable e)
                            {
                              super.onError(e);
                              progressDialog.hide();
                              // On failure the menu is not rebuilt. The user sees a blocking
                              // message with an OK button, and the error is logged.
                              new AlertDialog.Builder(getContext())
                                  .setCancelable(false)
                                  .setMessage(R.string.error_sign_out)
                                  .setNeutralButton(R.string.ok, null)
                                  .show();
                              if (Smartable.log.isErrorEnabled())
                              {
                                Smartable.log.error("Cannot log out", e);
                              }
                            }
                          })
                  );
                }
              }).setNegativeButton(R.string.no, null)
              .show();
        }
        else if (CONTACT_ACTION.equals(intent.getAction()))
        {
          startActivity(new Intent(getActivity(), ContactActivity.class));
        }
      }

    };
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
  {
    final View view = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

    recyclerView = view.findViewById(R.id.recyclerView);

    recyclerAdapter = new SmartRecyclerAdapter(getActivity(), layoutInflater, true);
    // The adapter's intent filter category is this fragment's identity hash, the same scheme
    // LinkedArticlesFragment uses.
    recyclerAdapter.setIntentFilterCategory(String.valueOf(System.identityHashCode(this)));

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    // Prevent change animations in RecyclerView
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    recyclerView.setAdapter(recyclerAdapter);

    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Subscribes again on each resume because onPause clears subscriptions, including the keyword
    // query.
    queryMenu();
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

  private void queryMenu()
  {
    // Unsubscribes any live previous query, so one resume never leaves two queries rebuilding the
    // menu.
    if (menuSubscription != null && !menuSubscription.isUnsubscribed())
    {
      menuSubscription.unsubscribe();
    }

    // Each emission of the KEYWORD_MENU keywords replaces allKeywords and rebuilds the list.
    menuSubscription = KeywordQuery.findAllByRub(realm, Keyword.KEYWORD_MENU).subscribe(new SmartSubscriber<RealmResults<Keyword>>()
    {

      @Override
      public void onNext(RealmResults<Keyword> businessObject)
      {
        allKeywords = businessObject;

        reloadMenu();
      }

    });
    subscriptions.add(menuSubscription);
  }

  private void reloadMenu()
  {
    // Sign-out can call this before any keyword has arrived. In that case nothing is built.
    if (allKeywords != null)
    {
      // Observable.just without a scheduler delivers synchronously, so the list is built on the
      // calling thread, the main thread in both callers.
      subscriptions.add(
          Observable.just(allKeywords)
              .subscribe(new Action1<RealmResults<Keyword>>()
              {
                @Override
                public void call(RealmResults<Keyword> keywords)
                {
                  final List<SmartRecyclerViewWrapper<?>> smartRecyclerViewWrappers = new ArrayList<>();

                  // Logo section
                  smartRecyclerViewWrappers.add(new MenuRecycler.MenuLogoWrapper());

                  // Account section
                  smartRecyclerViewWrappers.add(new MenuRecycler.MenuSectionWrapper(getString(R.string.account)));

                  // Signed out, the section holds two items: connect and settings. Signed in, it
                  // holds four: profile, favorites, settings and sign-out. "settingsAction" is not
                  // one of the actions in this fragment's filter.
                  if (!AuthManager.isAuthenticated())
                  {
                    smartRecyclerViewWrappers.add(new MenuRecycler.MenuItemWrapper(
                        new MenuItem(null, getString(R.string.connect), false, new Intent(CONNECTION_ACTION))));
                    smartRecyclerViewWrappers.add(new MenuRecycler.MenuItemWrapper(
                        new MenuItem(null, getString(R.string.settings), false, new Intent("settingsAction"))));
                  }
                  else
                  {
                    smartRecyclerViewWrappers.add(new MenuRecycler.MenuItemWrapper(
                        new MenuItem(null, getString(R.string.my_profile), false, new Intent(PROFILE_ACTION))));
                    smartRecyclerViewWrappers.add(new MenuRecycler.MenuItemWrapper(
                        new MenuItem(null, getString(R.string.my_favorites), false, new Intent(FAVORITES_ACTION))));
                    smartRecyclerViewWrappers.add(new MenuRecycler.MenuItemWrapper(
                        new MenuItem(null, getString(R.string.settings), false, new Intent("settingsAction"))));
                    smartRecyclerViewWrappers.add(new MenuRecycler.MenuItemWrapper(
                        new MenuItem(null, getString(R.string.sign_out), false, new Intent(LOG_OUT_ACTION))));
                  }

                  // Separator
                  smartRecyclerViewWrappers.add(new MenuRecycler.MenuSeparatorWrapper());

                  // Categories section
                  smartRecyclerViewWrappers.add(new MenuRecycler.MenuSectionWrapper(getString(R.string.categories)));

                  // Categories follow the iteration order of the query results.
                  for (Keyword keyword : allKeywords)
                  {
                    // Each category gets its own configuration that contains only that keyword's
                    // uid.
                    final TimelineConfiguration timelineConfiguration = new TimelineConfiguration(TimelineConfiguration.TIMELINE_KEYWORD);
                    timelineConfiguration.keywords.add(keyword.getUid());

                    // Unlike the account items, category items carry an explicit activity intent
                    // instead of an action name.
                    final Intent intent = new Intent(getActivity(), TimelineActivity.class)
                        .putExtra("timelineConfigurationExtra", timelineConfiguration);

                    smartRecyclerViewWrappers.add(new MenuRecycler.MenuItemWrapper(
                        new MenuItem(keyword, keyword.getLabel(), true, intent)));
                  }

                  // Links section
                  smartRecyclerViewWrappers.add(new MenuRecycler.MenuSectionWrapper(getString(R.string.links)));

                  smartRecyclerViewWrappers.add(new MenuRecycler.MenuItemWrapper(
                      new MenuItem(null, getString(R.string.contact_us), true, new Intent(CONTACT_ACTION))));

                  // Links are read synchronously on every rebuild. A change to the links alone
                  // does not trigger a rebuild here.
                  final RealmResults<ConfigLink> configLinks = ConfigQuery.findAllLinks(realm);
                  for (ConfigLink configLink : configLinks)
                  {
                    // ACTION_VIEW with the parsed link lets the system pick an app that can open
                    // it.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(configLink.getLink()));

                    smartRecyclerViewWrappers.add(new MenuRecycler.MenuItemWrapper(
                        new MenuItem(null, configLink.getLabel(), true, intent)));
                  }

                  // Replaces the whole list. For example, signed out with three keywords and two
                  // links: logo 1, account header and two items 3, separator 1, categories header
                  // and three items 4, links header, contact and two links 4, for 13 rows.
                  recyclerAdapter.setWrappers(smartRecyclerViewWrappers);
                }
              })
      );
    }
  }

}

/*
 * Builds a settings list in a recycler and saves filter choices on leaving. reloadSettings fills
 * the adapter created in onCreateView with two parts. The first is an optional filter section,
 * only for signed-in users whose stored config has filters. The second is a fixed notification
 * section built from NotificationItem. When signed in, back is intercepted: the activity pushes
 * the filters under a blocking progress dialog. On success it logs each excluded filter and
 * finishes with RESULT_OK; on error it shows a dialog whose Cancel finishes with RESULT_CANCELED.
 */
package com.ixrinor.newsdeck.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrinor.newsdeck.NewsDeckActivity;
import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.SettingsItem;
import com.ixrinor.newsdeck.bo.realm.ConfigApp;
import com.ixrinor.newsdeck.bo.realm.ConfigFilter;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.recycler.SettingsRecycler;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.smartnsoft.droid4me.analytics.AnalyticsLogger;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.recyclerview.SmartRecyclerAdapter;
import com.smartnsoft.recyclerview.SmartRecyclerViewWrapper;

import java.util.ArrayList;
import java.util.List;

@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.recycler_fragment, fragmentTitleIdentifier = R.string.settings, homeAsBack = true)
@AnalyticsLogger.AnalyticsTagLoggerAnnotation(tag = "settings")
public final class SettingsFragment extends NewsDeckFragment {

  public static final String NOTIFICATION_SECTION_PREFIX_PREFERENCES_KEY = "notifications_";

  private SmartRecyclerAdapter recyclerAdapter;

  private SwipeRefreshLayout swipeRefreshLayout;

  private RecyclerView recyclerView;

  /**
   * Each constant pairs a string resource for its label with a short tag; declaration order is the
   * order shown on screen, because reloadSettings walks values() by index.
   */
  public enum NotificationItem {

    International(R.string.section_international, "international"), Society(R.string.section_society, "societe"), Regions(R.string.section_regions, "regions"), Planet(R.string.section_planet, "planete"), Politic(R.string.section_politic, "politique"), Culture(R.string.section_culture, "culture"), Media(R.string.section_media, "media"), Sport(R.string.section_sport, "sport"), HighTech(
        R.string.section_hightech, "hightech"), Sciences(R.string.section_sciences, "sciences"), Woman(R.string.section_woman, "feminin"), People(R.string.section_people, "people"), Economy(R.string.section_economy, "economie");

    public final int label;

    public final String tag;

    NotificationItem(int label, String tag) {
      this.label = label;
      this.tag = tag;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    recyclerView = view.findViewById(R.id.recyclerView);
    // The layout includes a swipe-to-refresh container, but this screen turns pulling off.
    swipeRefreshLayout.setEnabled(false);

    recyclerAdapter = new SmartRecyclerAdapter(getActivity(), inflater, true);
    // The category comes from this instance's identity hash, so two settings fragments get
    // different categories.
    recyclerAdapter.setIntentFilterCategory(String.valueOf(System.identityHashCode(this)));
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    recyclerView.setAdapter(recyclerAdapter);

    // Called only after the adapter is set on the recycler, so reloadSettings can fill it.
    getAggregate().setToolbarTitle(getString(R.string.settings));
    return view;
  }

  @Override
  public void onFulfillDisplayObjects() {
    // The list is filled before the loading state is hidden.
    reloadSettings();
    showLoading(false);
  }

  @Override
  public boolean onBackPressed() {
    // Stays false for signed-out users, so the default back handling runs and nothing is pushed.
    boolean isBackUsed = false;
    if (AuthManager.isAuthenticated()) {
      final ProgressDialog progressDialog = new ProgressDialog(getContext());
      progressDialog.setMessage(getString(R.string.saving_settings));
      // Not cancelable, so the user cannot dismiss it while filters are being saved; only the two
      // callbacks below close it.
      progressDialog.setCancelable(false);
      progressDialog.show();
      ((NewsDeckActivity) getAggregate().getActivity()).pushFilters(new SmartSubscriber<Void>() {

        @Override
        public void onCompleted() {
          // The push can finish after the activity is gone or finishing; in that case nothing is
          // touched.
          if (getActivity() == null || getActivity().isFinishing()) {
            // the activity is terminating
          } else {
            // The dialog, the Realm query and the activity are handled on the UI thread, whatever
            // thread delivered onCompleted.
            getActivity().runOnUiThread(new Runnable() {

              @Override
              public void run() {
                // Logs one analytics event per excluded filter, using the filter's label.
                for (ConfigFilter filter : ConfigQuery.findAllExcludedFilters(realm, true)) {
                  getAggregate().getAnalyticsSender().logEvent("filters", "no_display", filter.getLabel());
                }
                progressDialog.dismiss();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
              }
            });
          }
        }

        @Override
        public void onError(Throwable throwable) {
          super.onError(throwable);
          progressDialog.dismiss();
          AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
          alertDialog.setMessage(getString(R.string.error));
          // OK has no listener, so it only closes the alert and the user stays on the screen with
          // changes unsaved; Cancel leaves with RESULT_CANCELED.
          alertDialog.setPositiveButton(R.string.ok, null);
          alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              getActivity().setResult(Activity.RESULT_CANCELED);
              getActivity().finish();
            }
          });
          alertDialog.show();
        }
      });
      // True tells the caller back was consumed; the activity finishes later from the push
      // callbacks, not here.
      isBackUsed = true;
    }
    return isBackUsed;
  }

  public void reloadSettings() {
    final List<SmartRecyclerViewWrapper<?>> wrappers = new ArrayList<SmartRecyclerViewWrapper<?>>();
    final ConfigApp configApp = ConfigQuery.findFirst(realm);
    // The filter section needs all of these: a signed-in user, a stored config, a menu, and a
    // non-empty filter list. If any is missing, only the notification section is built.
    if (AuthManager.isAuthenticated() && configApp != null && configApp.getMenu() != null && configApp.getMenu().getFilters() != null && !configApp.getMenu().getFilters().isEmpty()) {
      wrappers.add(new SettingsRecycler.SettingsHeaderWrapper(new SettingsItem(getString(R.string.do_not_display))));
      wrappers.add(new SettingsRecycler.SettingsTextWrapper(getString(R.string.settings_filters_description)));
      for (int i = 0; i < configApp.getMenu().getFilters().size(); i++) {
        ConfigFilter configFilter = configApp.getMenu().getFilters().get(i);
        wrappers.add(new SettingsRecycler.SettingsEntryWrapper(new SettingsItem(configFilter)));
        // Dividers go between entries, never after the last one; with 3 filters the rows are
        // entry, divider, entry, divider, entry.
        if (i < configApp.getMenu().getFilters().size() - 1) {
          wrappers.add(new SettingsRecycler.SettingsDividerWrapper());
        }
      }
    }
    wrappers.add(new SettingsRecycler.SettingsHeaderWrapper(new SettingsItem(getString(R.string.notifications_optin))));
    wrappers.add(new SettingsRecycler.SettingsTextWrapper(getString(R.string.settings_push_description)));
    // With the 13 enum constants this adds 13 notification entries and 12 dividers after the
    // header and description.
    for (int i = 0; i < NotificationItem.values().length; i++) {
      final NotificationItem notificationItem = NotificationItem.values()[i];
      wrappers.add(new SettingsRecycler.NotificationEntryWrapper(notificationItem));
      if (i < NotificationItem.values().length - 1) {
        wrappers.add(new SettingsRecycler.SettingsDividerWrapper());
      }
    }
    // Replaces the adapter's whole content, so calling this again rebuilds the list instead of
    // appending to it.
    recyclerAdapter.setWrappers(wrappers);
  }

}

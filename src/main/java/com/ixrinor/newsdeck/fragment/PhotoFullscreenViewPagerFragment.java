/*
 * Builds a pager over a list of photo URLs passed as arguments. Each page is a
 * PhotoFullscreenFragment created on demand for one URL, and the pager opens on the page whose URL
 * matches the clicked photo's.
 */
package com.ixrinor.newsdeck.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrinor.newsdeck.R;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

import java.util.ArrayList;

/**
 * Pages through the photos full screen, from the one that was clicked.
 */
@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.photo_fullscreen_viewpager_fragment)
public final class PhotoFullscreenViewPagerFragment extends NewsDeckFragment {

  /**
   * The URLs of every photo, in page order.
   */
  public static final String PHOTO_URLS_EXTRA = "businessObject";

  private ViewPager viewPager;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    // Kept as a field because the adapter is only set later, in onFulfillDisplayObjects.
    viewPager = view.findViewById(R.id.viewPager);
    return view;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onFulfillDisplayObjects() {
    super.onFulfillDisplayObjects();
    final ArrayList<String> urls = (ArrayList<String>) getArguments().getSerializable(PHOTO_URLS_EXTRA);
    // Uses the child fragment manager since the pages live inside this fragment; the state adapter
    // keeps only pages near the current one and saves the state of the others.
    viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
      @Override
      public Fragment getItem(int position) {
        final Bundle arguments = new Bundle();
        arguments.putString(PhotoFullscreenFragment.CURRENT_PHOTO_URL_EXTRA, urls.get(position));
        return Fragment.instantiate(getContext(), PhotoFullscreenFragment.class.getName(), arguments);
      }

      @Override
      public int getCount() {
        return urls.size();
      }
    });
    // indexOf gives the first match, so with duplicate URLs the earlier copy opens; this call must
    // follow setAdapter.
    viewPager.setCurrentItem(urls.indexOf(getArguments().getString(PhotoFullscreenFragment.CURRENT_PHOTO_URL_EXTRA)));
    showLoading(false);
  }

}

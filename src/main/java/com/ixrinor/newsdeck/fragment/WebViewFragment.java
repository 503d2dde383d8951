/*
 * Loads a URL given in the arguments into a JavaScript-enabled web view and shows the given title
 * in the toolbar. The loading indicator stays until a page finishes loading.
 */
package com.ixrinor.newsdeck.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrinor.newsdeck.R;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Displays a web page in the application.
 */
@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.webview_fragment)
public final class WebViewFragment extends NewsDeckFragment {

  public static final String PAGE_URL_EXTRA = "pageUrlExtra";
  public static final String SCREEN_TITLE_EXTRA = "screenTitleExtra";

  private WebView webView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    // The web view is set up here, before onFulfillDisplayObjects loads the URL into it.
    webView = view.findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        // Called on every finished page, including later ones reached from links inside the view.
        showLoading(false);
      }
    });
    return view;
  }

  @Override
  public void onFulfillDisplayObjects() {
    super.onFulfillDisplayObjects();
    getAggregate().setToolbarTitle(getArguments().getString(SCREEN_TITLE_EXTRA));
    webView.loadUrl(getArguments().getString(PAGE_URL_EXTRA));
  }

}

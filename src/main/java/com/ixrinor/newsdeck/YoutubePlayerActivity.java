/*
 * A full-screen, rotatable screen that loads the video page given in its intent into a
 * JavaScript-enabled web view, lets media start without a tap, and releases the view on destroy.
 */
package com.ixrinor.newsdeck;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Plays a YouTube video, full screen, from its page URL.
 *
 */
@ActivityAnnotations.ActivityAnnotation(contentViewIdentifier = R.layout.webview_fragment, canRotate = true)
public final class YoutubePlayerActivity
    extends NewsDeckActivity
{

   /**
    * An extra that contains the URL of the video's page.
    */
   public static final String YOUTUBE_URL_EXTRA = "youtubeUrlExtra";

   private WebView webView;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // The window feature and flags are set before super.onCreate, because requesting a feature
      // after the content view is set throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onRetrieveDisplayObjects()
   {
      super.onRetrieveDisplayObjects();
      webView = findViewById(R.id.webView);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
      webView.setWebChromeClient(new WebChromeClient());
   }

   @Override
   public void onFulfillDisplayObjects()
   {
      super.onFulfillDisplayObjects();
      // Runs after onRetrieveDisplayObjects, so the web view is already configured when the URL
      // loads.
      webView.loadUrl(getIntent().getStringExtra(YOUTUBE_URL_EXTRA));
   }

   @Override
   protected void onDestroy()
   {
      // Destroyed before super.onDestroy so the web view releases its resources while the activity
      // still exists.
      webView.destroy();
      super.onDestroy();
   }

}

/*
 * Plays a video whose address comes in the intent as a string extra, in a fullscreen window that
 * may rotate. The views are found first, the URL is read next, and only then are the listeners and
 * address given to the VideoView; a loading view shows until the player is prepared, and the
 * screen closes when playback ends.
 */
package com.ixrinor.newsdeck;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Allows to play a video.
 *
 */
@ActivityAnnotations.ActivityAnnotation(contentViewIdentifier = R.layout.video_player_activity, canRotate = true)
public final class VideoPlayerActivity
    extends NewsDeckActivity
    implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{

   /**
    * An extra that contains the video URL.
    */
   public static final String URL_EXTRA = "urlExtra";

   // UI

   private VideoView videoHolder;

   private View loading;

   // Miscellaneous

   private String url;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onRetrieveDisplayObjects()
   {
      super.onRetrieveDisplayObjects();
      videoHolder = findViewById(R.id.videoHolder);
      loading = findViewById(R.id.loading);
      loading.setVisibility(View.VISIBLE);
   }

   @Override
   public void onRetrieveBusinessObjects() throws LifeCycle.BusinessObjectUnavailableException
   {
      super.onRetrieveBusinessObjects();
      if (getIntent().getExtras() != null)
      {
         // Without extras the url field stays null; getStringExtra also returns null when the key
         // is missing.
         url = getIntent().getStringExtra(URL_EXTRA);
      }
   }

   @Override
   public void onFulfillDisplayObjects()
   {
      super.onFulfillDisplayObjects();
      videoHolder.setOnCompletionListener(this);
      videoHolder.setOnErrorListener(this);
      // The listeners are set before setVideoURI, which starts preparing the video, so the
      // prepared and error callbacks cannot be missed.
      videoHolder.setOnPreparedListener(this);

      MediaController mediaController = new MediaController(this);
      mediaController.setAnchorView(videoHolder);
      videoHolder.setMediaController(mediaController);
      videoHolder.setVideoURI(Uri.parse(url));
   }

   public boolean onError(MediaPlayer mp, int what, int extra)
   {
      if (log.isWarnEnabled())
      {
         log.warn("Cannot read the video what : '" + what + "' extra :'" + extra + "'");
      }
      // Returning false tells the player the error was not handled here, so its default handling
      // goes on, which by MediaPlayer's contract ends in onCompletion and closes the screen.
      return false;
   }

   public void onCompletion(MediaPlayer mediaPlayer)
   {
      finish();
   }

   public void onPrepared(MediaPlayer mediaPlayer)
   {
      loading.setVisibility(View.GONE);
      videoHolder.start();   // Finally, we start the video.
   }

}

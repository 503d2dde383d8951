/*
 * Shows one article image full screen in a zoomable PhotoView. The image URL comes from the
 * fragment arguments in onCreate, and onRetrieveBusinessObjects looks up the matching ArticleImage
 * in Realm. onFulfillDisplayObjects then loads the stored image's URL with Glide, falling back to
 * the argument URL when no image was found.
 */
package com.ixrinor.newsdeck.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.realm.ArticleImage;
import com.ixrinor.newsdeck.data.query.ArticleImageQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

import uk.co.senab.photoview.PhotoView;

@ActivityAnnotations.FragmentAnnotation(fragmentTitleIdentifier = R.string.applicationName, layoutIdentifier = R.layout.photo_fullscreen_fragment)
public final class PhotoFullscreenFragment extends NewsDeckFragment {

  public static final String CURRENT_PHOTO_URL_EXTRA = "currentPhotoUrlExtra";

  private PhotoView photoView;
  private ArticleImage currentImage;
  private String currentImageUrl;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Stays null when the argument is missing; the Realm lookup and the Glide load then receive
      // null.
      currentImageUrl = getArguments().getString(CURRENT_PHOTO_URL_EXTRA);
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    this.photoView = view.findViewById(R.id.photo);
    return view;
  }

  @Override
  public void onRetrieveBusinessObjects() throws LifeCycle.BusinessObjectUnavailableException {
    // The base call shows the loader first; the query uses the Realm opened in the base onCreate.
    super.onRetrieveBusinessObjects();
    currentImage = ArticleImageQuery.findFirst(realm, currentImageUrl);
  }

  @Override
  public void onFulfillDisplayObjects() {
    super.onFulfillDisplayObjects();
    // The same drawable serves as placeholder and error image. The loader is hidden as soon as the
    // load is started, not when the image has arrived.
    Glide.with(getContext()).load(currentImage != null ? currentImage.getUrl() : currentImageUrl).apply(new RequestOptions().placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder)).into(photoView);
    showLoading(false);
  }

}

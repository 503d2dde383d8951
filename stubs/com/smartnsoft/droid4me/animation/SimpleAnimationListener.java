/* Stand-in for droid4me's SimpleAnimationListener, written from the app's calls: an animation
   listener whose methods do nothing, so callers override only what they need. */
package com.smartnsoft.droid4me.animation;

import android.view.animation.Animation;

public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Animation listener that sets a view to GONE when its animation ends, so ApsWebViewClient's
 * header stays hidden after fading out instead of showing again at full opacity.
 */
package com.ixlerel.appside;

import android.view.View;
import android.view.animation.Animation;

final class HideOnAnimationEndListener implements Animation.AnimationListener {
    final ApsWebViewClient client;
    final View view;

    HideOnAnimationEndListener(ApsWebViewClient client, View view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}

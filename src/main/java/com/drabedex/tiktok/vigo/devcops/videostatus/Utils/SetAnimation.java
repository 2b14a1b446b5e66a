/*
 * Plays the enter animation on a floating action button.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Utils;

import android.support.design.widget.FloatingActionButton;
import android.view.animation.AnimationUtils;

import com.drabedex.tiktok.vigo.devcops.videostatus.R;

/**
 * Plays the enter animation on the action button.
 */
public class SetAnimation {

    public void set(FloatingActionButton actionButton) {
        // The animation is loaded from the button's own context each time it is called.
        actionButton.startAnimation(AnimationUtils.loadAnimation(actionButton.getContext(), R.anim.enter));
    }
}

/*
 * Makes the end card's image view visible when run, and does nothing if that view has not been set
 * yet.
 */
package com.tp.adx.sdk.ui.views;

import android.view.View;

public final class ShowImageRunnable implements Runnable {
    public final InnerSecondEndCardView endCardView;

    public ShowImageRunnable(InnerSecondEndCardView endCardView) {
        this.endCardView = endCardView;
    }

    @Override
    public final void run() {
        if (endCardView.imageView == null) {
            return;
        }
        endCardView.imageView.setVisibility(View.VISIBLE);
    }
}

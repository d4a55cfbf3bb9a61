/*
 * Reports a click as the "picture" element to the end-card callback, and ignores the click when no
 * callback was supplied at construction.
 */
package com.tp.adx.sdk.ui.views;

import android.view.View;

public final class EndCardPictureClickListener implements View.OnClickListener {
    public final InnerSecondEndCardView.EndCardClickCallback callback;

    public EndCardPictureClickListener(InnerSecondEndCardView.EndCardClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        if (callback != null) {
            callback.onElementClick("picture");
        }
    }
}

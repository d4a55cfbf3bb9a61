/*
 * Forwards a click on its view to the end-card callback as an element click named "picture", and
 * does nothing when the callback is null.
 */
package com.tp.adx.sdk.ui.views;

import android.view.View;

public final class PictureClickListener implements View.OnClickListener {
    public final InnerSecondEndCardView.EndCardClickCallback callback;

    public PictureClickListener(InnerSecondEndCardView.EndCardClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        if (callback != null) {
            callback.onElementClick("picture");
        }
    }
}

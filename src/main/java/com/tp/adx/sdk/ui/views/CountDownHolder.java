/*
 * Wraps a CountDownState so the countdown view can reach it through the marker listener.
 */
package com.tp.adx.sdk.ui.views;

public final class CountDownHolder implements CountDownAnimiView.CountDownListener {

    public final CountDownState owner;

    public CountDownHolder(CountDownState owner) {
        this.owner = owner;
    }
}

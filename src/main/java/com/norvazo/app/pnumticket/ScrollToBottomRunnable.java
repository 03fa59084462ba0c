/*
 * Scrolls a ScrollView to its bottom with fullScroll(FOCUS_DOWN), and every kind does the same.
 * DiscoveryFinishedRunnable posts it to the view so that the scroll runs after pending layout.
 */
package com.norvazo.app.pnumticket;

import android.view.View;
import android.widget.ScrollView;

public final class ScrollToBottomRunnable implements Runnable {

    public final ScrollView scrollView;
    public final int kind;

    public ScrollToBottomRunnable(ScrollView scrollView, int kind) {
        this.kind = kind;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;
            case 1:
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;
            default:
                scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }
}

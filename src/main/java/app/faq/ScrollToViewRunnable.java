/*
 * Runnable that smoothly scrolls the ScrollView vertically to the target view's Y coordinate, and
 * does nothing when no ScrollView is given.
 */
package app.faq;

import android.view.View;
import android.widget.ScrollView;

public final class ScrollToViewRunnable implements Runnable {
    public final ScrollView $scrollView;
    public final View $scrollTo;

    public ScrollToViewRunnable(ScrollView scrollView, View view) {
        this.$scrollView = scrollView;
        this.$scrollTo = view;
    }

    @Override
    public final void run() {
        ScrollView scrollView = this.$scrollView;
        View view = this.$scrollTo;
        if (scrollView != null) {
            // The Y value is truncated, so 812.7 becomes 812, and the horizontal position stays at
            // 0.
            scrollView.smoothScrollTo(0, (int) view.getY());
        }
    }
}

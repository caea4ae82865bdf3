/*
 * Tapping a chart button checks it and scrolls its horizontal container to the button's X
 * position.
 */
package app.home;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollToCheckedButtonListener implements View.OnClickListener {
    public final MaterialButton $button;
    public final HorizontalScrollView $scrollContainer;

    public ScrollToCheckedButtonListener(MaterialButton materialButton, HorizontalScrollView horizontalScrollView) {
        this.$button = materialButton;
        this.$scrollContainer = horizontalScrollView;
    }

    @Override
    public final void onClick(View view) {
        MaterialButton materialButton = this.$button;
        HorizontalScrollView horizontalScrollView = this.$scrollContainer;
        Intrinsics.checkNotNullParameter(materialButton, "$this_apply");
        materialButton.setChecked(true);
        float x = materialButton.getX();
        // A NaN position is rejected with IllegalArgumentException instead of being rounded.
        // Otherwise a value such as 240.6 rounds to 241 before the scroll.
        if (Float.isNaN(x)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        horizontalScrollView.smoothScrollTo(Math.round(x), 0);
    }
}

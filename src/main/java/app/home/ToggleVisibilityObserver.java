/*
 * Shows or hides the third dashboard card from an observed Boolean hidden flag. When shown, the
 * card's action button is wired to a ReenableClickListener; when hidden, the listener is removed.
 */
package app.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daldedex.novid.home.HomeFragment;

public final class ToggleVisibilityObserver implements androidx.lifecycle.Observer {
  public ToggleVisibilityObserver(HomeFragment it) {
    this.homeFragment = it;
  }

  public final HomeFragment homeFragment;

  @Override
  public final void onChanged(Object it) {
    HomeFragment fragment = homeFragment;
    Boolean isHidden = (Boolean) it;
    // Only an explicit TRUE hides the card; FALSE and null both show it, because equals is called
    // on the constant.
    if (Boolean.TRUE.equals(isHidden)) {
      ViewGroup viewGroup2 = fragment.thirdCardContainer;
      if (viewGroup2 != null) {
        viewGroup2.setVisibility(View.GONE);
      }
      Button button = fragment.thirdActionButton;
      if (button != null) {
        // Clearing the listener means a tap on the hidden card's button cannot reach the re-enable
        // path.
        button.setOnClickListener(null);
      }
    } else {
      ViewGroup viewGroup3 = fragment.thirdCardContainer;
      if (viewGroup3 != null) {
        viewGroup3.setVisibility(View.VISIBLE);
      }
      Button button2 = fragment.thirdActionButton;
      if (button2 != null) {
        ReenableClickListener reenableClickListener = new ReenableClickListener(fragment);
        button2.setOnClickListener(reenableClickListener);
      }
    }
  }
}

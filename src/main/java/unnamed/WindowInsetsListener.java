package unnamed;

import android.view.View;

/**
 * Receives a view and its insets and returns the insets to apply.
 */
public interface WindowInsetsListener {
  gm0 onApplyWindowInsets(View v, gm0 insets);
}

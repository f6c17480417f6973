/*
 * Base helper whose configureBuilder does nothing and whose isHorizontallyScrolling reads the
 * TextView's own flag.
 */
package unnamed;

import android.text.StaticLayout;
import android.widget.TextView;

public class TextViewHelper {
  public void configureBuilder(StaticLayout.Builder builder, TextView textView) {
  }

  public boolean isHorizontallyScrolling(TextView textView) {
    return textView.getHorizontallyScrolling();
  }
}

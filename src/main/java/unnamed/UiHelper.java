/*
 * Shared helpers for building form widgets in dialogs, converting dp values and starting a
 * background metadata update. updateUserMetadata reads the stored role and token, checks them, and
 * hands trimmed copies to a task on the single background executor. The duration arrays are
 * parallel, so an index chosen from the labels selects the matching minute count.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.latimjong.tt5.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class UiHelper {
   /**
    * With a single thread, submitted tasks run one at a time, in the order they were submitted.
    */
   public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
   public static volatile ArrayList pendingItems = null;
   /**
    * The BAN durations offered, and their length in minutes (0 is permanent).
    */
   public static final String[] durationLabels = {"1 jam", "1 hari", "7 hari", "30 hari", "Permanen"};
   /**
    * Parallel to durationLabels by index; for example, index 2, "7 hari", is 7 × 24 × 60 = 10080
    * minutes.
    */
   public static final int[] durationMinutes = {60, 1440, 10080, 43200, 0};

   public static ArrayAdapter createSpinnerAdapter(Context context, List items) {
      ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.sibaruga_spinner_item, android.R.id.text1, items);
      adapter.setDropDownViewResource(R.layout.sibaruga_dialog_list_item);
      return adapter;
   }

   /**
    * Adds 0.5 before truncating so positive values round; for example, 7 dp at density 2.625 gives
    * 18.375 + 0.5, which truncates to 18.
    */
   public static int dpToPx(Context context, int dp) {
      float density = context.getResources().getDisplayMetrics().density;
      return (int)(dp * density + 0.5F);
   }

   public static EditText createEditText(Context context, String initialValue, int inputType, boolean readOnly) {
      EditText editText = new EditText(context);
      editText.setSingleLine(true);
      editText.setInputType(inputType);
      // A null initial value is shown as an empty field.
      editText.setText(initialValue != null ? initialValue : "");
      // The cursor is placed after any initial text so typing appends to it.
      if (editText.length() > 0) {
         editText.setSelection(editText.length());
      }

      SibarugaUtils.styleInputField(editText);
      // Read-only fields still show the text but can't take focus, clicks or a visible cursor.
      if (readOnly) {
         editText.setFocusable(false);
         editText.setClickable(false);
         editText.setCursorVisible(false);
      }

      return editText;
   }

   public static TextView createLabelView(Context context, String text) {
      TextView label = new TextView(context);
      label.setText(text);
      label.setTextColor(-5787211);
      label.setTextSize(9.0F); // sp
      int paddingTop = dpToPx(context, 7);
      int paddingBottom = dpToPx(context, 3);
      label.setPadding(0, paddingTop, 0, paddingBottom);
      return label;
   }

   /**
    * Does nothing while the activity is finishing. It shows a toast and stops when the stored role
    * is not admin (case-insensitive) or the token or user id is blank. Otherwise it queues a task
    * with mode 1 on the background executor.
    */
   public static void updateUserMetadata(Activity activity, String userId) {
      if (activity.isFinishing()) return;

      SharedPreferences prefs = activity.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
      String memberRole = prefs.getString("member_role", "");
      String guestToken = prefs.getString("guest_token", "");
      String role = memberRole != null ? memberRole.trim() : "";
      if (!"admin".equalsIgnoreCase(role)) {
         Toast.makeText(activity, "Hanya admin yang dapat mengubah metadata user.", Toast.LENGTH_LONG).show();
         return;
      }

      if (guestToken == null || guestToken.trim().isEmpty() || userId.trim().isEmpty()) {
         Toast.makeText(activity, "Sesi admin tidak tersedia.", Toast.LENGTH_LONG).show();
         return;
      }

      // Trimmed copies are what the background task receives, so surrounding whitespace never
      // reaches it.
      String tokenCopy = guestToken.trim();
      String userIdCopy = userId.trim();
      backgroundExecutor.execute(new MultiTaskRunnable((Object) tokenCopy, (Object) userIdCopy, activity, (Object) prefs, 1));
   }

   public static String getTextOrEmpty(EditText editText) {
      // Returns "" when the field has no text object; otherwise the text is read through
      // EditTextUtils.
      return editText.getText() == null ? "" : EditTextUtils.textOf(editText);
   }
}

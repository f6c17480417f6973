/*
 * Builds the rows for one user group inside a vertical layout. For each entry whose wsUsername
 * matches, it adds a card with a status dot, a display name and a username line. A yellow header
 * with the group label is added once, before the first card. Each card is clickable through a
 * UserGroupClickListener given the entry and channel id. dpToPx, trimOrEmpty and createLabel are
 * static helpers that UserInfoUpdater also calls.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.galbemex.gui.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class UserListBuilder {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void addGroupViews(
            MainActivity activity,
            LinearLayout container,
            ArrayList<UserEntry> entries,
            String wsUsername,
            String label,
            int channelId
    ) {
        // The header is added lazily, so a group with no matching entries adds nothing to the
        // container.
        boolean headerAdded = false;

        for (UserEntry entry : entries) {
            // wsUsername must not be null because equals is called on it; an entry whose
            // wsUsername is null simply does not match.
            if (!wsUsername.equals(entry.wsUsername)) continue;

            if (!headerAdded) {
                TextView groupHeader = createLabel(activity, label, 0xFFFFD43B, 11f, true);
                groupHeader.setPadding(
                        dpToPx(activity, 4),
                        dpToPx(activity, 10),
                        dpToPx(activity, 4),
                        dpToPx(activity, 4)
                );
                container.addView(groupHeader);
                headerAdded = true;
            }

            LinearLayout rowCard = new LinearLayout(activity);
            rowCard.setOrientation(LinearLayout.VERTICAL);
            rowCard.setPadding(
                    dpToPx(activity, 9),
                    dpToPx(activity, 6),
                    dpToPx(activity, 9),
                    dpToPx(activity, 6)
            );

            GradientDrawable rowCardBg = new GradientDrawable();
            // Colors are ARGB; alpha 0x99 makes the card background partly transparent.
            rowCardBg.setColor(0x99111618);
            rowCardBg.setCornerRadius(dpToPx(activity, 4));
            rowCardBg.setStroke(dpToPx(activity, 1), 0x5548DDE6);
            rowCard.setBackground(rowCardBg);
            rowCard.setClickable(true);
            rowCard.setFocusable(true);

            LinearLayout nameRow = new LinearLayout(activity);
            nameRow.setOrientation(LinearLayout.HORIZONTAL);
            nameRow.setGravity(Gravity.CENTER_VERTICAL);

            View dotView = new View(activity);
            GradientDrawable dotBg = new GradientDrawable();
            dotBg.setShape(GradientDrawable.OVAL);
            // The dot is green when online and active, orange when online but not active, and grey
            // when offline.
            dotBg.setColor(entry.online
                    ? (entry.active ? 0xFF00E676 : 0xFFFF9800)
                    : 0xFF7E898E);
            dotView.setBackground(dotBg);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                    dpToPx(activity, 8), dpToPx(activity, 8));
            dotParams.setMargins(0, 0, dpToPx(activity, 7), 0);
            nameRow.addView(dotView, dotParams);

            // The name falls back from nickname to username to "-", each trimmed. For example,
            // nickname "  " and username " bob " show "bob".
            String displayName = trimOrEmpty(entry.nickname);
            if (displayName.isEmpty()) displayName = trimOrEmpty(entry.username);
            if (displayName.isEmpty()) displayName = "-";

            TextView statusName = createLabel(activity, displayName, 0xFF78F6FF, 12f, true);
            // Width 0 with weight 1 lets the name fill the rest of the row after the dot.
            nameRow.addView(statusName, new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            rowCard.addView(nameRow);

            String usernameValue = trimOrEmpty(entry.username);
            if (usernameValue.isEmpty()) usernameValue = "-";
            TextView usernameLabel = createLabel(activity,
                    "USERNAME : " + usernameValue, 0xFFF5F7F8, 9f, false);
            usernameLabel.setAlpha(0.82f);
            // The 15 dp left padding equals the 8 dp dot plus its 7 dp margin, so the username
            // lines up under the name.
            usernameLabel.setPadding(dpToPx(activity, 15), dpToPx(activity, 1), 0, 0);
            rowCard.addView(usernameLabel);

            rowCard.setOnClickListener(new UserGroupClickListener(activity, entry, channelId));

            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(0, 0, 0, dpToPx(activity, 3));
            container.addView(rowCard, cardParams);
        }
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 9 dp at density
        // 2.625 gives 23.625 + 0.5, so 24 px.
        return (int) (dp * density + 0.5f);
    }

    public static String trimOrEmpty(String value) {
        // A null value becomes empty, so callers can test isEmpty without a null check.
        return value == null ? "" : value.trim();
    }

    public static TextView createLabel(
            Context context,
            String text,
            int color,
            float size,
            boolean bold
    ) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        // The one-argument setTextSize takes scaled pixels.
        tv.setTextSize(size);
        // Bold keeps the current typeface family and only adds the bold style.
        if (bold) tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
        return tv;
    }
}

package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import dk.galbemex.gui.MainActivity;

/**
 * Holder of shared static helpers. As a type it is the callback that receives a loaded emoji
 * metadata repository, or the failure to load one.
 */
public abstract class ChangeEvent extends EmojiCompat.MetadataRepoLoaderCallback {
    /** What a non-VIP account is told it lacks, by stage-dialog tab (0 UMUM, 1 VIP). */
    public static final String[] featureNames = {"Reaksi panggung", "Reaksi VIP \u2605"};

    public static int dpToPx(Context context, int dp) {
        return UserListBuilder.dpToPx(context, dp);
    }

    public static TextView createLabel(Context context, String text, int color, boolean bold) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(color);
        label.setGravity(Gravity.CENTER);
        if (bold) label.setTypeface(label.getTypeface(), Typeface.BOLD);
        return label;
    }

    /**
     * Lists the reactions of one tab of the stage dialog (1-20 UMUM, 21-40 VIP), each sending
     * itself when tapped, and tells whether the account may use them (the cached VIP entitlement).
     */
    public static void refreshDialog(MainActivity activity, AlertDialog dialog, ViewGroup container, TextView label, boolean vip) {
        boolean allowed = FeatureEntitlementCache.isVip(activity);
        label.setText(allowed ? "Akun VIP aktif" : "Reaksi panggung khusus member VIP");
        container.removeAllViews();
        for (int reaction = vip ? 21 : 1, last = reaction + 19; reaction <= last; reaction++) {
            TextView item = createLabel(activity, ReactionLimiter.label(reaction), allowed ? -1 : -8484466, false);
            item.setOnClickListener(new ReactionClickListener(allowed, activity, vip ? 1 : 0, dialog, reaction));
            container.addView(item, new LinearLayout.LayoutParams(-1, dpToPx(activity, 40)));
        }
    }
}

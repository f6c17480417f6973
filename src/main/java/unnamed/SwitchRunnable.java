/*
 * Performs one of many unrelated actions, picked by the tag fixed at construction, on a target
 * cast to the type that action needs. The actions include view and dialog tweaks, lifecycle event
 * dispatch, running a stored task once, font and emoji metadata loading with callbacks, a logout
 * request, and rebuilding the main activity's room screen. Branches share no state besides target,
 * and each branch ends the call. Several branches check for null views, a finishing activity or a
 * cleared callback before acting, and change nothing when a check fails.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.os.TraceCompat;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaAvatarCropActivity;
import dk.galbemex.gui.SibarugaChannelPropScrollView;
import dk.galbemex.gui.SibarugaDrawerChannelListView;
import dk.galbemex.gui.SibarugaGlobalBackgroundLayout;
import dk.galbemex.gui.SibarugaPresentationLayout;
import dk.galbemex.gui.SibarugaProfileImageView;
import dk.galbemex.gui.SibarugaPttButton;
import dk.galbemex.gui.SibarugaStableMainActivity;
import dk.galbemex.gui.SibarugaStatusDialogLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public final class SwitchRunnable implements Runnable {
    /**
     * Selects the branch that run takes. It is fixed for the life of the object.
     */
    public final int tag;
    /**
     * Cast differently in each branch: tag 5 expects an AtomicReference holding a Runnable, and
     * tag 20 expects a String token.
     */
    public final Object target;

    /**
     * target must have the type that the branch for tag casts to. Any tag outside 0 to 24 takes the
     * default branch and needs a TextInputLayout.
     */
    public SwitchRunnable(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AtomicReference source;
        Runnable task;
        // Every case returns right after its own work, so no case falls through into another.
        switch (this.tag) {
            case 0:
                ((FlagOwner) this.target).active = false;
                return;
            case 1:
                ((AccessibilityManager) this.target).interrupt();
                return;
            case 2:
                // The keyline refresh is not public API; a new layout pass rebuilds the keylines.
                ((CarouselLayoutManager) this.target).requestLayout();
                return;
            case 3:
                ((TextInputLayout) this.target).setEndIconVisible(true);
                return;
            case 4:
                ((ComponentActivity) this.target).invalidateOptionsMenu();
                return;
            case 5:
                // Runs the stored task at most once: the reference is emptied after the run, so a
                // second run finds null and does nothing. If the task throws, the reference still
                // holds it.
                source = (AtomicReference)this.target;
                task = (Runnable) source.get();
                if (task != null) {
                    task.run();
                    source.set(null);
                }

                return;
            case 6:
                ((ComponentDialog) this.target).onBackPressed();
                return;
            // Tags 7 and 8 report the same launch error, with code 2, to the callback of the
            // primary or the secondary controller.
            case 7:
                ((CallbackTarget)((PrimarySelectorController)this.target).getCallback()).onError(new SelectorLaunchError("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.", 2));
                return;
            case 8:
                ((CallbackTarget)((SecondarySelectorController)this.target).getCallback()).onError(new SelectorLaunchError("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.", 2));
                return;
            case 9: {
                FocusableEditor focusableEditor = (FocusableEditor)this.target;
                // The end icon's checked state and the dirty flag both mirror whether the dropdown
                // is open at this moment.
                boolean popupShowing = focusableEditor.autoCompleteTextView.isPopupShowing();
                focusableEditor.setEndIconChecked(popupShowing);
                focusableEditor.dropdownPopupDirty = popupShowing;
                return;
            }
            case 10: {
                FontMetadataLoader loader = (FontMetadataLoader)this.target;
                // The callback is checked under the lock. If none is registered, the fonts are
                // never fetched.
                synchronized(loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }

                try {
                    FontsContractCompat.FontInfo font = loader.fetchFonts();
                    int resultCode = font.getResultCode();
                    if (resultCode == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized(loader.lock){}
                    }

                    // Any code other than OK, including font unavailable, reaches the failure path
                    // through this exception.
                    if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }

                    MetadataRepo repo;
                    try {
                        // Each beginSection is paired with an endSection in a finally on the same
                        // thread: the outer buildTypeface section, then createFromFontInfo, then
                        // MetadataRepo.create. This keeps the sections nested even when building
                        // fails.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontsContractCompat.FontInfo[] fonts = new FontsContractCompat.FontInfo[]{font};
                        TraceCompat.beginSection("TypefaceCompat.createFromFontInfo");

                        Typeface typeface;
                        try {
                            typeface = TypefaceCompat.createFromFontInfo(loader.context, null, fonts, Typeface.NORMAL);
                        } finally {
                            Trace.endSection();
                        }

                        MappedByteBuffer buffer = (MappedByteBuffer) TypefaceCompatUtil.mmap(loader.context, null, font.getUri());
                        // MetadataRepo.create needs both the typeface and the memory-mapped file.
                        // If either is null, the load ends in onFailed.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }

                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = MetadataRepo.create(typeface, buffer);
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }

                    // The callback is read again under the lock instead of reusing the earlier
                    // check. If it is null by now, no result is delivered.
                    synchronized(loader.lock) {
                        ChangeEvent callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(repo);
                        }
                    }

                    // cleanUp runs on both the success path and the failure path.
                    loader.cleanUp();
                    return;
                } catch (Throwable error) {
                    synchronized(loader.lock) {
                        ChangeEvent callback = loader.callback;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }

                    loader.cleanUp();
                    return;
                }
            }
            // Restores the saved state, then drops it so a later run cannot restore the same state
            // twice.
            case 11:
                ((FragmentInfo)this.target).viewLifecycleOwner.savedStateController.performRestore(((FragmentInfo)this.target).savedState);
                ((FragmentInfo)this.target).savedState = null;
                return;
            case 12: {
                AppLifecycleTracker tracker = (AppLifecycleTracker)this.target;
                LifecycleRegistry registry = tracker.registry;
                // Example: resumedCount 0 and startedCount 1 sends only ON_PAUSE, while both 0
                // sends ON_PAUSE then ON_STOP. ON_STOP requires pauseSent, so it never comes
                // before a pause.
                if (tracker.resumedCount == 0) {
                    tracker.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }

                if (tracker.startedCount == 0 && tracker.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    tracker.stopSent = true;
                }

                return;
            }
            // Scrolls back to the top-left corner.
            case 13:
                ((ScrollView)this.target).scrollTo(0, 0);
                return;
            case 14: {
                ((SibarugaAvatarCropActivity)this.target).onLayoutReady();
                return;
            }
            case 15: {
                SibarugaChannelPropScrollView view = (SibarugaChannelPropScrollView)this.target;

                // walk the context wrappers up to the hosting activity
                Context context = view.getContext();
                Activity activity = null;
                // The walk stops at the first Activity, or at the first context that is not a
                // wrapper, which leaves activity null.
                while(context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        activity = (Activity)context;
                        break;
                    }

                    context = ((ContextWrapper)context).getBaseContext();
                }

                if (context instanceof Activity) {
                    activity = (Activity)context;
                }

                // Only when the host activity's intent carries this boolean extra as true are the
                // name, password, operator password, max users, disk quota, codec button and
                // permanent fields locked. Otherwise the view is unchanged.
                if (activity != null && activity.getIntent() != null && activity.getIntent().getBooleanExtra("sibaruga_moderator_editor", false)) {
                    view.lockField(R.id.channame);
                    view.lockField(R.id.chanpasswd);
                    view.lockField(R.id.chanoppasswd);
                    view.lockField(R.id.chanmaxusers);
                    view.lockField(R.id.chandiskquota);
                    view.lockField(R.id.setup_audcodec_btn);
                    view.lockField(R.id.chan_permanent);
                    View addSubchannel = view.findViewById(R.id.sibaruga_add_subchannel);
                    View deleteChannel = view.findViewById(R.id.sibaruga_delete_channel);
                    // These two views may be absent from the layout, so each is checked for null
                    // before it is hidden.
                    if (addSubchannel != null) {
                        addSubchannel.setVisibility(View.GONE);
                    }

                    if (deleteChannel != null) {
                        deleteChannel.setVisibility(View.GONE);
                    }
                }

                return;
            }
            case 16: {
                ImageView imageView = (ImageView) this.target;
                // All channel data comes from static fields of the drawer list view, so the image
                // reflects whatever those fields last held. 0 and null are passed for the fourth
                // and last arguments.
                ChannelImageCache.loadChannelImage(
                    imageView.getContext(),
                    imageView,
                    SibarugaDrawerChannelListView.activeServerId,
                    0,
                    SibarugaDrawerChannelListView.currentChannelKey,
                    SibarugaDrawerChannelListView.currentChannelName,
                    SibarugaDrawerChannelListView.currentChannelTopic,
                    SibarugaDrawerChannelListView.channelIconRes,
                    null
                );
                return;
            }
            case 17: {
                ((SibarugaGlobalBackgroundLayout)this.target).resetBackground();
                return;
            }
            case 18:
                ((SibarugaProfileImageView)this.target).loadProfile();
                return;
            case 19: {
                SibarugaPttButton button = (SibarugaPttButton)this.target;
                // Acts only if a press is still pending and the lock is set for this context. It
                // then clears the pending press, marks the long press as fired, turns the lock
                // off, drops the pressed look, refreshes and shows a short toast.
                if (button.pressPending && SibarugaPttButton.isSafetyLocked(button.getContext())) {
                    button.pressPending = false;
                    button.longPressFired = true;
                    SibarugaPttButton.setSafetyLocked(button.getContext(), false);
                    button.setPressed(false);
                    button.refreshState();
                    Toast.makeText(button.getContext(), "PTT dibuka", Toast.LENGTH_SHORT).show();
                }

                return;
            }
            case 20: {
                String token = (String)this.target;
                try {
                    // Blank or whitespace-only tokens skip the request. A null token throws
                    // NullPointerException inside the try and is ignored like any other failure.
                    if (!token.trim().isEmpty()) {
                        // The request runs on whichever thread executes this runnable, and its
                        // result is never read.
                        SibarugaApi.requestJson("POST", "/auth/logout", token, null);
                    }
                } catch (Exception e) {
                    // failures are ignored
                }

                return;
            }
            case 21: {
                SibarugaStableMainActivity activity = (SibarugaStableMainActivity)this.target;
                // The flag is cleared first, so even the early returns below leave the activity
                // free to schedule another pass.
                activity.rehydratePending = false;
                if (activity.isFinishing()) {
                    return;
                }

                // Requires a connected state, a service and a client. Without all three, the pass
                // ends with nothing done.
                if (activity.activityState != null && activity.activityState.connected && activity.getService() != null && activity.getClient() != null) {
                    // If a channel id above 0 is already current, only the room UI is rebuilt.
                    if (activity.currentChannelId(activity.getService()) > 0) {
                        activity.rehydrateRoomUi();
                        return;
                    }

                    // A user ID of 0 or below gets neither the root join nor the drawer fallback.
                    if (activity.getClient().getMyUserID() <= 0) {
                        return;
                    }

                    try {
                        int rootChannelId = activity.getClient().getRootChannelID();
                        // If the root channel is not in the service's map, the join is skipped and
                        // control falls through to the drawer.
                        Channel channel = activity.getService().channelsById.get(rootChannelId);
                        if (channel != null) {
                            // Calls MainActivity's method joinChannel by reflection with the root
                            // channel. If the method is missing or fails, the error is logged and
                            // the drawer fallback below runs.
                            Method method = MainActivity.class.getDeclaredMethod(
                                "joinChannel", Channel.class);
                            method.setAccessible(true);
                            method.invoke(activity, channel);
                            activity.rehydrateRetrying = true;
                            Log.i("SIBARUGA_HANDOFF", "No initial channel assigned; kick-style root landing opened");
                            return;
                        }
                    } catch (Exception e) {
                        Log.w("SIBARUGA_HANDOFF", "Unable to open kick-style root landing", e);
                    }

                    // Fallback: opens the channel drawer when the presentation layout is found;
                    // otherwise nothing happens.
                    SibarugaPresentationLayout layout = SibarugaStableMainActivity.findPresentationLayout2(activity.findViewById(android.R.id.content));
                    if (layout != null) {
                        activity.rehydrateRetrying = true;
                        layout.showDrawer();
                        Log.i("SIBARUGA_HANDOFF", "Root landing unavailable; channel drawer opened as fallback");
                    }

                    return;
                }

                return;
            }
            case 22:
                ((ChannelAvatarView)this.target).loadChannelAvatar();
                return;
            case 23: {
                SibarugaStatusDialogLayout dialogLayout = (SibarugaStatusDialogLayout)this.target;
                Context context = dialogLayout.getContext();
                MainActivity mainActivity;
                // Any context other than MainActivity leaves the nickname field as it is.
                if (context instanceof MainActivity) {
                    mainActivity = (MainActivity)context;
                } else {
                    mainActivity = null;
                }

                EditText nicknameInput = dialogLayout.findViewById(R.id.nickname_input);
                String nickname;
                if (mainActivity != null && nicknameInput != null && mainActivity.activityState != null && mainActivity.activityState.connected) {
                    ChatHost service = mainActivity.activityState.getService();
                    if (service != null) {
                        TeamTalkBase client = service.teamTalk;
                        if (client != null) {
                            User user = service.usersById.get(client.getMyUserID());
                            // The field is filled only with a non-blank nickname of the user
                            // matching the client's own ID. The nickname is trimmed, and the
                            // cursor is placed at its end.
                            if (user != null && user.szNickname != null && !user.szNickname.trim().isEmpty()) {
                                nickname = user.szNickname.trim();
                                nicknameInput.setText(nickname);
                                nicknameInput.setSelection(nickname.length());
                            }
                        }
                    }
                }

                Button resetButton = dialogLayout.findViewById(R.id.reset_nickname_button);
                nicknameInput = dialogLayout.findViewById(R.id.nickname_input);
                if (resetButton != null && nicknameInput != null) {
                    // The reset button gets a click handler built with tag 13 and the nickname
                    // field.
                    resetButton.setOnClickListener(new ClickActionHandler(dialogLayout, 13, nicknameInput));
                }

                // restyle the platform alert dialog panels
                View rootView = dialogLayout.getRootView();
                if (rootView != null) {
                    View panel;
                    // getIdentifier returns 0 when the platform has no resource by that name, so
                    // each panel lookup is guarded and an absent panel is skipped.
                    int identifier = dialogLayout.getResources().getIdentifier("topPanel", "id", "android");
                    if (identifier != 0) {
                        panel = rootView.findViewById(identifier);
                    } else {
                        panel = null;
                    }

                    if (panel != null) {
                        // The title panel is hidden, the parent panel gets the app's
                        // bottom-control background, and the content and button panels become
                        // transparent.
                        panel.setVisibility(View.GONE);
                    }

                    identifier = dialogLayout.getResources().getIdentifier("parentPanel", "id", "android");
                    if (identifier != 0) {
                        panel = rootView.findViewById(identifier);
                    } else {
                        panel = null;
                    }

                    if (panel != null) {
                        panel.setBackgroundResource(R.drawable.sibaruga_bottom_control_bg);
                    }

                    identifier = dialogLayout.getResources().getIdentifier("contentPanel", "id", "android");
                    if (identifier != 0) {
                        panel = rootView.findViewById(identifier);
                    } else {
                        panel = null;
                    }

                    if (panel != null) {
                        panel.setBackgroundColor(Color.TRANSPARENT);
                    }

                    identifier = dialogLayout.getResources().getIdentifier("buttonPanel", "id", "android");
                    if (identifier != 0) {
                        panel = rootView.findViewById(identifier);
                    } else {
                        panel = null;
                    }

                    if (panel != null) {
                        panel.setBackgroundColor(Color.TRANSPARENT);
                    }

                    // button1 and button2 are the platform dialog's positive and negative buttons.
                    // Both get white bold text and fixed labels.
                    TextView positiveButton = (Button)rootView.findViewById(android.R.id.button1);
                    TextView negativeButton = (Button)rootView.findViewById(android.R.id.button2);
                    if (positiveButton != null) {
                        positiveButton.setTextColor(Color.WHITE);
                        positiveButton.setText("SIMPAN");
                        positiveButton.setTypeface(positiveButton.getTypeface(), Typeface.BOLD);
                    }

                    if (negativeButton != null) {
                        negativeButton.setTextColor(Color.WHITE);
                        negativeButton.setText("BATAL");
                        negativeButton.setTypeface(negativeButton.getTypeface(), Typeface.BOLD);
                    }
                }

                return;
            }
            case 24: {
                SideSheetBehavior behavior = (SideSheetBehavior)((CallbackTarget) this.target).owner;
                // The settling state is private to the behavior and has no public setter; it is only
                // read here.
                int state = behavior.getState();

                return;
            }
            default: {
                TextInputLayout layout = (TextInputLayout)this.target;
                // The layout must already hold an EditText; getEditText returns null otherwise,
                // and this call would throw NullPointerException.
                layout.getEditText().requestLayout();
            }
        }
    }
}

/*
 * Runs the launcher activity and its dialogs against one backend shared by the whole class,
 * driving them through clicks and text fields. Tests check toasts, stored preferences and the
 * backend's own answers. Each test binds a freshly created service and, where needed, stores a
 * guest session before launch. Members are made at the backend under counter-numbered usernames,
 * so tests never share an account. The dialog helpers act on the latest dialog, so each step must
 * wait until the dialog it expects is the one showing.
 */
package dk.galbemex.gui;

import static dk.galbemex.gui.RoboSupport.await;
import static dk.galbemex.gui.RoboSupport.find;
import static dk.galbemex.gui.RoboSupport.withExactText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.backend.SibarugaTeamTalkService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import unnamed.SibarugaApi;
import unnamed.ZoomableImageView;

/** The account screen on the backend stand-in: menu, sign-in, sign-up, recovery, profile and photo, web id. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {
    /**
     * Started once for the class and stopped after it, so accounts from earlier tests remain at
     * the backend.
     */
    static BackendStandIn backend;
    /**
     * Counter behind newMember's usernames and display names; it only grows, so each call gives a
     * name not used before in the run.
     */
    static int members;
    Application app;
    ActivityController<SibarugaStableServerListActivity> controller;
    SibarugaStableServerListActivity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = RoboSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test binds a freshly created service before any activity starts.
        RoboSupport.bind(Robolectric.buildService(SibarugaTeamTalkService.class).create().get());
        SibarugaApi.updateCheckStarted = true;
    }

    @After
    public void tearDown() {
        // Only tests that launched the activity have a controller to wind down.
        if (controller != null) controller.pause().stop().destroy();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("sibaruga_backend", 0);
    }

    /** Starts the launcher as the manifest's launcher entry does. */
    void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SibarugaStableServerListActivity.class);
        // setup takes the activity through create, start and resume, so dialogs it opens on start
        // can be found right after.
        controller = Robolectric.buildActivity(SibarugaStableServerListActivity.class, intent).setup();
        activity = controller.get();
    }

    void launchAsGuest() throws Exception {
        String token = RoboSupport.guestToken("Budi");
        // The guest session is stored before launch, so the launcher starts with it.
        prefs().edit().putString("guest_token", token).putString("account_type", "guest").putString("guest_nickname", "Budi").commit();
        launch();
    }

    /** A verified member made at the backend; returns its username (password "rahasia123", email username@contoh.id). */
    static String newMember() throws Exception {
        // Pre-increment: the first call gives anggota1, the next anggota2, and the display name
        // carries the same number.
        String username = "anggota" + (++members);
        RoboSupport.register(backend, new JSONObject().put("username", username).put("display_name", "Anggota " + members).put("email", username + "@contoh.id")
                .put("password", "rahasia123"));
        return username;
    }

    void launchAsMember(String username) throws Exception {
        launchAsGuest();
        openAccountMenu();
        // A member is reached from a guest session through the account menu's sign-in entry.
        click("MASUK AKUN EXAMPLEAPP");
        signIn(username, "rahasia123");
    }

    void signIn(String login, String password) throws Exception {
        // Field 0 is the login and field 1 the password of the sign-in dialog.
        input(0).setText(login);
        input(1).setText(password);
        click("MASUK");
        // Waits until the activity reports a member account.
        await(() -> activity.isMemberAccount());
    }

    void openAccountMenu() {
        activity.findViewById(R.id.sibaruga_top_account).performClick();
    }

    static View dialogView() {
        // Each lookup goes through the newest dialog's decor view, so the helpers only see the
        // dialog opened last.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void click(String text) {
        withExactText(dialogView(), text).performClick();
    }

    /** Whether the latest dialog shows and holds the text. */
    static boolean shows(String text) {
        return ShadowDialog.getLatestDialog().isShowing() && withExactText(dialogView(), text) != null;
    }

    /** The index-th view of a type in the latest dialog. */
    static <T extends View> T nth(Class<T> type, int index) {
        List<View> found = new ArrayList<>();
        // The predicate adds each view of the type in traversal order and gives true once index +
        // 1 are held. ArrayList.add always returns true, so only the size check decides; for index
        // 1 it turns true at the second match.
        find(dialogView(), v -> type.isInstance(v) && found.add(v) && found.size() > index);
        return type.cast(found.get(index));
    }

    static EditText input(int index) {
        return nth(EditText.class, index);
    }

    static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Selects each position whose item equals the label, so with duplicates the last one
            // wins.
            if (label.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        // A spinner reports a new selection through a posted callback, so the main looper is idled
        // to let selection listeners run before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static JSONObject me(String token) throws Exception {
        // Asks the backend directly for the profile behind a token; a refused token surfaces as an
        // exception whose message the tests compare.
        return SibarugaApi.requestJson("GET", "/me", token, null).getJSONObject("profile");
    }

    @Test
    public void theAccountMenuShowsAMembersActions() throws Exception {
        String username = newMember();
        launchAsMember(username);
        openAccountMenu();
        // The subtitle names the signed-in username, and the delete entry is visible for a member.
        assertEquals("Masuk sebagai " + username, ((TextView) dialogView().findViewById(R.id.account_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, dialogView().findViewById(R.id.account_delete).getVisibility());
        // Switching account ends member status and lands on the onboarding dialog.
        click("GANTI AKUN");
        assertFalse(activity.isMemberAccount());
        assertEquals("Selamat datang di Sibaruga", ((TextView) dialogView().findViewById(R.id.onboarding_title)).getText().toString());
    }

    @Test
    public void googleSignInEndsInItsFailureMessage() throws Exception {
        launch();
        // Without a stored session the launcher opens onboarding. Sign-in fails in this
        // environment, so the toast carries the failure text and the dialog stays, with the button
        // still there for another try.
        dialogView().findViewById(R.id.onboarding_google).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login Google gagal: "));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, dialogView().findViewById(R.id.onboarding_google).getVisibility());
    }

    @Test
    public void aMemberSignsInAndTheGuestSessionEndsAtTheBackend() throws Exception {
        String username = newMember();
        launchAsGuest();
        // Read before signing in, because after sign-in the same preference key holds the member's
        // token.
        String guestToken = prefs().getString("guest_token", "");
        openAccountMenu();
        click("MASUK AKUN EXAMPLEAPP");
        signIn(username, "rahasia123");
        assertEquals(username, prefs().getString("member_username", ""));
        // The identity line shows the display name newMember gave, built from the current counter
        // value.
        await(() -> ((TextView) activity.findViewById(R.id.sibaruga_identity)).getText().toString().equals("Masuk sebagai Anggota " + members));
        // Polls the backend with the old guest token until it is refused as unauthorized, which
        // shows that sign-in ended the guest session there.
        await(() -> {
            try {
                me(guestToken);
                return false;
            } catch (Exception refused) {
                return "unauthorized".equals(refused.getMessage());
            }
        });
    }

    @Test
    public void aWrongPasswordIsToldAndTheLoginAsksAgain() throws Exception {
        String username = newMember();
        launchAsGuest();
        openAccountMenu();
        click("MASUK AKUN EXAMPLEAPP");
        input(0).setText(username);
        input(1).setText("salah-sekali");
        click("MASUK");
        // The backend's error code appears in the toast, and the sign-in dialog is the one showing
        // again.
        await(() -> "Login gagal: invalid_credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows("MASUK AKUN"));
    }

    /** Fills the registration form; the consent box is ticked when consent is true. */
    View fillRegistration(String username, String email, String password, boolean consent) {
        View form = dialogView();
        ((EditText) form.findViewById(R.id.sibaruga_register_username)).setText(username);
        ((EditText) form.findViewById(R.id.sibaruga_register_display_name)).setText("Daeng Baru");
        ((EditText) form.findViewById(R.id.sibaruga_register_email)).setText(email);
        ((EditText) form.findViewById(R.id.sibaruga_register_password)).setText(password);
        // Province is selected before regency, each followed by an idle of the main looper inside
        // select.
        select(form.findViewById(R.id.sibaruga_register_province), "SULAWESI SELATAN");
        select(form.findViewById(R.id.sibaruga_register_regency), "KABUPATEN ENREKANG");
        ((EditText) form.findViewById(R.id.sibaruga_register_location)).setText("kalosi");
        ((CheckBox) form.findViewById(R.id.sibaruga_register_legal_consent)).setChecked(consent);
        return form;
    }

    @Test
    public void aNewMemberRegistersVerifiesTheEmailAndIsSignedIn() throws Exception {
        launchAsGuest();
        openAccountMenu();
        click("DAFTAR ANGGOTA");
        View form = fillRegistration("daeng.baru", "daeng@contoh.id", "rahasia123", true);
        // The address preview joins location, regency and province in upper case.
        assertEquals("ALAMAT: KALOSI, KABUPATEN ENREKANG, SULAWESI SELATAN", ((TextView) form.findViewById(R.id.sibaruga_register_address)).getText().toString());
        form.findViewById(R.id.sibaruga_register_submit).performClick();
        await(() -> shows("VERIFIKASI EMAIL"));
        // The code is the last mail the backend recorded for that address.
        input(0).setText(backend.lastMail("daeng@contoh.id"));
        click("VERIFIKASI");
        await(() -> activity.isMemberAccount());
        assertEquals("daeng.baru", prefs().getString("member_username", ""));
        // The stored address display may be written after the member flag, hence the second wait.
        await(() -> "KALOSI, KABUPATEN ENREKANG, SULAWESI SELATAN".equals(prefs().getString("member_address_display", "")));
    }

    @Test
    public void registrationRefusesABadUsernameEmailShortPasswordAndMissingConsent() throws Exception {
        launchAsGuest();
        openAccountMenu();
        click("DAFTAR ANGGOTA");
        // The same form is refilled for each case; each case after the first fixes the previous
        // field and breaks one more.
        View form = fillRegistration("-x", "daeng@contoh.id", "rahasia123", true);
        View submit = form.findViewById(R.id.sibaruga_register_submit);
        submit.performClick();
        // Field errors appear on submit without any wait.
        assertEquals("Gunakan 2–32 huruf, angka, titik, garis bawah, atau tanda minus",
                ((EditText) form.findViewById(R.id.sibaruga_register_username)).getError().toString());
        fillRegistration("daeng", "bukan-email", "rahasia123", true);
        submit.performClick();
        assertEquals("Email wajib dan harus valid", ((EditText) form.findViewById(R.id.sibaruga_register_email)).getError().toString());
        fillRegistration("daeng", "daeng@contoh.id", "pendek", true);
        submit.performClick();
        assertEquals("Minimal 8 karakter", ((EditText) form.findViewById(R.id.sibaruga_register_password)).getError().toString());
        fillRegistration("daeng", "daeng@contoh.id", "rahasia123", false);
        submit.performClick();
        assertEquals("Centang persetujuan Syarat dan Ketentuan serta Kebijakan Privasi terlebih dahulu.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No mail for the address: the refused submits never reached registration at the backend.
        assertEquals(null, backend.lastMail("daeng@contoh.id"));
    }

    /** From the login dialog to the recovery code dialog for the member's email. */
    void requestRecovery(String username) throws Exception {
        launchAsGuest();
        openAccountMenu();
        click("MASUK AKUN EXAMPLEAPP");
        click("LUPA PASSWORD?");
        input(0).setText(username + "@contoh.id");
        click("KIRIM KODE");
        await(() -> shows("KODE PEMULIHAN"));
        assertEquals("Jika email terdaftar, kode telah dikirim.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCode() throws Exception {
        String username = newMember();
        requestRecovery(username);
        // The recovery code is the last mail to the member's address; the next dialog takes the
        // new password twice.
        input(0).setText(backend.lastMail(username + "@contoh.id"));
        click("VERIFIKASI KODE");
        await(() -> shows("PASSWORD BARU"));
        input(0).setText("barulagi123");
        input(1).setText("barulagi123");
        click("SIMPAN PASSWORD");
        await(() -> "Password berhasil diperbarui. Silakan masuk.".equals(ShadowToast.getTextOfLatestToast()));
        // signIn runs on the dialog shown after the reset, with the new password.
        signIn(username, "barulagi123");
    }

    @Test
    public void aWrongRecoveryCodeAsksForTheCodeAgain() throws Exception {
        requestRecovery(newMember());
        // A made-up code is refused with a toast, and the code dialog shows again.
        input(0).setText("000000x");
        click("VERIFIKASI KODE");
        await(() -> "Kode salah atau kedaluwarsa.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows("KODE PEMULIHAN"));
    }

    /** The profile dialog of a new member, with the address (which a member without one must give) filled in. */
    AlertDialog openProfile() throws Exception {
        launchAsMember(newMember());
        openAccountMenu();
        click("EDIT PROFIL");
        await(() -> shows("GANTI FOTO PROFIL"));
        // Spinner 0 is the province and spinner 1 the regency; field 3 takes the location.
        select(nth(Spinner.class, 0), "ACEH");
        select(nth(Spinner.class, 1), "KABUPATEN ACEH SELATAN");
        input(3).setText("kalosi");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theProfileDialogSavesNameStatusAndAddress() throws Exception {
        AlertDialog profile = openProfile();
        input(0).setText("Daeng Sibaruga");
        input(1).setText("Siaga di Enrekang");
        // The positive button saves; the backend profile is then read with the stored token, which
        // now belongs to the member.
        profile.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Profil diperbarui.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject me = me(prefs().getString("guest_token", ""));
        assertEquals("Daeng Sibaruga", me.getString("display_name"));
        assertEquals("Siaga di Enrekang", me.getString("status_message"));
        // The saved address is built like the registration preview: location, regency, province,
        // in upper case.
        assertEquals("KALOSI, KABUPATEN ACEH SELATAN, ACEH", me.getString("address_display"));
    }

    @Test
    public void aCroppedGalleryPhotoBecomesTheProfilePhoto() throws Exception {
        AlertDialog profile = openProfile();
        withExactText(dialogView(), "GANTI FOTO PROFIL").performClick();
        // The profile dialog starts the crop activity for a result; that intent is used to build a
        // real crop activity.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SibarugaAvatarCropActivity> cropper = Robolectric.buildActivity(SibarugaAvatarCropActivity.class, crop).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the crop activity's chooser opens the document picker; item 0, used in the
        // camera test below, needs a camera app.
        Intent gallery = shadowOf(cropper.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
        File photo = new File(app.getCacheDir(), "foto.png");
        // A 600 by 400 PNG in the cache directory is handed back as the picked document, then the
        // looper is idled so the crop view loads it.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Two fingers down and the first lifted: moving the other one 10 px moves the photo 10 px.
        ZoomableImageView view = cropper.get().cropState;
        // Finger 0 goes down at x 100 and finger 1 at x 300, then finger 0 lifts (a pointer-up
        // with no index shift means index 0), and the remaining finger moves to 310. The view must
        // take 300 as its base, so translateX grows by 10, not 210.
        float before = view.translateX;
        view.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100));
        view.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300));
        view.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 100, 300));
        view.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 310));
        assertEquals(before + 10, view.translateX, 0.01f);
        cropper.get().findViewById(R.id.sibaruga_crop_save).performClick();
        // The crop activity's result goes to the account activity as the answer to its request;
        // the profile save then uploads the photo.
        Intent result = shadowOf(cropper.get()).getResultIntent();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, result);
        profile.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Foto profil berhasil diperbarui.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(me(prefs().getString("guest_token", "")).getString("photo_url").isEmpty());
    }

    /** A touch of one finger per x, all at y 100. */
    static MotionEvent fingers(int action, float... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the array positions: 0, 1, and so on.
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xs[i];
            points[i].y = 100;
        }
        // Zero down and event times and one pixel precision in both axes; meta state, buttons,
        // device, edge flags, source and flags are all zero.
        return MotionEvent.obtain(0, 0, action, xs.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void withoutACameraAppTheCropperSaysSo() {
        // With activity checking on, a started intent must resolve to an installed activity, and
        // no camera app is installed here.
        shadowOf(app).checkActivities(true);
        Robolectric.buildActivity(SibarugaAvatarCropActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("Aplikasi kamera tidak tersedia", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWebIdIsStoredAndForgotten() {
        // The settings screen's web login entry must lead to WebLoginActivity; that intent starts
        // the activity used below.
        Intent fromSettings = Robolectric.buildActivity(PreferencesActivity.class).setup().get().findPreference("web_login").getIntent();
        assertEquals(WebLoginActivity.class.getName(), fromSettings.getComponent().getClassName());
        WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class, fromSettings).setup().get();
        ((EditText) web.findViewById(R.id.bearwareidedit)).setText("budi@galbemex.dk");
        ((EditText) web.findViewById(R.id.bearwarepasswdedit)).setText("rahasia");
        web.findViewById(R.id.bearwareloginbutton).performClick();
        // Logging in stores the entered id in the default preferences and shows the reset button;
        // reset empties it again.
        assertEquals("budi@galbemex.dk", PreferenceManager.getDefaultSharedPreferences(app).getString("galbemex_username", ""));
        assertEquals(View.VISIBLE, web.findViewById(R.id.resetbearwareidbutton).getVisibility());
        web.findViewById(R.id.resetbearwareidbutton).performClick();
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("galbemex_username", ""));
        web.findViewById(R.id.createbearwareidbutton).performClick();
        // The create button starts an ACTION_VIEW activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
    }
}

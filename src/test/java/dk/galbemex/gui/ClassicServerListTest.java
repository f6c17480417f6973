/*
 * Drives ServerListActivity and ServerEntryActivity under Robolectric against a live
 * SibarugaTeamTalkService and a VoiceServerStandIn loaded from a JSON stub. setUp starts the
 * server, creates the service and binds it, starts the list, and adds one entry on the server's
 * loopback port; each test reaches that entry's row through row(). The tests cover three flows: a
 * tap that connects, an edit through the row menu and entry form with a clipboard copy, and a port
 * the form refuses. tearDown closes the activity first, then stops the service's connection, and
 * closes the server last.
 */
package dk.galbemex.gui;

import static dk.galbemex.gui.RoboSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.backend.SibarugaTeamTalkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import unnamed.ServerEntry;
import voiceserver.VoiceServerStandIn;

/** The classic server list and its entry editor, on the voice service and its server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassicServerListTest {
    final Application app = RuntimeEnvironment.getApplication();
    VoiceServerStandIn server;
    SibarugaTeamTalkService service;
    ActivityController<ServerListActivity> controller;
    ServerListActivity list;

    @Before
    public void setUp() throws Exception {
        // The tests never assume a port number: the entry and the assertions read it back through
        // getPort.
        server = new VoiceServerStandIn(0, "stubs/voiceserver/voiceserver.json");
        service = Robolectric.buildService(SibarugaTeamTalkService.class).create().get();
        // The service is registered before the activity is set up, so a bind made during the
        // activity's startup finds this instance.
        RoboSupport.bind(service);
        controller = Robolectric.buildActivity(ServerListActivity.class).setup();
        list = controller.get();
        // The entry carries credentials as well as the address, so the edit test can check that
        // fields the form never touched survive a save.
        ServerEntry entry = new ServerEntry();
        entry.name = "Lobi";
        entry.host = "127.0.0.1";
        entry.tcpPort = server.getPort();
        entry.nickname = "Budi";
        entry.username = "tamu";
        entry.password = "tamu123";
        // The list is changed directly rather than through the activity, so the adapter has to be
        // told; without notifyDataSetChanged no row is ever bound and row() times out.
        list.servers.add(entry);
        list.serverList.getAdapter().notifyDataSetChanged();
    }

    @After
    public void tearDown() throws Exception {
        // cancelReconnect runs before disconnectServer, so the service is not left retrying
        // against the server that closes on the next line.
        controller.pause().stop().destroy();
        service.cancelReconnect();
        service.disconnectServer();
        server.close();
    }

    /**
     * Binding a RecyclerView row happens on a later layout pass, so this pumps the main looper
     * through RoboSupport.await until position 0 has a view holder, and fails at await's timeout.
     */
    View row() throws InterruptedException {
        await(() -> list.serverList.findViewHolderForAdapterPosition(0) != null);
        return list.serverList.findViewHolderForAdapterPosition(0).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aTapOnARowConnectsToItsServer() throws Exception {
        View row = row();
        assertEquals("Lobi", text(row, R.id.server_name));
        assertEquals("127.0.0.1:" + server.getPort(), text(row, R.id.server_summary));
        // A single click must do three things: store the same entry object as selectedServer, hand
        // that object to the service, and start a login. getMyUserID only turns positive once the
        // server accepts the login.
        row.performClick();
        assertSame(list.servers.get(0), list.selectedServer);
        assertSame(list.selectedServer, service.serverEntry);
        await(() -> service.teamTalk.getMyUserID() > 0);
    }

    @Test
    public void theRowMenuEditsTheServerAndTheLabelCanBeCopied() throws Exception {
        row().performLongClick();
        // Robolectric does not draw the popup, so its listener is called directly with the edit
        // item, as a tap on that item would.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_edit));
        // Request code 1 and the pos extra of 0 are how the list later matches the result to its
        // first entry.
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1, edit.requestCode);
        assertEquals(0, edit.intent.getIntExtra("pos", -1));

        // The form is built from the intent the list started, so it loads entry 0, as the label
        // check shows.
        ServerEntryActivity form = Robolectric.buildActivity(ServerEntryActivity.class, edit.intent).setup().get();
        assertEquals("Lobi", form.binding.labelInput.getText().toString());
        form.binding.labelInput.setText("Lobi Baru");
        // The copy button takes the field's current text rather than the saved label, so the edit
        // just made is what reaches the clipboard.
        form.findViewById(R.id.server_label_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Lobi Baru", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        form.binding.tcpPortInput.setText("10444");
        form.findViewById(R.id.server_save).performClick();
        // Save finishes the form only when its input is valid; aPortOutsideTheRangeIsNotSaved
        // checks the opposite case.
        assertTrue(form.isFinishing());

        // Robolectric does not pass results between activities built separately, so the form's
        // result code and intent are delivered to the list by hand.
        shadowOf(list).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The list rebinds its row after receiving the result, so the test waits on the row's text
        // rather than reading it at once.
        await(() -> text(list.serverList.getChildAt(0), R.id.server_name).equals("Lobi Baru"));
        assertEquals("127.0.0.1:10444", text(row(), R.id.server_summary));
        // Only the label and port were edited, so the username must keep its old value.
        assertEquals("tamu", list.servers.get(0).username);
    }

    @Test
    public void aPortOutsideTheRangeIsNotSaved() {
        // Started without a pos extra, the form has no entry to load.
        ServerEntryActivity form = Robolectric.buildActivity(ServerEntryActivity.class).setup().get();
        // The error message appears on setText, before any save, so the port is checked as the
        // text changes; 70000 is above the 65535 the message names.
        form.binding.tcpPortInput.setText("70000");
        assertEquals("Port must be between 1 and 65535", form.binding.tcpPortInput.getError().toString());
        form.findViewById(R.id.server_save).performClick();
        assertFalse(form.isFinishing());
    }
}

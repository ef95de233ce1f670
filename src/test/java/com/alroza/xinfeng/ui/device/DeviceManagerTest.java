/*
 * Drives the device manager end to end against the stub backend. Each test signs users in through
 * Hosts, binds a Pro, opens screens by tapping real views, and checks both what the UI shows and
 * what the backend stored. The row and openManager helpers are the shared path into the screens.
 * Row must be called before any list child is touched, because ListView children exist only after
 * the adapter has filled and populateItems has built them. The order of the Hosts.signIn calls
 * decides which role each following step acts as.
 */
package com.alroza.xinfeng.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.ui.layout.MainBottomNotice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    /**
     * Fresh stub backend for each test, also read to check stored device records.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
    }

    /** The list's row at position, once the list holds count rows. */
    private static View row(ListView list, int count, int position) throws InterruptedException {
        // Waits on the adapter's count first, since rows arrive asynchronously. populateItems then
        // builds the child views, which Robolectric does not lay out by itself, so getChildAt
        // would otherwise find nothing. Some callers use it only to wait and ignore the returned
        // view.
        Hosts.await(() -> list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** The device manager, opened from the main screen's drawer. */
    private static DeviceManagerActivity openManager() {
        // Builds a new main screen and goes through the same drawer path.
        return openManager(Robolectric.buildActivity(MainActivityNew.class).setup().get());
    }

    private static DeviceManagerActivity openManager(MainActivityNew main) {
        // Opens the drawer from the account icon, then taps the user-name entry, which launches
        // the manager; Hosts.started hands back that launched activity.
        Hosts.tap(main.findViewById(R.id.mainToolbarAccount));
        Hosts.tap(main.findViewById(R.id.tv_set_username));
        return Hosts.started(main, DeviceManagerActivity.class);
    }

    @Test
    public void aDeviceIsRenamedFromTheDeviceManagerAndAnEmptyNameIsRefused() throws Exception {
        Hosts.signIn("13900009111");
        Hosts.bindPro(9111, "客厅新风");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        TextView toolbarName = main.findViewById(R.id.mainToolbarDeviceName);
        // Waiting for the toolbar name makes sure the main screen has loaded the bound device, so
        // the manager opened next lists it.
        Hosts.await(() -> "客厅新风".contentEquals(toolbarName.getText()));
        DeviceManagerActivity manager = openManager(main);
        ListView list = manager.findViewById(R.id.device_manager_listview);
        // Edit button of the only row. The edit screen starts asynchronously, hence the wait
        // before fetching it.
        Hosts.tap(row(list, 1, 0).findViewById(R.id.editButton));
        Hosts.await(() -> shadowOf(manager).peekNextStartedActivity() != null);
        EditDeviceNameActivity edit = Hosts.started(manager, EditDeviceNameActivity.class);
        EditText name = edit.findViewById(R.id.edit_device_name);
        // The edit field is prefilled with the device's current name.
        assertEquals("客厅新风", name.getText().toString());

        // An empty name is refused with a toast, and the screen stays open for the second attempt.
        name.setText("");
        Hosts.tap(edit.findViewById(R.id.edit_device_name_save));
        assertEquals(edit.getString(R.string.msg_input_device_name), ShadowToast.getTextOfLatestToast());
        name.setText("书房新风");
        Hosts.tap(edit.findViewById(R.id.edit_device_name_save));
        // Finishing marks the save as done; the backend record and the manager's row then both
        // carry the new name.
        Hosts.await(edit::isFinishing);
        assertEquals("书房新风", backend.device(9111).get("name"));
        Hosts.await(() -> "书房新风".equals(((android.widget.TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString()));
        // the main screen's toolbar shows the new name at once
        assertEquals("书房新风", toolbarName.getText().toString());
    }

    @Test
    public void aDeviceIsSharedByPhoneWithASecondUserWhoSeesItAndThenRemoved() throws Exception {
        // The guest signs in first only to get an account and its uid. The owner then signs in and
        // binds the device, so the owner is the one who shares it.
        long guest = Hosts.signIn("13900009122");
        Hosts.signIn("13900009121");
        Hosts.bindPro(9121, "卧室新风");
        DeviceManagerActivity manager = openManager();
        ListView devices = manager.findViewById(R.id.device_manager_listview);
        row(devices, 1, 0);
        // A plain item click, not the edit button, opens the users list for that device.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        DevicesUsersActivity users = Hosts.started(manager, DevicesUsersActivity.class);
        ListView userList = users.findViewById(R.id.device_manager_listview);
        // Before any sharing the users list holds two rows.
        row(userList, 2, 0);

        // a phone with no account gets the backend's error
        Hosts.tap(users.findViewById(R.id.device_manager_do_share_container));
        // The share button opens an AlertDialog, fetched as the latest dialog; its positive button
        // submits the typed phone.
        AlertDialog nobody = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nobody.findViewById(R.id.share_device_edit_phone_num)).setText("13900009129");
        nobody.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An unregistered phone is refused with a toast and adds no row.
        Hosts.await(() -> users.getString(R.string.msg_share_phone_no_account).equals(ShadowToast.getTextOfLatestToast()));

        Hosts.tap(users.findViewById(R.id.device_manager_do_share_container));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.share_device_edit_phone_num)).setText("13900009122");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sharing with the guest's phone grows the list to three rows, and the backend's users
        // list holds the guest's uid at index 1, after the owner.
        row(userList, 3, 1);
        assertEquals(guest, ((List<?>) backend.device(9121).get("users")).get(1));

        // the second user sees the device in the device manager
        Hosts.signIn("13900009122");
        // A new main screen for the guest, whose manager lists the shared device under the name
        // the owner gave it.
        ListView guestDevices = openManager().findViewById(R.id.device_manager_listview);
        assertEquals("卧室新风", ((android.widget.TextView) row(guestDevices, 1, 0).findViewById(R.id.nameTv)).getText().toString());

        // the owner removes the second user, then the device
        Hosts.signIn("13900009121");
        // This control is tapped before and after the row's delete button, bracketing the removal
        // of row 1.
        Hosts.tap(users.findViewById(R.id.device_share_delete_shared_users));
        Hosts.tap(row(userList, 3, 1).findViewById(R.id.deleteButton));
        Hosts.tap(users.findViewById(R.id.device_share_delete_shared_users));
        // Back to two rows, and the backend keeps a single user.
        row(userList, 2, 0);
        assertEquals(1, ((List<?>) backend.device(9121).get("users")).size());

        // the second user's main screen shows the share revoked, and deletes the device from there
        Hosts.signIn("13900009122");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        MainBottomNotice notice = main.findViewById(R.id.main_bottom_notice_container);
        // The guest's main screen reports the revoked share through the bottom notice with type 6;
        // tapping it leaves the empty layout showing.
        Hosts.await(() -> notice.getCurrentType() == 6);
        assertEquals("管理员已取消对您的设备共享", notice.getTitle().toString());
        Hosts.tap(notice.findViewById(R.id.bottomNoticeContainer));
        Hosts.await(() -> main.findViewById(R.id.mainEmptyLayout).getVisibility() == View.VISIBLE);

        // Back as the owner, the first manager's device list is reused.
        Hosts.signIn("13900009121");

        // Deleting needs the confirmation dialog; afterwards the list is empty and the backend no
        // longer has device 9121.
        Hosts.tap(row(devices, 1, 0).findViewById(R.id.deleteButton));
        Hosts.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        Hosts.await(() -> devices.getAdapter().getCount() == 0);
        assertNull(backend.device(9121));
    }
}

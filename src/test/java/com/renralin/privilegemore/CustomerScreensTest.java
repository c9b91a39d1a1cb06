/*
 * Robolectric tests that drive the customer side of the app screen by screen and check both the
 * views and the records held by the `backend` fake. Each test logs in through `loginToHome`, then
 * clicks, swipes or fires listeners, idling the main looper in between. Where a gesture is not
 * simulated, the private listener field is read by reflection and called directly, as for row
 * swipes and pull to refresh. The static helpers search view trees and backend lists. `MediaStand`
 * gives the camera flow a content provider to write the captured picture into.
 */
package com.renralin.privilegemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renralin.privilegemore.HomeCustomer.HistoryFragment;
import com.renralin.privilegemore.HomeCustomer.HomeActivity;
import com.renralin.privilegemore.HomeCustomer.HomeFragment;
import com.renralin.privilegemore.HomeCustomer.Noti.NotiActivity;
import com.renralin.privilegemore.HomeCustomer.PrivilegeNewCarFragment;
import com.renralin.privilegemore.HomeCustomer.PrivilegeOtherFragment;
import com.renralin.privilegemore.HomeCustomer.Profile.EditProfile;
import com.renralin.privilegemore.HomeCustomer.Profile.ProfileActivity;
import com.renralin.privilegemore.HomeCustomer.SpecialOfferFragment;
import com.renralin.privilegemore.MenuDetail.DetailPreviewActivity;
import com.renralin.privilegemore.Utils.Configs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Customer home drawer and tabs, history, notifications, profile. */
public class CustomerScreensTest extends CustomerSteps {
    /**
     * Phone used by most tests; the assertions expect it to belong to the backend customer with id
     * "2".
     */
    static final String PREECHA = "0899876543";

    /**
     * Depth-first search that succeeds on any `TextView` whose text contains `s` as a substring,
     * unlike `viewWithText`, which needs an exact match.
     */
    static boolean hasText(View root, String s) {
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().contains(s)) return true;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
                if (hasText(((android.view.ViewGroup) root).getChildAt(i), s)) return true;
        }
        return false;
    }

    /**
     * Tests poll this to wait until a delete has reached the server's "transactions" list.
     */
    static boolean transactionExists(AppTest t, String id) {
        return record(t, "transactions", "transaction_id", id) != null;
    }

    /**
     * Linear scan returning the first object whose `key` field equals `id`, or null. Entries
     * without the key are skipped so `get` never yields null. The object comes from the list
     * itself, so it can be passed back to the list's `remove`.
     */
    static JsonObject record(AppTest t, String list, String key, String id) {
        for (JsonElement e : t.backend.list(list))
            if (e.getAsJsonObject().has(key) && id.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        return null;
    }

    /** Swipes the list row whose shown status is status, as ItemTouchHelper reports a swipe. */
    static void swipeRow(RecyclerView rv, String status) throws Exception {
        // `vh` stays null until a row matches, and the loop condition stops at the first match.
        RecyclerView.ViewHolder vh = null;
        for (int p = 0; p < rv.getAdapter().getItemCount() && vh == null; p++) {
            // Rows get holders only once laid out, so each position is scrolled to and idled
            // before `findViewHolderForAdapterPosition`, which gives null for unbound rows.
            rv.scrollToPosition(p);
            idle();
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(p);
            if (h != null && status.equals(text(h.itemView, R.id.tvStatus))) vh = h;
        }
        assertNotNull("row " + status, vh);
        // `ItemTouchHelper` attaches itself as an item decoration, so scanning the decorations
        // finds it; if several are present, the last one wins.
        ItemTouchHelper helper = null;
        for (int i = 0; i < rv.getItemDecorationCount(); i++)
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) rv.getItemDecorationAt(i);
        // The callback is private, so it is read by reflection and `onSwiped` is called with LEFT,
        // with no drag or animation.
        java.lang.reflect.Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ((ItemTouchHelper.Callback) f.get(helper)).onSwiped(vh, ItemTouchHelper.LEFT);
        idle();
    }

    /**
     * -1 for a missing adapter keeps a poll such as `count(rv) == 0` from passing before the list
     * is set up.
     */
    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /**
     * `position` is a child index among laid-out rows, not an adapter position, so the two match
     * only when the list starts at its top. A DOWN at the row's centre and an UP 50 ms later make
     * a short tap.
     */
    static void tapRow(RecyclerView rv, int position) {
        View row = rv.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Searches the activity's fragments and one level of their children, returning the first
     * instance of `cls` or null.
     */
    static <T extends Fragment> T fragment(HomeActivity home, Class<T> cls) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            // the history tabs' pages live in HistoryFragment's own child manager
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (cls.isInstance(c)) return cls.cast(c);
        }
        return null;
    }

    /**
     * Starts a transaction from the home picker, then switches tab mid-transaction, walks the back
     * stack, and logs out.
     */
    @Test
    public void drawerShowsTheCustomerTabChangeAsksDuringATransactionAndLogoutEndsTheSession() {
        HomeActivity home = loginToHome(PREECHA);
        assertEquals("Preecha Thongdee", text(root(home), R.id.tv_name_customer));
        assertEquals("V1.0.0", text(home.findViewById(R.id.nav_view), R.id.tvVersionApp));
        CustomerHomeTest.pickAndStart(home, 5);
        assertTrue(CustomerHomeTest.content(home) instanceof SpecialOfferFragment);
        android.widget.NumberPicker models = CustomerHomeTest.content(home).getView().findViewById(R.id.SelectCarModel);
        // Waits until the model picker has values, so the transaction screen is fully open before
        // the tab switch.
        assertTrue(idleUntil(() -> models.getMaxValue() > 0, 20000));
        click(root(home), R.id.tabMenuHistoryC);
        assertEquals(home.getString(R.string.exit_transection), dialogText(R.id.tv_message));
        CustomerHomeTest.dialogButton(R.id.btn_submit);
        assertTrue(CustomerHomeTest.content(home) instanceof HistoryFragment);
        // Confirming the exit leaves no app_type stored for the transaction.
        assertEquals("", prefs("toyota_transaction").getString("app_type", ""));
        home.onBackPressed(); // another tab at the bottom of the stack: back goes home
        idle();
        assertTrue(CustomerHomeTest.content(home) instanceof HomeFragment);
        home.onBackPressed(); // home: asks to leave the app
        assertEquals(home.getString(R.string.dialog_message_exit), dialogText(R.id.tv_message));
        CustomerHomeTest.dialogButton(R.id.btn_cancle);
        click(root(home), R.id.re_logout);
        CustomerHomeTest.dialogButton(R.id.btn_submit);
        followTo(home, LoginCustomer.class, 20000);
        // After logout, the server holds no session for customer "2".
        assertNull(backend.auth().customerSession("2"));
    }

    /**
     * A KOL account opens on the KOL block with the bottom tabs hidden, and choosing the privilege
     * menu shows them.
     */
    @Test
    public void kolCustomerSwitchesBetweenKolMenuAndPrivilegeHome() {
        HomeActivity home = loginToHome("0891234567");
        assertEquals(View.GONE, home.findViewById(R.id.rl_tab_menu).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.blockKOL).getVisibility());
        click(root(home), R.id.re_menu_kol);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_tab_menu).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.blockPicker).getVisibility());
        // The default `true` makes this fail unless the key was actually written as false.
        assertFalse(prefs("toyota_customer_prefs").getBoolean("ISHomeSelectKOL", true));
    }

    /**
     * History tabs: swipe-to-delete only for deletable statuses, pull to refresh, and opening a
     * row's detail.
     */
    @Test
    public void historyListsBothKindsDeletesByStatusAndOpensTheDetail() throws Exception {
        HomeActivity home = loginToHome(PREECHA);
        click(root(home), R.id.tabMenuHistoryC);
        PrivilegeNewCarFragment newCar = fragment(home, PrivilegeNewCarFragment.class);
        RecyclerView rv = newCar.getView().findViewById(R.id.rvHistory);
        // The new-car tab is expected to start with four rows from the backend seed.
        assertTrue(idleUntil(() -> count(rv) == 4, 20000));
        swipeRow(rv, "ck"); // not deletable: no question asked
        // `dialogText` returns null when no dialog is showing, so this shows the swipe asked
        // nothing.
        assertNull(dialogText(R.id.btn_submit));
        swipeRow(rv, "e");
        CustomerHomeTest.dialogButton(R.id.btn_submit);
        assertTrue(idleUntil(() -> !transactionExists(this, "9"), 20000));
        assertTrue(idleUntil(() -> count(rv) == 3, 20000));
        // pull to refresh reloads from the server
        backend.list("transactions").remove(record(this, "transactions", "transaction_id", "11"));
        SwipeRefreshLayout srl = newCar.getView().findViewById(R.id.swipeRefresh);
        // The refresh gesture is not simulated: the private `mListener` is called directly.
        java.lang.reflect.Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) l.get(srl)).onRefresh();
        // Both conditions are required: a count of 2 while still refreshing would mean the reload
        // is unfinished.
        assertTrue(idleUntil(() -> !srl.isRefreshing() && count(rv) == 2, 20000));
        rv.scrollToPosition(0);
        idle();
        // The card button of the first visible row opens the detail screen and stores that row's
        // transaction id.
        rv.getChildAt(0).findViewById(R.id.btnCardview).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailPreviewActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBundleExtra("data").getBoolean("trans_from_history"));
        assertEquals(text(rv.getChildAt(0), R.id.tvTranID), prefs("toyota_transaction").getString("TransactID", ""));

        ((android.support.design.widget.TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        PrivilegeOtherFragment other = fragment(home, PrivilegeOtherFragment.class);
        RecyclerView rvo = other.getView().findViewById(R.id.rvHistory);
        assertTrue(idleUntil(() -> count(rvo) == 1, 20000));
        swipeRow(rvo, "d");
        CustomerHomeTest.dialogButton(R.id.btn_submit);
        assertTrue(idleUntil(() -> !transactionExists(this, "10"), 20000));
    }

    /**
     * Notification dot, the notification list, and the empty-list message.
     */
    @Test
    public void notificationsListTheCustomersAnnouncesClearTheDotOrSayThereAreNone() {
        HomeActivity home = loginToHome(PREECHA);
        // Flag plus count stored as the push handling would; the broadcast makes home redraw the
        // dot as "2".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("IS_NEW_NOTI_C", true).putInt("IS_NEW_NOTI_CHECK_C", 2).commit();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(Configs.NOTI_INTENT_CUSTOMER));
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.noti_dot).getVisibility());
        assertEquals("2", text(root(home), R.id.noti_dot));
        click(root(home), R.id.noti_ber);
        Activity noti = followTo(home, NotiActivity.class, 20000);
        // Opening the list clears the new-notification flag.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(noti).getBoolean("IS_NEW_NOTI_C", true));
        assertTrue(idleUntil(() -> hasText(root(noti), "waiting for the checker"), 20000));
        assertFalse(hasText(root(noti), "TT2403-0001")); // another customer's
        // The second `remove(1)` indexes the list after the first removal, so it takes out the
        // originally third entry. With these gone, the next visit shows the empty-list dialog.
        backend.list("announces").remove(0);
        backend.list("announces").remove(1);
        click(root(noti), R.id.but_back);
        Activity home2 = followTo(noti, HomeActivity.class, 20000);
        // INVISIBLE rather than GONE: the dot keeps its space.
        assertEquals(View.INVISIBLE, home2.findViewById(R.id.noti_dot).getVisibility());
        click(root(home2), R.id.noti_ber);
        Activity none = followTo(home2, NotiActivity.class, 20000);
        assertTrue(idleUntil(() -> "ไม่พบการแจ้งเตือน !!".equals(dialogText(R.id.tv_message)), 20000));
    }

    /**
     * Profile view, edit validation, each picker, saving, and re-saving without re-picking the
     * model.
     */
    @Test
    public void profileShowsTheLoginAndEditSavesThenLogsInAgain() {
        HomeActivity home = loginToHome(PREECHA);
        click(root(home), R.id.re_profile);
        Activity profile = followTo(home, ProfileActivity.class, 20000);
        assertEquals("Preecha Thongdee", text(root(profile), R.id.tv_name_customer));
        assertEquals(PREECHA, text(root(profile), R.id.tv_phone));
        click(root(profile), R.id.bnt_edit_profile);
        Activity edit = followTo(profile, EditProfile.class, 20000);
        type(root(edit), R.id.edit_mail, "not-an-address");
        click(root(edit), R.id.bnt_config_edit);
        // An invalid address must block saving with a message dialog.
        assertTrue(idleUntil(() -> dialogText(R.id.textView_message) != null, 20000));
        assertTrue(dialogText(R.id.textView_message).contains("e-mail address is not valid"));
        latestDialog().dismiss();
        click(root(edit), R.id.edit_buy_year);
        RecyclerView years = latestAlertList();
        tapRow(years, 2);
        String year = text(root(edit), R.id.edit_buy_year);
        // Row 2 reads the current year minus 2, so row 0 holds the current year and each row below
        // goes back one.
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2), year);
        click(root(edit), R.id.tv_list_new_car);
        // The model list loads asynchronously; wait until at least four rows exist before tapping
        // row 3.
        idleUntil(() -> latestAlertList() != null && latestAlertList().getChildCount() > 3, 20000);
        tapRow(latestAlertList(), 3); // models: none, Yaris, Yaris ATIV, Corolla Altis
        assertEquals("Corolla Altis", text(root(edit), R.id.tv_list_new_car));
        click(root(edit), R.id.select_birthday);
        android.app.DatePickerDialog birthday = (android.app.DatePickerDialog) latestDialog();
        // `DatePickerDialog` months are zero-based, so (1991, 0, 15) is saved as "1991-01-15".
        birthday.updateDate(1991, 0, 15);
        birthday.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        type(root(edit), R.id.edit_mail, "preecha@example.org");
        type(root(edit), R.id.edit_name, "Preechaa");
        click(root(edit), R.id.bnt_config_edit);
        Activity back = followTo(edit, ProfileActivity.class, 20000);
        // The edited first name is shown joined with the stored surname.
        assertEquals("Preechaa Thongdee", text(root(back), R.id.tv_name_customer));
        assertEquals("Corolla Altis", record(this, "customers", "customer_id", "2").get("model_look").getAsString());
        assertEquals(year, record(this, "customers", "customer_id", "2").get("buy_year").getAsString());
        assertEquals("1991-01-15", record(this, "customers", "customer_id", "2").get("birthday").getAsString());
        assertEquals("m", record(this, "customers", "customer_id", "2").get("sex").getAsString()); // the stored one, ticked on opening
        click(root(back), R.id.bnt_edit_profile);
        Activity again = followTo(back, EditProfile.class, 20000);
        // The condition is never true, so this just idles the full 2000 ms.
        idleUntil(() -> false, 2000); // the model list loads
        click(root(again), R.id.bnt_config_edit); // saved without choosing the model again
        followTo(again, ProfileActivity.class, 20000);
        assertEquals("Corolla Altis", record(this, "customers", "customer_id", "2").get("model_look").getAsString());
    }

    /**
     * Gallery option picks a file; camera option writes into the URI the app supplies; both must
     * upload.
     */
    @Test
    public void profilePhotoFromGalleryOrCameraIsUploaded() throws Exception {
        HomeActivity home = loginToHome(PREECHA);
        click(root(home), R.id.re_profile);
        Activity profile = followTo(home, ProfileActivity.class, 20000);
        click(root(profile), R.id.bnt_edit_profile);
        Activity edit = followTo(profile, EditProfile.class, 20000);
        // Registers `MediaStand` under the "media" authority used by `MediaStore` URIs, so the
        // app's insert for a camera output lands in it.
        org.robolectric.Robolectric.setupContentProvider(MediaStand.class, "media");
        // A 40x60 PNG written to a temp file serves as the picked or captured image.
        java.io.File png = java.io.File.createTempFile("pick", ".png");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, "png", png);

        click(root(edit), R.id.imag);
        // List item 1 is the gallery choice; it must start a chooser for a result.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        // The stored profile URL changes to the uploaded file's server path, and it must match the
        // customer record.
        assertTrue(idleUntil(() -> prefs("toyota_customer_prefs").getString("image_profile", "").contains("/files/"), 20000));
        String first = record(this, "customers", "customer_id", "2").get("profile").getAsString();
        assertEquals(first, prefs("toyota_customer_prefs").getString("image_profile", ""));

        click(root(edit), R.id.imag);
        // Item 0 is the camera choice.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        android.net.Uri out = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Acts as the camera: copies the PNG into the output URI, then returns OK with an empty
        // intent, as camera apps do when given `EXTRA_OUTPUT`.
        try (java.io.OutputStream camera = edit.getContentResolver().openOutputStream(out)) {
            java.nio.file.Files.copy(png.toPath(), camera);
        }
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        assertTrue(idleUntil(() -> !first.equals(record(this, "customers", "customer_id", "2").get("profile").getAsString()), 20000));
    }

    /** The host has no media store: a small one that keeps each inserted picture in a file. */
    public static class MediaStand extends android.content.ContentProvider {
        /**
         * Index in this list is the id returned by `insert`: the first insert makes media_0.jpg
         * with id 0.
         */
        private final java.util.List<java.io.File> files = new java.util.ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Only the path is recorded; the file is created when first opened for writing.
            files.add(new java.io.File(getContext().getCacheDir(), "media_" + files.size() + ".jpg"));
            return android.content.ContentUris.withAppendedId(uri, files.size() - 1);
        }

        /**
         * Maps the URI's numeric id back to its list index; an id never inserted throws
         * `IndexOutOfBoundsException`.
         */
        private java.io.File file(android.net.Uri uri) { return files.get((int) android.content.ContentUris.parseId(uri)); }

        /**
         * Opens the file with the mode string parsed by the platform, for example "w" when the
         * test writes the picture.
         */
        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(file(uri), android.os.ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Ignores projection and selection and returns one row with the DATA column holding the
         * file's absolute path, for code that looks up the real path.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{file(uri).getAbsolutePath()});
            return c;
        }

        /**
         * Update and delete change nothing and report one row affected.
         */
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 1; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 1; }
        @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
    }

    /**
     * The list inside the latest dialog, or null without one; unlike `dialogText`, the dialog need
     * not still be showing.
     */
    static RecyclerView latestAlertList() {
        android.app.Dialog d = latestDialog();
        return d == null ? null : d.findViewById(R.id.rv_list);
    }
}

package com.renralin.privilegemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renralin.privilegemore.HomeChecker.HomeCheckerActivity;
import com.renralin.privilegemore.HomeSales.HomeSalesActivity;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;


/** Helpers of the sales and checker tests: the sales login screen, a saved login, lists, dialogs and the backend's state. */
public abstract class SalesAppTest extends AppTest {

    /** FileProvider keeps the roots it read in a static cache, which the host's per-test folders outlive. */
    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The sales login screen, reached from the customer login's "sales login" button on a device with an Android id. */
    protected LoginActivity loginScreen() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-1");
        LoginCustomer customer = followTo(launch(), LoginCustomer.class, 20000);
        click(customer.getWindow().getDecorView(), R.id.btnLoginSales);
        return followTo(customer, LoginActivity.class, 5000);
    }

    protected static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edt_user_id)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        click(login.getWindow().getDecorView(), R.id.btnLogin);
    }

    protected static boolean shown(int id) {
        Dialog d = latestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null;
    }

    protected static SharedPreferences sales() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("toyota_sales_prefs", Context.MODE_PRIVATE);
    }

    /** Stores a live sales login as LoginActivity does (see StartTest) and starts the app. */
    protected Activity launchSaved(String userId, String number, String password, String type) {
        RuntimeEnvironment.getApplication().getSharedPreferences("toyota_system_prefs", Context.MODE_PRIVATE).edit()
                .putString("URL_API", backend.baseUrl()).putString("URL_API_BOOKING", backend.bookingUrl()).commit();
        String token = backend.auth().openSales(userId, "device-1").token;
        sales().edit().putBoolean("isLogin", true).putString("user_id", userId).putString("username", number)
                .putString("password", password).putString("device_number", "device-1")
                .putString("token_access", token).putString("user_type", type).commit();
        return launch();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentActivity a, int container) {
        idle();
        return (T) a.getSupportFragmentManager().findFragmentById(container);
    }

    /** Scrolls the list to pos as the user does and returns that row. */
    protected static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        RecyclerView.ViewHolder h = null;
        for (int i = 0; i < 10 && h == null; i++) {
            frame();
            h = rv.findViewHolderForAdapterPosition(pos);
        }
        return h == null ? null : h.itemView;
    }

    /** Lets the looper draw a frame (layout passes run from the Choreographer). */
    protected static void frame() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    protected MenuSalesActivity menu() {
        MenuSalesActivity menu = followTo(launchSaved("101", "S1001", "sales1234", "sales"), MenuSalesActivity.class, 30000);
        RecyclerView cards = menu.findViewById(R.id.rvMenu);
        assertTrue(idleUntil(() -> count(cards) == 3, 20000));
        return menu;
    }

    /** The sales home through the product menu's card at index (0 privilege, 2 co-branding). */
    protected HomeSalesActivity salesHome(int index) {
        MenuSalesActivity menu = menu();
        row(menu.findViewById(R.id.rvMenu), index).findViewById(R.id.btnCardview).performClick();
        return followTo(menu, HomeSalesActivity.class, 5000);
    }

    /** Clicks the host's bottom tab at index. */
    protected static void tab(Activity host, int index) {
        View label = host.findViewById(R.id.tvTabMenuHome);
        ((android.view.ViewGroup) label.getParent().getParent()).getChildAt(index).performClick();
        idle();
    }

    /** Clicks the logout icon (the header's last child) of a tab's page. */
    protected static void clickLogout(View page) {
        android.view.ViewGroup header = (android.view.ViewGroup) page.findViewById(R.id.tvSalesName).getParent().getParent();
        header.getChildAt(header.getChildCount() - 1).performClick();
        idle();
    }

    /** Types the code into the check-code page in the host's container and submits it. */
    protected static void checkCode(FragmentActivity host, int container, String code) {
        View page = fragment(host, container).getView();
        ((EditText) page.findViewById(R.id.edtCode)).setText(code);
        click(page, R.id.btnSubmit);
    }

    /** The rows the list holds after letting it page through (its scroll listener asks for more). */
    protected static int loaded(RecyclerView rv) {
        Integer last = scrolled.get(rv.getAdapter());
        if (count(rv) > 0 && (last == null || last != count(rv))) {
            scrolled.put(rv.getAdapter(), count(rv));
            row(rv, count(rv) - 1);
        }
        return count(rv);
    }

    private static final java.util.Map<RecyclerView.Adapter<?>, Integer> scrolled = new java.util.WeakHashMap<>();

    protected static String cell(RecyclerView rv, int pos, int id) {
        return ((TextView) row(rv, pos).findViewById(id)).getText().toString();
    }

    protected static int position(RecyclerView rv, String status) {
        for (int i = 0; i < count(rv); i++) if (cell(rv, i, R.id.tvStatus).equals(status)) return i;
        throw new AssertionError("no row in status " + status);
    }

    /** What the user's swipe hands to the list's ItemTouchHelper callback. */
    protected static void swipe(RecyclerView rv, int pos) throws Exception {
        for (int i = rv.getItemDecorationCount() - 1; i >= 0; i--) {
            if (!(rv.getItemDecorationAt(i) instanceof android.support.v7.widget.helper.ItemTouchHelper)) continue;
            java.lang.reflect.Field f = android.support.v7.widget.helper.ItemTouchHelper.class.getDeclaredField("mCallback");
            f.setAccessible(true);
            row(rv, pos);
            ((android.support.v7.widget.helper.ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(i)))
                    .onSwiped(rv.findViewHolderForAdapterPosition(pos), android.support.v7.widget.helper.ItemTouchHelper.LEFT);
            idle();
            return;
        }
        throw new AssertionError("no swipe handler on the list");
    }

    /** What the user's pull hands to the SwipeRefreshLayout's listener. */
    protected static void refresh(View page) throws Exception {
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(page.findViewById(R.id.swipeRefresh))).onRefresh();
        idle();
    }

    protected com.google.gson.JsonObject find(String transactionId) {
        for (com.google.gson.JsonElement e : backend.list("transactions"))
            if (transactionId.equals(e.getAsJsonObject().get("transaction_id").getAsString())) return e.getAsJsonObject();
        return null;
    }

    private static boolean isCo(com.google.gson.JsonObject t) {
        return t.has("transaction_type") && t.get("transaction_type").getAsString().matches("TC|TM|MC");
    }

    protected static String str(com.google.gson.JsonObject t, String key) {
        return t.has(key) && !t.get(key).isJsonNull() ? t.get(key).getAsString() : "";
    }

    /** The server's count of a sales user's transactions in one menu (any status, or the given one). */
    protected int ownWithStatus(String userId, boolean co, String status) {
        int n = 0;
        for (com.google.gson.JsonElement e : backend.list("transactions")) {
            com.google.gson.JsonObject t = e.getAsJsonObject();
            if (userId.equals(str(t, "sales_user_id")) && isCo(t) == co && (status == null || status.equals(str(t, "status")))) n++;
        }
        return n;
    }

    protected int ownTransactions(String userId, boolean co) {
        return ownWithStatus(userId, co, null);
    }

    /** The newest of a sales user's transactions in one menu. */
    protected String latest(String userId, boolean co) {
        String best = "", id = "";
        for (com.google.gson.JsonElement e : backend.list("transactions")) {
            com.google.gson.JsonObject t = e.getAsJsonObject();
            String key = str(t, "create_date") + " " + str(t, "create_time");
            if (userId.equals(str(t, "sales_user_id")) && isCo(t) == co && key.compareTo(best) > 0) { best = key; id = str(t, "transaction_id"); }
        }
        return id;
    }

    /** Waits until the page's list request has come back (its refresh indicator is off). */
    protected static boolean settled(View page) {
        android.support.v4.widget.SwipeRefreshLayout s = page.findViewById(R.id.swipeRefresh);
        return idleUntil(() -> !s.isRefreshing(), 20000);
    }

    /** Lets the replies of any requests still under way come in (the lists send some twice). */
    protected static boolean quiet() {
        idleUntil(() -> false, 1500);
        return true;
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }
}

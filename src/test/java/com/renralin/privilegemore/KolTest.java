/*
 * Checks the KOL side of the home screen end to end against the test backend: the referral and
 * media lists and forms, the reward catalogue with claims and history, events with joining and
 * rating, the rating strip on the home screen, the config flags that show or hide the KOL buttons,
 * and the server's refusals. Each test logs in with loginKol, opens a screen with openKolMenu,
 * then drives it only through views, dialogs and activity results, waiting with idleUntil for the
 * asynchronous loads. The helpers at the end lay out RecyclerView rows for reading, fake touches
 * and swipes, answer message dialogs with okDialog, and read the rows stored on the backend. The
 * resumed field, set by a lifecycle callback registered before each test, gives the screen that
 * came back after an activity result.
 */
package com.renralin.privilegemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renralin.privilegemore.CameraDetector.CameraActivity;
import com.renralin.privilegemore.HomeCustomer.HomeActivity;
import com.renralin.privilegemore.HomeCustomer.PrivacyActivity;
import com.renralin.privilegemore.HomeKOL.MenuEvent.KolEventActivity;
import com.renralin.privilegemore.HomeKOL.MenuEvent.KolEventDetailActivity;
import com.renralin.privilegemore.HomeKOL.MenuEvent.KolEventHistoryFragment;
import com.renralin.privilegemore.HomeKOL.MenuEvent.KolEventListFragment;
import com.renralin.privilegemore.HomeKOL.MenuFGF.KolFgfActivity;
import com.renralin.privilegemore.HomeKOL.MenuFGF.KolFgfFormActivity;
import com.renralin.privilegemore.HomeKOL.MenuMedia.KolMediaActivity;
import com.renralin.privilegemore.HomeKOL.MenuMedia.KolMediaFormActivity;
import com.renralin.privilegemore.HomeKOL.MenuReward.KolRewardActivity;
import com.renralin.privilegemore.HomeKOL.MenuReward.KolRewardDetailActivity;
import com.renralin.privilegemore.HomeKOL.MenuReward.KolRewardHistoryFragment;
import com.renralin.privilegemore.HomeKOL.MenuReward.KolRewardListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.CoreApi;

/** The KOL side: a KOL customer logs in by phone and OTP and uses the four KOL buttons of the home screen. */
public class KolTest extends AppTest {
    /**
     * The KOL customer's number; the referral form shows it in parentheses, and the OTP for it is
     * read back from the backend.
     */
    static final String PHONE = "0891234567";

    @Test
    public void referralListSearchesSortsRefreshesAndDeletes() {
        KolFgfActivity list = (KolFgfActivity) openKolMenu(loginKol(), R.id.btnKolMenuFGF);
        RecyclerView rv = list.findViewById(R.id.rvList);
        // The list loads asynchronously, so the test waits until all three seeded referrals are
        // laid out.
        assertTrue(idleUntil(() -> names(rv).size() == 3, 10000));
        assertEquals(Arrays.asList("Nattapong Srisai", "Pimchanok Rakdee", "Wichai Boonmee"), names(rv));
        // a row already handled by the dealer does not swipe open, wherever it stands (here third)
        View handled = row(rv, "Wichai Boonmee");
        // The swipe goes to the row's own swipe layout; the row was found by name, so its position
        // in the list does not matter.
        swipeLeft(handled.findViewById(R.id.swipeLayout));
        assertFalse(((SwipeRevealLayout) handled.findViewById(R.id.swipeLayout)).isOpened());
        // sort by car model, then by status: the list reloads in the chosen order
        select(list, 1);
        assertTrue(idleUntil(() -> names(rv).get(0).equals("Pimchanok Rakdee"), 10000));
        assertEquals(Arrays.asList("Pimchanok Rakdee", "Nattapong Srisai", "Wichai Boonmee"), names(rv));
        select(list, 2);
        // After the status sort the first row changes, which marks the reload as done.
        assertTrue(idleUntil(() -> names(rv).get(0).equals("Wichai Boonmee"), 10000));
        assertEquals(Arrays.asList("Wichai Boonmee", "Pimchanok Rakdee", "Nattapong Srisai"), names(rv));
        // keyword search (none matching shows the no-data text), then pull-to-refresh clears it
        type(list, R.id.edtSearch, "nobody");
        click(list.getWindow().getDecorView(), R.id.btnSearch);
        // An unmatched keyword hides the list and shows the no-data view instead.
        assertTrue(idleUntil(() -> list.findViewById(R.id.tvNoData).isShown(), 10000));
        assertEquals(View.GONE, rv.getVisibility());
        type(list, R.id.edtSearch, "camry");
        click(list.getWindow().getDecorView(), R.id.btnSearch);
        assertTrue(idleUntil(() -> names(rv).size() == 1, 10000));
        assertEquals("Pimchanok Rakdee", names(rv).get(0));
        pullToRefresh(list.findViewById(R.id.swipeRefresh));
        assertTrue(idleUntil(() -> names(rv).size() == 3, 10000));
        // The refresh empties the search box as well as reloading all three rows.
        assertEquals("", text(list.getWindow().getDecorView(), R.id.edtSearch));
        // a waiting row swipes open, and deletes after confirm
        View waiting = row(rv, "Nattapong Srisai");
        swipeLeft(waiting.findViewById(R.id.swipeLayout));
        assertTrue(((SwipeRevealLayout) waiting.findViewById(R.id.swipeLayout)).isOpened());
        click(waiting, R.id.btnDelete);
        // The first okDialog answers the delete confirmation, the second returns the result
        // message.
        okDialog();
        assertEquals("The referral has been deleted.", okDialog());
        assertTrue(idleUntil(() -> names(rv).size() == 2, 10000));
        // The status order chosen earlier still holds after the delete's reload.
        assertEquals(Arrays.asList("Wichai Boonmee", "Pimchanok Rakdee"), names(rv)); // still by status
    }

    @Test
    public void referralFormAlertsOnMissingFieldsAndCreatesAReferral() {
        KolFgfActivity list = (KolFgfActivity) openKolMenu(loginKol(), R.id.btnKolMenuFGF);
        click(list.getWindow().getDecorView(), R.id.btnAdd);
        // follow starts the activity the tap asked for and returns it.
        KolFgfFormActivity form = (KolFgfFormActivity) follow(list, 10000);
        View v = form.getWindow().getDecorView();
        assertEquals("Kanya Wongsa", text(v, R.id.tvFullName));
        // The referring KOL's own phone, shown in parentheses.
        assertEquals("(" + PHONE + ")", text(v, R.id.tvPhoneNo));
        // each missing field shows its own alert, in the form's order
        click(v, R.id.btnConfirm);
        // With every field empty, only the first one in the form's order, the friend's name, is
        // reported.
        assertEquals(form.getString(R.string.kol_hint_friend_name), okDialog());
        type(form, R.id.edtName, "Somsak Dee");
        type(form, R.id.edtPhone, "0812345999");
        type(form, R.id.edtEmail, "somsak@example.com");
        click(v, R.id.btnConfirm);
        // Name, phone and email filled, so the next alert is for the model.
        assertEquals(form.getString(R.string.kol_hint_model_car), okDialog());
        // the interested model from the list dialog (customer/getmodel)
        chooseInList(v, R.id.btnSelectModelCar, "Camry", true);
        assertEquals("Camry", text(v, R.id.tvModelCar));
        click(v, R.id.btnConfirm);
        // A model alone is not enough; the ID card photo is required before saving.
        assertEquals(form.getString(R.string.please_attach_id_card), okDialog());
        // the ID card photo comes back from CameraActivity as a local file
        click(v, R.id.btnAttachFile);
        android.content.Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The form records which picture it is asking for in the transaction preferences before
        // opening the camera.
        assertEquals("AttachFile", RuntimeEnvironment.getApplication().getSharedPreferences("toyota_transaction", 0).getString("pic_type", ""));
        // The camera's result carries the local file path under "fileURI"; photo() supplies a real
        // file for it.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new android.content.Intent().putExtra("fileURI", photo()));
        idle();
        click(v, R.id.btnConfirm);
        okDialog(); // save?
        // The second dialog, after the save confirmation, is the thank-you naming the friend.
        assertEquals("Thank you, your referral of Somsak Dee has been sent to the dealer.", okDialog());
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject saved = find(backend.list("kol_fgf"), "fgf_phone", "0812345999");
        // model_id "5" is the model picked in the list; customer_id "1" is the logged-in KOL.
        assertEquals("5", saved.get("model_id").getAsString());
        assertEquals("1", saved.get("customer_id").getAsString());
        // The stored ID card is a path on the test server's host, not the local file.
        assertTrue(saved.get("id_card_img").getAsString().startsWith(backend.host()));
    }

    @Test
    public void referralFormViewsALockedReferralAndUpdatesAnEditableOne() {
        KolFgfActivity list = (KolFgfActivity) openKolMenu(loginKol(), R.id.btnKolMenuFGF);
        RecyclerView rv = list.findViewById(R.id.rvList);
        assertTrue(idleUntil(() -> names(rv).size() == 3, 10000));
        // handled by the dealer: shown, locked, no save buttons
        row(rv, "Pimchanok Rakdee").findViewById(R.id.btnCardView).performClick();
        KolFgfFormActivity locked = (KolFgfFormActivity) follow(list, 10000);
        View lv = locked.getWindow().getDecorView();
        // The detail loads asynchronously; blockMain becomes visible once it is filled in.
        assertTrue(idleUntil(() -> lv.findViewById(R.id.blockMain).isShown(), 10000));
        assertEquals("pimchanok@example.com", text(lv, R.id.edtEmail));
        assertEquals("Camry", text(lv, R.id.tvModelCar));
        assertFalse(lv.findViewById(R.id.edtName).isEnabled());
        // A handled referral has no footer, so it cannot be saved.
        assertEquals(View.GONE, lv.findViewById(R.id.blockFooter).getVisibility());
        click(lv, R.id.btnAttachFile); // the card full screen, without re-capture
        // The full-screen card of a locked referral hides the re-capture button.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.btnReCapture).getVisibility());
        // waiting for the dealer (isedit 1): changed and sent as an update
        row(rv, "Nattapong Srisai").findViewById(R.id.btnCardView).performClick();
        KolFgfFormActivity form = (KolFgfFormActivity) follow(list, 10000);
        View v = form.getWindow().getDecorView();
        assertTrue(idleUntil(() -> v.findViewById(R.id.blockMain).isShown(), 10000));
        assertEquals("Corolla Cross", text(v, R.id.tvModelCar));
        // isedit 1 leaves the fields enabled.
        assertTrue(v.findViewById(R.id.edtName).isEnabled());
        click(v, R.id.btnAttachFile); // the card full screen; re-capture opens the camera
        latestDialog().findViewById(R.id.btnReCapture).performClick();
        // Re-capture starts CameraActivity; the test does not return a result, so the card stays
        // as loaded.
        assertEquals(CameraActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        type(form, R.id.edtEmail, "nattapong.s@example.com");
        click(v, R.id.btnConfirm);
        okDialog();
        assertEquals("Your referral has been updated.", okDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject saved = find(backend.list("kol_fgf"), "id", "1");
        assertEquals("nattapong.s@example.com", saved.get("fgf_email").getAsString());
        // The model was not changed, so model_id stays "4" from the loaded referral.
        assertEquals("4", saved.get("model_id").getAsString());
        // One row for this friend's phone shows the update edited referral 1 in place rather than
        // adding a row.
        assertEquals(1, count(backend.list("kol_fgf"), "fgf_phone", "0812345001"));
    }

    @Test
    public void mediaListSearchesSendsTheChosenSortAndDeletes() {
        KolMediaActivity list = (KolMediaActivity) openKolMenu(loginKol(), R.id.btnKolMenuMedia);
        RecyclerView rv = list.findViewById(R.id.rvList);
        // Wait for the three seeded posts before reading their order.
        assertTrue(idleUntil(() -> names(rv).size() == 3, 10000));
        assertEquals(Arrays.asList("TikTok", "Youtube", "Facebook"), names(rv));
        // an approved post does not swipe open, wherever it stands (here third)
        View approved = row(rv, "Facebook");
        swipeLeft(approved.findViewById(R.id.swipeLayout));
        assertFalse(((SwipeRevealLayout) approved.findViewById(R.id.swipeLayout)).isOpened());
        select(list, 1); // by channel: the list reloads in that order
        assertTrue(idleUntil(() -> names(rv).get(0).equals("Facebook"), 10000));
        assertEquals(Arrays.asList("Facebook", "TikTok", "Youtube"), names(rv));
        assertEquals(list.getString(R.string.sort_by_model_car), text(list.getWindow().getDecorView(), R.id.tvSort));
        type(list, R.id.edtSearch, "tube");
        click(list.getWindow().getDecorView(), R.id.btnSearch);
        // Only one channel contains "tube".
        assertTrue(idleUntil(() -> names(rv).size() == 1, 10000));
        pullToRefresh(list.findViewById(R.id.swipeRefresh));
        // The refresh clears the search and brings back all three posts.
        assertTrue(idleUntil(() -> names(rv).size() == 3, 10000));
        // a waiting post deletes after confirm
        View waiting = row(rv, "TikTok");
        swipeLeft(waiting.findViewById(R.id.swipeLayout));
        click(waiting, R.id.btnDelete);
        // Confirm the delete; the next dialog is the result.
        okDialog();
        assertEquals("The media post has been deleted.", okDialog());
        assertTrue(idleUntil(() -> names(rv).size() == 2, 10000));
        // The remaining posts keep the order shown before the delete.
        assertEquals(Arrays.asList("Facebook", "Youtube"), names(rv));
    }

    @Test
    public void mediaFormCreatesViewsAndUpdatesPosts() {
        KolMediaActivity first = (KolMediaActivity) openKolMenu(loginKol(), R.id.btnKolMenuMedia);
        // Wait for the first load so the add form is not opened during it.
        assertTrue(idleUntil(() -> names(first.findViewById(R.id.rvList)).size() == 3, 10000));
        // add: channel "Other" asks for its name
        click(first.getWindow().getDecorView(), R.id.btnAdd);
        // Peeked before follow so the same intent can be answered with the form's result later.
        android.content.Intent toForm = shadowOf(first).peekNextStartedActivity();
        KolMediaFormActivity add = (KolMediaFormActivity) follow(first, 10000);
        View v = add.getWindow().getDecorView();
        chooseInList(v, R.id.btnType, "Other", false);
        // Choosing the other-channel row shows the field for its name.
        assertTrue(v.findViewById(R.id.blockSubType).isShown());
        type(add, R.id.edtSubType, "Pantip");
        click(v, R.id.btnConfirm);
        okDialog();
        assertEquals("Your media post has been sent for review.", okDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject created = find(backend.list("kol_media"), "channel_other", "Pantip");
        // The other-channel choice is stored as channel_type "6", with the typed name in
        // channel_other.
        assertEquals("6", created.get("channel_type").getAsString());
        assertEquals("1", created.get("customer_id").getAsString());
        // back on the list (reloaded by the result), the new post is there
        shadowOf(first).receiveResult(toForm, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();
        // The screen now resumed is the one to read, whether the original list or a new instance.
        KolMediaActivity list = (KolMediaActivity) resumed;
        RecyclerView rv = list.findViewById(R.id.rvList);
        assertTrue(idleUntil(() -> names(rv).size() == 4, 10000));
        // The new post is listed first.
        assertEquals("Pantip", names(rv).get(0));
        // an approved post opens locked
        row(rv, "Facebook").findViewById(R.id.btnCardView).performClick();
        KolMediaFormActivity approved = (KolMediaFormActivity) follow(list, 10000);
        assertTrue(idleUntil(() -> text(approved.getWindow().getDecorView(), R.id.tvTypeName).equals("Facebook"), 10000));
        assertEquals(View.GONE, approved.findViewById(R.id.btnConfirm).getVisibility());
        // An approved post opens without a save button and with the channel picker disabled.
        assertFalse(approved.findViewById(R.id.btnType).isEnabled());
        // a waiting post opens with its channel and is sent as an update
        row(rv, "TikTok").findViewById(R.id.btnCardView).performClick();
        KolMediaFormActivity edit = (KolMediaFormActivity) follow(list, 10000);
        View ev = edit.getWindow().getDecorView();
        // The waiting post was stored under the other channel, with its name in the sub-type
        // field.
        assertTrue(idleUntil(() -> text(ev, R.id.tvTypeName).equals("Other"), 10000));
        assertEquals("TikTok", text(ev, R.id.edtSubType));
        // Picked by touch, so the list's touch listener, not the row click, handles it.
        chooseInList(ev, R.id.btnType, "Instagram", true);
        click(ev, R.id.btnConfirm);
        okDialog();
        assertEquals("Your media post has been updated.", okDialog());
        JsonObject updated = find(backend.list("kol_media"), "id", "3");
        assertEquals("5", updated.get("channel_type").getAsString());
        // Moving off the other channel clears channel_other, and the new channel is stored as "5".
        assertEquals("", updated.get("channel_other").getAsString());
        assertEquals(5, backend.list("kol_media").size());
    }

    @Test
    public void rewardsShowTheCatalogueAndClaimGivesACodeShownInHistory() {
        KolRewardActivity rewards = (KolRewardActivity) openKolMenu(loginKol(), R.id.btnKolMenuReward);
        View catalogue = fragment(rewards, KolRewardListFragment.class).getView();
        RecyclerView rv = catalogue.findViewById(R.id.rvList);
        assertTrue(idleUntil(() -> names(rv).size() == 3, 10000));
        // The catalogue's default order.
        assertEquals(Arrays.asList("Movie tickets for two", "Car wash and wax, 3 times", "Fuel card 500 baht"), names(rv));
        ((Spinner) catalogue.findViewById(R.id.spnSort)).setSelection(1); // by letters
        // The first row changing marks the reload after the sort.
        assertTrue(idleUntil(() -> names(rv).get(0).startsWith("Car wash"), 10000));
        assertEquals(Arrays.asList("Car wash and wax, 3 times", "Fuel card 500 baht", "Movie tickets for two"), names(rv));
        // detail with its HTML body, claim after confirm
        row(rv, "Movie tickets for two").findViewById(R.id.btnCardView).performClick();
        // Peeked before follow so the detail's result can be delivered to the rewards screen
        // later.
        android.content.Intent toDetail = shadowOf(rewards).peekNextStartedActivity();
        KolRewardDetailActivity detail = (KolRewardDetailActivity) follow(rewards, 10000);
        View d = detail.getWindow().getDecorView();
        assertTrue(idleUntil(() -> d.findViewById(R.id.blockMain).isShown(), 10000));
        assertEquals("Movie tickets for two", text(d, R.id.tvTitle));
        // Robolectric's WebView shadow keeps the last loadDataWithBaseURL call, so the test reads
        // the HTML the screen built.
        String html = shadowOf((WebView) d.findViewById(R.id.webHtml)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>Two standard seats, any film, any day.</p>"));
        // The page pulls its font from the app's assets.
        assertTrue(html.contains("file:///android_asset/db_helvethaica_normal.ttf"));
        // No code is shown before the reward is claimed.
        assertEquals(View.GONE, d.findViewById(R.id.blockCode).getVisibility());
        click(d, R.id.btnConfirm);
        // The first dialog is the claim confirmation; answering it sends the claim.
        assertEquals(detail.getString(R.string.do_you_want_to_get_reward), okDialog());
        String claimed = okDialog();
        // The backend's claim row for reward 3 holds the code it issued.
        String code = find(backend.list("kol_reward_trans"), "reward_id", "3").get("code").getAsString();
        // The code must be "RW3-" and six characters from A-Z and 2-9, and the result message must
        // contain it; the message is the failure text.
        assertTrue(claimed, code.matches("RW3-[A-Z2-9]{6}") && claimed.contains(code));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // back on the rewards screen (reloaded by the result), the history tab lists the claim with its code
        shadowOf(rewards).receiveResult(toDetail, Activity.RESULT_OK, null);
        idle();
        // Read the screen that resumed after the result.
        KolRewardActivity again = (KolRewardActivity) resumed;
        ((TabLayout) again.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View history = fragment(again, KolRewardHistoryFragment.class).getView();
        RecyclerView hv = history.findViewById(R.id.rvList);
        // Two history rows: the claim just made and an older one.
        assertTrue(idleUntil(() -> names(hv).size() == 2, 10000));
        assertEquals(Arrays.asList("Movie tickets for two", "Fuel card 500 baht"), names(hv));
        // A claimed reward's row shows its code in the status column.
        assertEquals(code, text(row(hv, "Movie tickets for two"), R.id.tvStatus));
        row(hv, "Fuel card 500 baht").findViewById(R.id.btnCardView).performClick();
        KolRewardDetailActivity old = (KolRewardDetailActivity) follow(again, 10000);
        assertTrue(idleUntil(() -> old.findViewById(R.id.blockMain).isShown(), 10000));
        // The older claim shows its stored code.
        assertEquals("RW1-7KQ2ZD", text(old.getWindow().getDecorView(), R.id.tvCode));
        // A claimed reward has no claim buttons.
        assertEquals(View.GONE, old.findViewById(R.id.blockButton).getVisibility());
    }

    @Test
    public void eventsJoinAndRateFromHistory() {
        KolEventActivity events = (KolEventActivity) openKolMenu(loginKol(), R.id.btnKolMenuEvent);
        RecyclerView rv = fragment(events, KolEventListFragment.class).getView().findViewById(R.id.rvList);
        assertTrue(idleUntil(() -> names(rv).size() == 3, 10000));
        assertEquals(Arrays.asList("Hybrid eco driving workshop", "Corolla Cross test drive day", "Fortuner off-road trip"), names(rv));
        // detail, join after confirm
        row(rv, "Hybrid eco driving workshop").findViewById(R.id.btnCardView).performClick();
        android.content.Intent toDetail = shadowOf(events).peekNextStartedActivity();
        KolEventDetailActivity detail = (KolEventDetailActivity) follow(events, 10000);
        View d = detail.getWindow().getDecorView();
        assertTrue(idleUntil(() -> d.findViewById(R.id.blockMain).isShown(), 10000));
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webHtml)).getLastLoadDataWithBaseURL().data.contains("Lunch is provided."));
        // Before joining, the detail shows no status button.
        assertEquals(View.GONE, d.findViewById(R.id.btnStatus).getVisibility());
        click(d, R.id.btnConfirm);
        assertEquals(detail.getString(R.string.do_you_want_to_join_event), okDialog());
        // The result message names the event joined.
        assertTrue(okDialog().startsWith("You have joined \"Hybrid eco driving workshop\""));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(events).receiveResult(toDetail, Activity.RESULT_OK, null);
        idle();
        KolEventActivity again = (KolEventActivity) resumed;
        // history: the join, and an ended event waiting for its rating
        ((TabLayout) again.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView hv = fragment(again, KolEventHistoryFragment.class).getView().findViewById(R.id.rvList);
        // Four history rows, including the join just made and an ended event still waiting for a
        // rating.
        assertTrue(idleUntil(() -> names(hv).size() == 4, 10000));
        assertEquals(again.getString(R.string.event_status_join), text(row(hv, "Hybrid eco driving workshop"), R.id.tvStatus));
        View dinner = row(hv, "Camry owners' dinner");
        assertEquals(again.getString(R.string.event_status_rate), text(dinner, R.id.tvStatus));
        dinner.findViewById(R.id.btnCardView).performClick();
        KolEventDetailActivity rate = (KolEventDetailActivity) follow(again, 10000);
        View r = rate.getWindow().getDecorView();
        assertTrue(idleUntil(() -> r.findViewById(R.id.blockMain).isShown(), 10000));
        assertEquals(View.GONE, r.findViewById(R.id.blockButton).getVisibility());
        // Kept to prove the status tap opens a new dialog rather than finding an old one.
        Dialog before = latestDialog();
        click(r, R.id.btnStatus);
        Dialog rating = latestDialog();
        // The status tap on an ended event opens the rating dialog.
        assertTrue(rating != before && rating.isShowing());
        ((android.widget.RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
        ((TextView) rating.findViewById(R.id.edtComment)).setText("Great food ");
        rating.findViewById(R.id.btnSubmit).performClick();
        // The confirmation names the rated event.
        assertEquals("Thank you for rating \"Camry owners' dinner\".", okDialog());
        assertFalse(rating.isShowing());
        // After rating, the status changes to the success text.
        assertTrue(idleUntil(() -> text(r, R.id.tvStatus).equals(rate.getString(R.string.event_status_success)), 10000));
        JsonObject joined = find(backend.list("kol_event_trans"), "id", "1");
        // The five stars are stored as "5.0".
        assertEquals("5.0", joined.get("rating").getAsString());
        // The typed comment "Great food " is stored trimmed as "Great food".
        assertEquals("Great food", joined.get("ret_desc").getAsString());
    }

    @Test
    public void homeRatingStripOpensTheRatingDialogWhichNeedsStars() {
        HomeActivity home = loginKol();
        RecyclerView strip = home.findViewById(R.id.rvRating);
        // One ended event waits for a rating, so the strip holds one row.
        assertTrue(idleUntil(() -> names(strip).size() == 1, 10000));
        assertEquals(View.GONE, home.findViewById(R.id.ivBgBottom).getVisibility());
        row(strip, "Camry owners' dinner").findViewById(R.id.btnCardView).performClick();
        KolEventDetailActivity detail = (KolEventDetailActivity) follow(home, 10000);
        // opened from the strip, the rating dialog shows by itself
        assertTrue(idleUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.ratingBar) != null, 10000));
        Dialog rating = latestDialog();
        assertEquals("Camry owners' dinner", text(rating.getWindow().getDecorView(), R.id.tvEventName));
        rating.findViewById(R.id.btnSubmit).performClick();
        // Submitting with no stars shows the please-rate alert.
        assertEquals(detail.getString(R.string.kol_please_rate), okDialog());
        assertTrue(rating.isShowing());
        // The rating dialog stays open and nothing is stored until stars are set.
        assertEquals("", find(backend.list("kol_event_trans"), "id", "1").get("rating").getAsString());
        ((android.widget.RatingBar) rating.findViewById(R.id.ratingBar)).setRating(3);
        rating.findViewById(R.id.btnSubmit).performClick();
        // Three stars, then the confirmation is answered.
        okDialog();
        assertEquals("3.0", find(backend.list("kol_event_trans"), "id", "1").get("rating").getAsString());
    }

    @Test
    public void kolButtonsFollowTheConfigFlagsAndTheDrawerSwitchesModes() throws Exception {
        // Set and written before loginKol, so the home screen is built with these flags.
        config.put("isShowMenuKolFgfMedia", 2);
        config.put("isShowMenuKolRewardEvent", 0);
        config.put("isShowMenuKolAlert", "Referrals open next month.");
        writeConfig();
        HomeActivity home = loginKol();
        View v = home.getWindow().getDecorView();
        assertTrue(idleUntil(() -> v.findViewById(R.id.blockKOL) != null && v.findViewById(R.id.blockKOL).isShown(), 10000));
        // In KOL mode the tab menu is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.rl_tab_menu).getVisibility());
        // 2: shown, but a tap only tells the alert text; 0: hidden
        assertTrue(v.findViewById(R.id.btnKolMenuFGF).isShown());
        click(v, R.id.btnKolMenuMedia);
        assertEquals("Referrals open next month.", okDialog());
        // The alert only; no screen is started.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals(View.GONE, v.findViewById(R.id.blockMenuRewardEvent).getVisibility());
        // the drawer switches the home to the privilege picker and back to KOL mode
        click(v, R.id.re_menu_kol);
        assertTrue(idleUntil(() -> v.findViewById(R.id.blockPicker) != null && v.findViewById(R.id.blockPicker).isShown(), 10000));
        assertFalse(v.findViewById(R.id.blockKOL).isShown());
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_tab_menu).getVisibility());
        // The default is the opposite of the expected value, so a missing key would fail the
        // check.
        assertFalse(home.getSharedPreferences("toyota_customer_prefs", 0).getBoolean("ISHomeSelectKOL", true));
        click(v, R.id.re_menu_kol);
        assertTrue(idleUntil(() -> v.findViewById(R.id.blockKOL) != null && v.findViewById(R.id.blockKOL).isShown(), 10000));
        // Switching back stores true; the default false again makes a missing key fail.
        assertTrue(home.getSharedPreferences("toyota_customer_prefs", 0).getBoolean("ISHomeSelectKOL", false));
        assertEquals(View.GONE, v.findViewById(R.id.rl_tab_menu).getVisibility());
    }

    @Test
    public void serverRefusalsAreShownAndTheScreenStays() {
        // One login for all three refusals, each opened from the same home screen.
        HomeActivity home = loginKol();
        // a friend already referred
        KolFgfActivity list = (KolFgfActivity) openKolMenu(home, R.id.btnKolMenuFGF);
        click(list.getWindow().getDecorView(), R.id.btnAdd);
        KolFgfFormActivity form = (KolFgfFormActivity) follow(list, 10000);
        View v = form.getWindow().getDecorView();
        type(form, R.id.edtName, "Pim again");
        type(form, R.id.edtPhone, "0812345002");
        type(form, R.id.edtEmail, "pim@example.com");
        // A friend phone already referred on the backend is used, so the save is refused.
        chooseInList(v, R.id.btnSelectModelCar, "Yaris", true);
        click(v, R.id.btnAttachFile);
        // The camera's result is delivered straight back with a local photo.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new android.content.Intent().putExtra("fileURI", photo()));
        idle();
        click(v, R.id.btnConfirm);
        okDialog();
        assertEquals("You have already referred the friend with phone 0812345002.", okDialog());
        // A refusal leaves the form open for corrections.
        assertFalse(form.isFinishing());
        // a reward already claimed
        KolRewardActivity rewards = (KolRewardActivity) openKolMenu(home, R.id.btnKolMenuReward);
        RecyclerView rv = fragment(rewards, KolRewardListFragment.class).getView().findViewById(R.id.rvList);
        assertTrue(idleUntil(() -> names(rv).size() == 3, 10000));
        row(rv, "Fuel card 500 baht").findViewById(R.id.btnCardView).performClick();
        KolRewardDetailActivity reward = (KolRewardDetailActivity) follow(rewards, 10000);
        assertTrue(idleUntil(() -> reward.findViewById(R.id.blockMain).isShown(), 10000));
        click(reward.getWindow().getDecorView(), R.id.btnConfirm);
        okDialog();
        // The refusal repeats the existing claim's code.
        assertEquals("You have already claimed this reward. Your reward code is RW1-7KQ2ZD.", okDialog());
        assertFalse(reward.isFinishing());
        // Still one claim row for reward 1, so the refusal added none.
        assertEquals(1, count(backend.list("kol_reward_trans"), "reward_id", "1"));
        // an event already joined
        KolEventActivity events = (KolEventActivity) openKolMenu(home, R.id.btnKolMenuEvent);
        RecyclerView ev = fragment(events, KolEventListFragment.class).getView().findViewById(R.id.rvList);
        assertTrue(idleUntil(() -> names(ev).size() == 3, 10000));
        row(ev, "Corolla Cross test drive day").findViewById(R.id.btnCardView).performClick();
        KolEventDetailActivity event = (KolEventDetailActivity) follow(events, 10000);
        assertTrue(idleUntil(() -> event.findViewById(R.id.blockMain).isShown(), 10000));
        click(event.getWindow().getDecorView(), R.id.btnConfirm);
        okDialog();
        assertEquals("You have already joined this event.", okDialog());
        // A refused join leaves the detail screen open.
        assertFalse(event.isFinishing());
    }

    // ---- helpers ----

    /** A small picture file as the camera screen leaves it. */
    private static String photo() {
        // A temp file holding only the opening and closing JPEG markers around three filler bytes;
        // the path goes back as the camera's "fileURI".
        try {
            File photo = File.createTempFile("idcard", ".jpg");
            Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
            return photo.getPath();
        } catch (java.io.IOException e) {
            // The tests cannot go on without the file, so an I/O failure fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * The last activity to reach onResume, set by the callback registered before each test; tests
     * read it after an activity result.
     */
    private Activity resumed;

    @Before
    public void trackResumedScreen() {
        // Registered on the application, so it sees every activity the test starts.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity a) { resumed = a; }
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    /** The pager's fragment of the class, once it has its view. */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        // The pager attaches its fragments and their views asynchronously; the wait's result is
        // not checked, the assertion below reports a failure.
        idleUntil(() -> find(a, cls) != null && find(a, cls).getView() != null, 10000);
        T f = find(a, cls);
        // Named by the class's simple name when no fragment of it was found.
        assertNotNull(cls.getSimpleName(), f);
        return f;
    }

    /**
     * The first fragment in the support fragment manager that is an instance of the class, or
     * null.
     */
    private static <T extends Fragment> T find(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    /**
     * Opens a list dialog from the button and picks the row with the label: by a finger's tap (the list's touch
     * listener) or, as accessibility services and keys do, by the row's click (the adapter's listener).
     */
    private static void chooseInList(View screen, int button, String label, boolean touch) {
        // Waits until no dialog is showing, so the tap does not land while the form is still
        // loading its models.
        assertTrue(idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 20000)); // the form's models are in
        click(screen, button);
        assertTrue(idleUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.rv_list) != null, 10000));
        Dialog d = latestDialog();
        RecyclerView rv = d.findViewById(R.id.rv_list);
        // Row matched by the exact text of its tv_show view.
        View row = rowWith(rv, R.id.tv_show, label);
        long t = SystemClock.uptimeMillis();
        // The row's left and top are relative to the RecyclerView, so the centre is in the
        // coordinates dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        if (touch) {
            // A down and an up at the same point 50 ms apart make a tap.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else {
            // The row's click goes through the adapter's listener, not the touch listener.
            row.findViewById(R.id.ll_show).performClick();
        }
        idle();
        // A choice must close the list dialog.
        assertFalse(d.isShowing());
    }

    /**
     * Returns the first row whose value under the key equals the value; every row must carry the
     * key, because get returns null for a missing one.
     */
    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        // A missing row fails the test with the key and value.
        throw new AssertionError("no row " + key + "=" + value);
    }

    /**
     * Number of rows with the value under the key; 0 when none match.
     */
    private static int count(JsonArray rows, String key, String value) {
        int n = 0;
        for (JsonElement e : rows) if (value.equals(e.getAsJsonObject().get(key).getAsString())) n++;
        return n;
    }

    /**
     * Only rows laid out by rows() are searched, and the label must match exactly.
     */
    private static View rowWith(RecyclerView rv, int id, String label) {
        for (View r : rows(rv)) if (((TextView) r.findViewById(id)).getText().toString().equals(label)) return r;
        throw new AssertionError("no row " + label);
    }

    /** Logs the KOL customer in as a user does: phone, OTP from the server's SMS, privacy accept; returns the home screen. */
    private HomeActivity loginKol() {
        // Starts from the launcher, as the customer tests do.
        Activity login = followTo(launch(), LoginCustomer.class, 20000);
        type(login, R.id.edti_number_phone, PHONE);
        click(login.getWindow().getDecorView(), R.id.bnt_otp);
        OTPActivity otpScreen = followTo(login, OTPActivity.class, 20000);
        String otp = CoreApi.otpFor(backend, PHONE);
        int[] boxes = {R.id.edit_otp_1, R.id.edit_otp_2, R.id.edit_otp_3, R.id.edit_otp_4};
        // One OTP digit per box: "4821" puts 4, 8, 2, 1 in boxes 1 to 4.
        for (int i = 0; i < 4; i++) type(otpScreen, boxes[i], otp.substring(i, i + 1));
        click(otpScreen.getWindow().getDecorView(), R.id.bnt_next);
        Activity privacy = followTo(otpScreen, PrivacyActivity.class, 20000);
        // Gives the privacy screen time to fill in before its Accept button is searched for.
        idleUntil(() -> false, 500);
        button(privacy.getWindow().getDecorView(), "Accept").performClick();
        return followTo(privacy, HomeActivity.class, 20000);
    }

    /** Taps one of the four KOL buttons of the home screen and starts the screen it opens. */
    private Activity openKolMenu(HomeActivity home, int button) {
        // The KOL buttons appear only after the home screen has loaded.
        idleUntil(() -> home.findViewById(button) != null && home.findViewById(button).isShown(), 10000);
        click(home.getWindow().getDecorView(), button);
        return follow(home, 10000);
    }

    /**
     * Sets the text directly, then idles so anything it triggers runs before the next step.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
        idle();
    }

    /**
     * Sorting spinner position; idle lets the reload request go out.
     */
    private static void select(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.spnSort)).setSelection(position);
        idle();
    }

    /**
     * Text search through the view tree matches contained text, ignoring case, so only Button
     * views are taken.
     */
    private static View button(View root, String s) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, s, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof android.widget.Button) return v;
        throw new AssertionError("no button " + s);
    }

    /** The rows of a list, laid out on a phone-sized screen. */
    private static List<View> rows(RecyclerView rv) {
        // Measured and laid out on a 1080 by 6000 pixel area so the RecyclerView binds its
        // holders; rows beyond that height are not bound and are left out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        List<View> out = new ArrayList<>();
        // A hidden list or one without an adapter counts as having no rows.
        if (rv.getVisibility() != View.VISIBLE || rv.getAdapter() == null) return out;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            // Positions without a bound holder are skipped, so the list can be shorter than the
            // adapter's item count.
            if (h != null) out.add(h.itemView);
        }
        return out;
    }

    /**
     * Each row's tvName text, in display order.
     */
    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (View r : rows(rv)) out.add(((TextView) r.findViewById(R.id.tvName)).getText().toString());
        return out;
    }

    /**
     * The row whose tvName equals the name exactly.
     */
    private static View row(RecyclerView rv, String name) {
        return rowWith(rv, R.id.tvName, name);
    }

    /** The pull's end: the refresh layout calls its listener (the support library keeps it in mListener). */
    private static void pullToRefresh(SwipeRefreshLayout layout) {
        // Reflection reaches the listener the layout would call at the end of a pull; a renamed
        // field fails with AssertionError.
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Lets the reload that the refresh starts run.
        idle();
    }

    /** Drags a swipe-reveal row to the left as a finger does. */
    private static void swipeLeft(View layout) {
        // Starts 10 px in from the right edge, at half the height.
        long t = SystemClock.uptimeMillis();
        float y = layout.getHeight() / 2f, x = layout.getWidth() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 60 px left every 10 ms, take the finger 600 px left by 100 ms.
        for (int i = 1; i <= 10; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
        // The finger lifts at the far point 20 ms after the last move.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 600, y, 0));
        // Gives the layout time to settle open or closed before a test checks it.
        idleUntil(() -> false, 500);
    }

    /** Waits for a message dialog (alert, confirm or result), taps its OK and returns its message. */
    private static String okDialog() {
        // Fails with "no message dialog" if none appears within the wait.
        assertTrue("no message dialog", idleUntil(() -> messageDialog() != null, 10000));
        Dialog d = messageDialog();
        String message = ((TextView) d.findViewById(R.id.tv_message)).getText().toString();
        d.findViewById(R.id.btn_submit).performClick();
        // Dismissed by hand when the submit tap leaves it open, so the next call cannot find the
        // same dialog.
        if (d.isShowing()) d.dismiss();
        idle();
        // The text is read before the tap, so it is still returned after the dialog closes.
        return message;
    }

    private static Dialog messageDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest dialog first, so the most recent showing dialog with a tv_message is returned.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.tv_message) != null) return shown.get(i);
        return null;
    }
}

/*
 * Tests the secondary panels of DetailAdPlayerActivity, built on DetailScreen's open, waitFor,
 * advance, item and adapter helpers and the stub backend's fixed data. The panels are comments
 * with paging and posting, recommendations with paging and opening, scoring, the favourite toggle,
 * feedback validation, sharing and its task count, the history timer, the playback speed dialog
 * and re-login after an expired session. Outcomes are read from view state, the latest toast,
 * started intents, React events and, for history, events this test object receives as an EventBus
 * subscriber. Network replies arrive on other threads, so each step waits on a condition.
 */
package com.brilezo.video;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilezo.R;
import com.brilezo.bean.CommentBean;
import com.brilezo.bean.SessionBean;
import com.brilezo.bean.UserBean;
import com.brilezo.http.ApiRequests;
import com.brilezo.utils.event.RefreshMineHistoryEvent;
import com.brilezo.views.FeedbackDialog;
import com.brilezo.views.ScaleImageView;
import com.brilezo.views.SpeedDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments, recommendations, score, favourite, feedback, share, history, speed and session. */
public class DetailAdPlayerActivityPanelsTest extends DetailScreen {

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    private boolean toasted(String text) {
        // Only the most recent toast is compared, so a later toast hides an earlier one.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private void send(int editId, String text) {
        EditText edit = activity.findViewById(editId);
        edit.setText(text);
        // Triggers the editor action as the keyboard's send key would, going through the field's
        // editor-action handling.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void scaleImageMadeInCodeTakesTheDefaultRatio() {
        // Built in code with no XML attributes, so only the default ratio applies; with an exact
        // width of 320 and an unspecified height, it measures 320 high, a 1:1 ratio.
        ScaleImageView image = new ScaleImageView(RuntimeEnvironment.getApplication());
        image.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(320, image.getMeasuredHeight());
    }

    @Test
    public void commentsShowPageAndPost() {
        open("101");
        // The short list under the player holds three comments.
        assertEquals(3, adapter(list(R.id.rv_comments)).getData().size());
        activity.findViewById(R.id.tv_commentBtn).performClick();
        // Gives the comment panel's delayed opening work 400 ms of looper time.
        advance(400);
        RecyclerView all = list(R.id.rv_commentsList);
        waitFor(() -> adapter(all).getData().size() == 5);
        // Scrolling to position 5, the end of the first page, makes the list ask for the next
        // page, which adds one comment.
        all.scrollToPosition(5);
        waitFor(() -> adapter(all).getData().size() == 6);

        // A blank comment is refused with a toast and nothing is sent.
        send(R.id.et_comment, " ");
        assertTrue(toasted("抱歉，发送不能为空!"));
        send(R.id.et_comment, "Lovely harbour");
        // The header count shows 7 once the post succeeds, and the new comment is placed first in
        // the short list.
        waitFor(() -> text(R.id.tv_commentTitleMain).equals("热评(7)"));
        assertTrue(toasted("评论发表成功"));
        assertEquals("Lovely harbour", ((CommentBean) adapter(list(R.id.rv_comments)).getData().get(0)).content);
    }

    @Test
    public void recommendationsPageAndOpen() {
        open("102");
        RecyclerView recommend = list(R.id.rv_recommend);
        waitFor(() -> adapter(recommend).getData().size() == 4);
        // header, four items and the footer, which asks for page 2; an empty page ends the list
        assertEquals(6, adapter(recommend).getItemCount());
        // Position 5 is the footer; showing it requests page 2, which is empty, so the footer goes
        // and the count drops to 5 (header and four items).
        recommend.scrollToPosition(5);
        waitFor(() -> adapter(recommend).getItemCount() == 5);

        // Position 1 is the first recommendation, because position 0 is the header; it opens video
        // 101 in this activity class.
        item(recommend, 1).performClick();
        advance(150);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailAdPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("id"));

        // The last item sends a "goRN" event carrying "vip" and starts MainActivity, instead of
        // opening another detail screen.
        item(recommend, 4).performClick();
        advance(350);
        assertEquals("goRN", react.getEmittedEvents().get(0).name);
        assertTrue(react.getEmittedEvents().get(0).data.toString().contains("vip"));
        assertEquals("com.brilezo.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // singleTop: the open screen gets the intent and shows the other video
        controller.newIntent(next);
        // The advance, the waits for name and comments, and the 3500 ms for the image ad run the
        // new video as far as chapter 1 playing.
        advance(20);
        waitFor(() -> text(R.id.tv_name).equals("Harbour Lights"));
        waitFor(() -> list(R.id.rv_comments).getChildCount() == 3);
        advance(3500);
        assertEquals("Harbour Lights Chapter 1", playing());
    }

    @Test
    public void scoreIsSentAndLinkHides() {
        open("101");
        TextView doScore = activity.findViewById(R.id.tv_doScore);
        doScore.performClick();
        ((RatingBar) activity.findViewById(R.id.score_ratingbar)).setRating(4f);
        assertEquals("哎哟，不错哦", text(R.id.tv_scoreDesc));
        activity.findViewById(R.id.tv_scoreConfirm).performClick();
        waitFor(() -> toasted("感谢您的评价!"));
        // After the score is sent, the link to score again is hidden.
        assertEquals(TextView.GONE, doScore.getVisibility());
    }

    @Test
    public void favouriteTogglesCount() {
        open("101");
        TextView collect = activity.findViewById(R.id.tv_collectBtn);
        // The stub starts video 101 at 10 favourites; each toggle moves the count by one and flips
        // the selected state.
        assertEquals("10", collect.getText().toString());
        collect.performClick();
        waitFor(() -> toasted("已收藏"));
        assertEquals("11", collect.getText().toString());
        assertTrue(collect.isSelected());
        collect.performClick();
        waitFor(() -> toasted("已取消收藏"));
        assertEquals("10", collect.getText().toString());
        assertFalse(collect.isSelected());
    }

    @Test
    public void feedbackNeedsTagAndTwoCharactersThenSends() {
        open("101");
        activity.findViewById(R.id.tv_feedbackBtn).performClick();
        FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        RecyclerView tags = dialog.findViewById(R.id.rv_feedbackTags);
        // Tags arrive from the backend, so the test waits for all three before using them.
        waitFor(() -> adapter(tags).getData().size() == 3);
        TextView confirm = dialog.findViewById(R.id.tv_feedConfirm);
        EditText desc = dialog.findViewById(R.id.et_feedDesc);
        desc.setText("It stops");
        // Text alone is not enough: with no tag selected, confirm stays disabled.
        assertFalse(confirm.isEnabled());
        item(tags, 0).performClick();
        assertTrue(item(tags, 0).findViewById(R.id.tv_tag).isSelected());
        // With a tag selected, one character keeps confirm disabled and two enable it.
        desc.setText("x");
        assertFalse(confirm.isEnabled());
        desc.setText("xy");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        waitFor(() -> toasted("感谢您的反馈！！"));
        // A successful send shows the thanks toast and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareOpensShareSheetAndReportsTask() {
        open("101");
        activity.findViewById(R.id.tv_shareBtn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Harbour Lights, chapter by chapter", send.getStringExtra(Intent.EXTRA_TEXT));
        // A one-element array works as a poll counter the lambda can change.
        int[] polls = {0};
        waitFor(() -> {
            // Re-fetches the user every 20th poll, about every 200 ms, so that a task count
            // recorded by the server reaches UserBean.getCurrentUserInfo.
            if (polls[0]++ % 20 == 0) {
                ApiRequests.fetchUserInfo();
            }
            UserBean user = UserBean.getCurrentUserInfo();
            return user != null && "1".equals(user.taskNum);
        });
    }

    /**
     * Filled by onHistory while this object is registered on the default EventBus.
     */
    private final List<Object> histories = new ArrayList<>();

    /**
     * Receives only events posted with this tag.
     */
    @Subscriber(tag = "event_refresh_mine_history")
    public void onHistory(RefreshMineHistoryEvent event) {
        histories.add(event);
    }

    @Test
    public void historyIsSavedOnceAfterThirtySeconds() {
        // Unregistered in finally so a failure cannot leave this test object subscribed for later
        // tests.
        EventBus.getDefault().register(this);
        try {
            open("102");
            // At 25 s of looper time nothing is saved yet; settle lets any reply already on its
            // way arrive before the check.
            advance(25000);
            settle();
            assertTrue(histories.isEmpty());
            // 32 s in total passes the 30 s mark, so exactly one history event must arrive.
            advance(7000);
            waitFor(() -> histories.size() == 1);
            // Another 30 s brings no second event: the history is saved only once.
            advance(30000);
            settle();
            assertEquals(1, histories.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void speedDialogSetsSpeed() {
        open("102");
        // The speed control is reached in fullscreen; item 1 of the speed dialog is 1.5×.
        player().getFullscreenButton().performClick();
        player().getSpeedView().performClick();
        SpeedDialog dialog = (SpeedDialog) ShadowDialog.getLatestDialog();
        item(dialog.findViewById(R.id.rv_speed), 1).performClick();
        assertEquals(1.5f, player().getSpeed(), 0f);
        assertEquals("1.5倍", player().getSpeedView().getText().toString());
    }

    @Test
    public void expiredSessionLogsInAgainAndReloadsOnce() {
        // Starts with a stale token; the screen is expected to log in again, store a new token and
        // user, and still show the detail.
        open("101", "stale");
        assertNotEquals("stale", SessionBean.getToken());
        waitFor(() -> UserBean.getCurrentUserInfo() != null);
        assertEquals(SessionBean.getCurrentUser().userId, UserBean.getCurrentUserInfo().userId);
        assertEquals("Harbour Lights", text(R.id.tv_name));
    }
}

/*
 * Tests the main flow of DetailAdPlayerActivity with DetailScreen's helpers against the stub
 * backend. The flow covers detail text, the description panel, closing on an unknown id, the image
 * ad countdown, chapter choice from the horizontal strip, the tabbed chapter pager and the
 * fullscreen dialog, the purchase prompt for paid chapters, next and auto-next, and rebinding on a
 * new intent. In the stub data, video 101 has four chapters and chapters 2 and 4 cost points;
 * server.markBought makes a paid chapter playable without the prompt. Looper time is moved
 * explicitly with advance, because the ad countdown and panel animations run on delays.
 */
package com.brilezo.video;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilezo.R;
import com.brilezo.utils.DeviceUtils;
import com.brilezo.views.ChapterDialog;
import com.brilezo.views.ConfirmDialog;
import com.flyco.tablayout.SlidingTabLayout;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Detail, playback, image ad, purchase and chapter selection. */
public class DetailAdPlayerActivityTest extends DetailScreen {

    private RecyclerView strip() {
        // The horizontal chapter strip; its positions 0 to 3 are chapters 1 to 4.
        return activity.findViewById(R.id.rv_horizontalChapter);
    }

    private boolean stripSelected(int position) {
        // Scrolls the strip to the position first, because only a laid-out item can be read.
        return item(strip(), position).findViewById(R.id.rl_parent).isSelected();
    }

    @Test
    public void showsDetailAndDescriptionPanel() {
        open("101");
        assertEquals("Harbour Lights", text(R.id.tv_name));
        assertEquals("1.5万次播放·", text(R.id.tv_lookNum));
        assertEquals("8.6分", text(R.id.tv_score));
        assertEquals("Chapters 2 and 4 cost points", text(R.id.tv_notice));
        activity.findViewById(R.id.ll_goVideoDesc).performClick();
        // Gives the description panel 400 ms of looper time to open before its height is checked.
        advance(400);
        assertTrue(activity.findViewById(R.id.ll_videoDesc).getHeight() > 0);
        assertEquals("导演：Carl Wu", text(R.id.tv_director));
        assertEquals("A small series in four chapters.", text(R.id.tv_descVideo));
    }

    @Test
    public void unknownVideoClosesScreen() {
        // Uses start rather than open, because open would wait for a name that an unknown video
        // never shows.
        start("999", server.login(DeviceUtils.getDeviceId()));
        waitFor(() -> activity.isFinishing());
        assertEquals("未找到视频信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageAdCountsDownThenFreeChapterPlays() {
        open("101");
        View ad = player().getRlVideoAD();
        assertEquals(View.VISIBLE, ad.getVisibility());
        int left = Integer.parseInt(player().getTvVideoADTime().getText().toString());
        // At least two seconds must remain so a one-second tick can be seen before the ad ends.
        assertTrue(left > 1);
        advance(1000);
        assertEquals(String.valueOf(left - 1), player().getTvVideoADTime().getText().toString());
        // 3500 ms in total is enough for the countdown to end, hide the ad and start chapter 1,
        // which plays from an HLS playlist.
        advance(2500);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, player().getCurrentState());
        assertEquals("Harbour Lights Chapter 1", playing());
        assertTrue(player().getUrl().endsWith("/media/hls/index.m3u8"));
    }

    @Test
    public void paidChapterAsksToBuyAndRefusedBuyKeepsSelection() {
        open("101");
        // Position 1 is chapter 2, a paid chapter, so tapping it shows the purchase dialog instead
        // of playing.
        item(strip(), 1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("金币余额：20", ((TextView) dialog.findViewById(R.id.tv_balance)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The stub refuses the purchase; the strip selection and the playing chapter stay on
        // chapter 1.
        waitFor(() -> "purchase unavailable".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stripSelected(0));
        assertFalse(stripSelected(1));
        assertEquals("Harbour Lights Chapter 1", playing());

        // Once the stub marks chapter 2 as bought, the same tap plays it straight away, from an
        // MP4 URL.
        server.markBought("101", "1002");
        item(strip(), 1).performClick();
        waitFor(() -> playing().endsWith("Chapter 2"));
        assertTrue(player().getUrl().endsWith("/media/video.mp4"));
        assertTrue(stripSelected(1));
    }

    @Test
    public void stripPanelAndDialogChooseChapters() {
        open("101");
        item(strip(), 2).performClick();
        waitFor(() -> playing().endsWith("Chapter 3"));
        // After 3500 ms the image ad is over and chapter 3 is playing.
        advance(3500);
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, player().getCurrentState());

        SlidingTabLayout tabs = activity.findViewById(R.id.tab_chapter);
        // The chapter tabs group chapters in twos, giving two pages titled "1-2" and "3-4".
        assertEquals("1-2", tabs.getTitleView(0).getText().toString());
        assertEquals("3-4", tabs.getTitleView(1).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewPager_chapter);
        assertEquals(2, pager.getAdapter().getCount());
        // A little looper time lets the pager create its first page's views before one is tapped.
        advance(20);
        View group = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        ((ViewGroup) group.findViewById(R.id.flowlayout_chapter)).getChildAt(0).performClick();
        waitFor(() -> playing().endsWith("Chapter 1"));

        player().getFullscreenButton().performClick();
        player().getTv_xuanji().performClick();
        ChapterDialog dialog = (ChapterDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.flowlayout_chapter)).getChildAt(2).performClick();
        waitFor(() -> playing().endsWith("Chapter 3"));
        assertFalse(dialog.isShowing());
        assertTrue(stripSelected(2));
    }

    @Test
    public void nextAndAutoNextWrapToFirst() {
        // Both paid chapters are bought, so neither next nor auto-next stops at a purchase prompt.
        server.markBought("101", "1002");
        server.markBought("101", "1004");
        open("101");
        item(strip(), 3).performClick();
        waitFor(() -> playing().endsWith("Chapter 4"));
        // Calls the completion callback directly, as the player does when a video ends; after
        // chapter 4 playback wraps to chapter 1.
        activity.onAutoComplete(player().getUrl(), playing(), player());
        waitFor(() -> playing().endsWith("Chapter 1"));
        player().getFullscreenButton().performClick();
        player().getIv_next().performClick();
        waitFor(() -> playing().endsWith("Chapter 2"));
    }

    @Test
    public void newIntentRebindsChapterPanel() {
        open("101");
        // The open screen gets an intent for video 104 and rebuilds its detail and chapter panel.
        controller.newIntent(new Intent(activity, DetailAdPlayerActivity.class).putExtra("id", "104"));
        waitFor(() -> text(R.id.tv_name).equals("Long River"));
        advance(20);
        SlidingTabLayout tabs = activity.findViewById(R.id.tab_chapter);
        assertEquals("3", tabs.getTitleView(1).getText().toString());
        // findViewById returns the first flow layout in the pager, i.e. the first page: two
        // chapters, then a second tab titled just "3".
        ViewGroup firstPage = activity.findViewById(R.id.viewPager_chapter).findViewById(R.id.flowlayout_chapter);
        assertEquals(2, firstPage.getChildCount());
        assertEquals("Part 1", ((TextView) firstPage.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }
}

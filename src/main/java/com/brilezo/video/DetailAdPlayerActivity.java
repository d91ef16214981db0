/*
 * Runs a video detail screen from the "id" extra, loading the detail from the server, choosing
 * which child video to play and gating priced children behind a check and buy request pair before
 * playback starts. handleIntent builds views and the player, then loadVideoDetail fills
 * videoDetail, childVideos, currentChild and currentIndex. Those fields drive checkAndPlayChapter,
 * startPlayback, playChild and the ad countdown in playAd. The header info, chapter strip, chapter
 * tabs, hot comments, recommendations and four slide-up panels are bound from the same detail.
 * Most playback methods read videoDetail without a null check, so they only work after a
 * successful detail load. onNewIntent clears this state and runs the whole sequence again.
 */
package com.brilezo.video;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilezo.R;
import com.brilezo.bean.ADBean;
import com.brilezo.bean.CheckBean;
import com.brilezo.bean.CommentAllBean;
import com.brilezo.bean.CommentBean;
import com.brilezo.bean.GroupVideoBean;
import com.brilezo.bean.VideoDetailBean;
import com.brilezo.bean.VideoListBean;
import com.brilezo.http.ApiRequests;
import com.brilezo.http.ResponseDataBean;
import com.brilezo.http.net.ActivityCallback;
import com.brilezo.http.net.RequestHelper;
import com.brilezo.utils.ColorTextBuilder;
import com.brilezo.utils.DisplayUtils;
import com.brilezo.utils.HeightAnimator;
import com.brilezo.utils.LinkRouter;
import com.brilezo.utils.Logger;
import com.brilezo.utils.NumberFormatter;
import com.brilezo.utils.ShareHelper;
import com.brilezo.utils.StringUtils;
import com.brilezo.utils.ToastUtils2;
import com.brilezo.utils.VideoPaths;
import com.brilezo.utils.WindowUiUtils;
import com.brilezo.utils.glide.GlideLoader;
import com.brilezo.utils.helper.LoadMoreFooter;
import com.brilezo.utils.helper.LoadMoreHelper;
import com.brilezo.video.base.BaseAdDetailActivity;
import com.brilezo.video.fragment.ChapterFragment;
import com.brilezo.video.player.VideoPlayer;
import com.brilezo.views.ChapterDialog;
import com.brilezo.views.ConfirmDialog;
import com.brilezo.views.FeedbackDialog;
import com.brilezo.views.GestureDialog;
import com.brilezo.views.SpeedDialog;
import com.flyco.tablayout.SlidingTabLayout;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.GSYADVideoPlayer;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

/**
 * Supplies the two players, the option builders and the hook overrides that BaseAdDetailActivity
 * declares. It also keeps every per-video field for the detail currently shown.
 */
public class DetailAdPlayerActivity extends BaseAdDetailActivity {
    private RecyclerView recommendRecycler;
    private LinearLayout videoDescLayout;
    private LinearLayout chooseChapterLayout;
    private LinearLayout commentLayout;
    private LinearLayout scoreLayout;
    /**
     * Null until the detail request succeeds, and set back to null by resetState. startPlayback,
     * playChild and the check and buy requests dereference it directly.
     */
    private VideoDetailBean videoDetail;
    private CountDownTimer adCountDown;
    private String videoId;
    /**
     * Whole seconds of the current playback position, written by the progress listener.
     * saveProgress reports it only once it reaches 30.
     */
    private long playedSeconds;
    /**
     * Gates the progress listener's calls to saveProgress. reportPlayTime clears it, so the
     * listener reports at most once per load until resetState sets it back to true. onPause
     * ignores this flag.
     */
    private boolean progressSaveEnabled = true;
    private VideoListAdapter videoListAdapter;
    private CommentAdapter commentAdapter;
    private CommentAdapter hotCommentAdapter;
    private View headerView;
    private TextView commentBtn;
    private TextView collectBtn;
    private TextView feedbackBtn;
    private TextView shareBtn;
    private ImageView topAdImage;
    private LinearLayout goVideoDescLayout;
    private TextView nameText;
    private TextView videoInfoText;
    private TextView lookNumText;
    private TextView scoreText;
    private TextView doScoreText;
    private TextView noticeText;
    private SlidingTabLayout tabLayout;
    private ViewPager chapterPager;
    private ImageView scoreDelImage;
    private TextView scoreConfirmText;
    private TextView scoreDescText;
    private RatingBar scoreRatingBar;
    private GestureDialog firstFullTipDialog;
    private SpeedDialog speedDialog;
    /**
     * Kept together with currentIndex, which is its position in childVideos. playChild sets both.
     * The chapter strip and panels use currentIndex to decide which item is selected.
     */
    private VideoDetailBean.ChildVideoBean currentChild;
    private int currentIndex;
    private ArrayList<VideoDetailBean.ChildVideoBean> childVideos;
    private ArrayList<String> groupLabels;
    private ChapterAdapter chapterAdapter;
    private ChapterDialog chapterDialog;
    private LinearLayout chapterHeadLayout;
    private LinearLayout goChaptersLayout;
    private TextView allChapterText;
    private RecyclerView chapterRecycler;
    private LinearLayoutManager chapterLayoutManager;
    private LinearLayout goCommentLayout;
    private TextView hotCommentTitleText;
    private TextView allCommentText;
    private LinearLayout simpleCommentLayout;
    private RecyclerView commentsRecycler;
    private EditText commentEdit;
    private ImageView bottomAdImage;
    private TextView hotCommentText;
    private ImageView hotCloseImage;
    private EditText descCommentEdit;
    private RecyclerView commentsListRecycler;
    private TextView videoNameText;
    private ImageView descDelImage;
    private TextView descVideoInfoText;
    private TextView directorText;
    private TextView yearText;
    private TextView typeText;
    private TextView addrText;
    private TextView actorsText;
    private TextView descVideoText;
    private ImageView chapterDelImage;
    private FeedbackDialog feedbackDialog;
    private View blackView;
    private ImageView backImage;
    private ImageView startImage;
    private RelativeLayout videoLayout;
    private NormalGSYVideoPlayer detailPlayer;
    private GSYADVideoPlayer adPlayer;
    private RelativeLayout adLayout;
    private ImageView adImage;
    private TextView adTimeText;
    /**
     * Returned by isAutoPlayEnabled. Nothing in this class changes it.
     */
    private boolean allowAutoPlay = true;
    /**
     * Mirrors the persisted "is_first_full" preference, default true. The first fullscreen entry
     * shows the gesture tip and stores false, so the tip appears once per install.
     */
    private boolean firstFullFlag = true;
    /**
     * Pixel height of the player area, set in initPlayerViews. Each panel animates to the screen
     * height minus this value.
     */
    private int videoHeight = 0;
    /**
     * guessPage and commentPage hold the last requested page. The load-more listeners
     * pre-increment them, and loadGuess and loadComments overwrite them with the page they
     * request.
     */
    private int guessPage = 1;
    private int commentPage = 1;
    /**
     * True while a request for that list is in flight; the request's onFinish clears it. Load-more
     * requests are skipped while it is set, so one page is requested at a time.
     */
    private boolean guessLoading = false;
    private boolean commentLoading = false;
    /**
     * Allows exactly one login-and-retry of loadVideoDetail when the server answers with a
     * message. resetState re-arms it for a new intent.
     */
    private boolean firstDetailLoad = true;
    /**
     * Shared with ChapterPagerAdapter, which serves its pages straight from this list.
     * bindChapterTabs clears and refills it, one fragment per group label.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * The four panel flags are set by handlePanelToggle and read by onBackPressed, so Back closes
     * an open panel before leaving.
     */
    private boolean commentPanelShown = false;
    private boolean descPanelShown = false;
    private boolean chapterPanelShown = false;
    private boolean scorePanelShown = false;

    @Override
    public GSYBaseVideoPlayer getPlayerView() {
        return getDetailPlayer();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_detail_ad_player);
    }

    @Override
    protected void initData() {
        handleIntent(getIntent());
    }

    /**
     * Clears the per-video state before a new intent is handled, so nothing from the previous
     * video leaks into the new load. Page counters and adapters are not touched here, because
     * loadGuess(1) and loadComments(1, false) reset the pages after the new detail arrives.
     */
    private void resetState() {
        progressSaveEnabled = true;
        playedSeconds = 0L;
        videoDetail = null;
        currentChild = null;
        videoId = "";
        firstDetailLoad = true;
        childVideos = null;
        groupLabels = null;
        currentIndex = 0;
    }

    /**
     * The steps run in order. The old ad countdown is cancelled so a pending tick cannot start the
     * previous video's player after the reset, the players are reset, and only then is the new
     * intent's id loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resetState();
        cancelAdCountDown();
        resetAdPlayback();
        handleIntent(intent);
    }

    /**
     * initCommentViews must run first because initRecyclerAdapters attaches its headerView.
     * initPlayerViews must run before initPlayer uses detailPlayer. The adapters come last because
     * they need every recycler view already looked up.
     */
    private void initViews() {
        initCommentViews();
        initPlayerViews();
        initRecommendViews();
        initHotCommentViews();
        initDescViews();
        initChapterViews();
        initScoreViews();
        initRecyclerAdapters();
    }

    /**
     * Re-inflates the header, rebinds the views and reconfigures the player on every call,
     * including from onNewIntent, then starts the detail request. A missing "id" extra leaves
     * videoId null, and it is sent to the server as is.
     */
    private void handleIntent(Intent intent) {
        videoId = intent.getStringExtra("id");
        firstFullFlag = SPUtils.getInstance().getBoolean("is_first_full", true);
        initViews();
        initPlayer();
        loadVideoDetail();
        // While the fullscreen lock is on, automatic orientation handling is disabled, and
        // unlocking enables it again.
        detailPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                if (DetailAdPlayerActivity.this.orientationUtils != null) {
                    DetailAdPlayerActivity.this.orientationUtils.setEnable(!lock);
                }
            }
        });
        // The fullscreen callbacks only exist on the VideoPlayer subclass. Entering fullscreen
        // goes immersive, shows the one-time gesture tip, shows the extra controls and closes the
        // feedback dialog. Leaving fullscreen goes low-profile, hides those controls and closes
        // the speed and chapter dialogs.
        if ((detailPlayer instanceof VideoPlayer)) {
            ((VideoPlayer) detailPlayer).setOnFullListener(new VideoPlayer.FullScreenListener() {
                @Override
                public void onFullScreen() {
                    try {
                        WindowUiUtils.setImmersiveMode(DetailAdPlayerActivity.this.getWindow());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.log("onFull-->full");
                    if (DetailAdPlayerActivity.this.firstFullFlag) {
                        DetailAdPlayerActivity.this.firstFullFlag = false;
                        DetailAdPlayerActivity.this.showFirstFullTip();
                        SPUtils.getInstance().put("is_first_full", false);
                    }
                    DetailAdPlayerActivity.this.showPlayerControls();
                    DetailAdPlayerActivity.this.dismissFeedbackDialog();
                }

                @Override
                public void onExitFullScreen() {
                    try {
                        WindowUiUtils.setLowProfileMode(DetailAdPlayerActivity.this.getWindow());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.log("onNotFull-->onNotFull");
                    DetailAdPlayerActivity.this.dismissFirstFullTip();
                    DetailAdPlayerActivity.this.hidePlayerControls();
                    DetailAdPlayerActivity.this.dismissSpeedDialog();
                    DetailAdPlayerActivity.this.dismissChapterDialog();
                }
            });
        }
        // Playback is started explicitly by the startPlayLogic calls in startPlayback, playChild
        // and the ad countdown.
        detailPlayer.setStartAfterPrepared(false);
        detailPlayer.setReleaseWhenLossAudio(false);
        // Called repeatedly during playback. Each call records the position and, while
        // progressSaveEnabled holds, asks saveProgress to report. The first report at 30 s or
        // later switches reporting off for this load.
        detailPlayer.setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                // currentPosition is in milliseconds; e.g. 95400 ms becomes 95 seconds.
                DetailAdPlayerActivity.this.playedSeconds = currentPosition / 1000;
                if (DetailAdPlayerActivity.this.progressSaveEnabled) {
                    DetailAdPlayerActivity.this.saveProgress();
                }
            }
        });
    }

    /**
     * Works through getCurrentPlayer rather than detailPlayer so the change reaches whichever
     * player instance is current. The cast assumes that instance is a VideoPlayer.
     */
    private void hidePlayerControls() {
        ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getSpeedView().setVisibility(View.GONE);
        ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getIv_next().setVisibility(View.GONE);
        ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getTv_xuanji().setVisibility(View.GONE);
    }

    /**
     * The speed and getTv_xuanji buttons are always shown. The getIv_next button appears only for
     * series categories, matching playNextChapter, which does nothing for other categories. Click
     * listeners are set again on every call, so they always act on the current player.
     */
    private void showPlayerControls() {
        ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getSpeedView().setVisibility(View.VISIBLE);
        ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getSpeedView().setOnClickListener(
                view -> showSpeedDialog(getDetailPlayer().getCurrentPlayer().getSpeed()));
        if (isSeriesCategory()) {
            ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getIv_next().setVisibility(View.VISIBLE);
            ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getIv_next().setOnClickListener(
                    view -> playNextChapter());
        } else {
            ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getIv_next().setVisibility(View.GONE);
        }
        ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getTv_xuanji().setVisibility(View.VISIBLE);
        ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getTv_xuanji().setOnClickListener(
                view -> showChapterDialog());
    }

    /**
     * A child whose point is blank or zero plays at once. Otherwise /video/check decides: hasBuy
     * "y" plays, and any other value opens the purchase dialog. isFirst chooses startPlayback for
     * the initial load or playChild when switching. On failure or empty data, onChapterChanged
     * re-selects currentIndex, undoing the selection a chapter click already made.
     */
    private void checkAndPlayChapter(final boolean isFirst, final int index,
                                     final VideoDetailBean.ChildVideoBean childVideoBean) {
        if (StringUtils.isBlankOrZero(childVideoBean.point)) {
            if (isFirst) {
                startPlayback();
            } else {
                playChild(childVideoBean, index);
            }
        } else {
            HashMap hashMap = new HashMap<String, String>();
            hashMap.put("videoId", videoDetail.id);
            hashMap.put("childId", childVideoBean.id);
            RequestHelper.postWithToken("/video/check", hashMap).tag(this)
                    .execute(new ActivityCallback<ResponseDataBean<CheckBean>>(this) {
                        @Override
                        public void handleFailure(int code, String errorMsg) {
                            DetailAdPlayerActivity.this.onChapterChanged();
                            ToastUtils2.showToast(errorMsg);
                        }

                        @Override
                        public void handleSuccess(ResponseDataBean<CheckBean> responseDataBean) {
                            CheckBean responseBean = responseDataBean.data;
                            if (responseBean == null) {
                                DetailAdPlayerActivity.this.onChapterChanged();
                                return;
                            }
                            if (TextUtils.equals(responseBean.hasBuy, "y")) {
                                if (isFirst) {
                                    DetailAdPlayerActivity.this.startPlayback();
                                } else {
                                    DetailAdPlayerActivity.this.playChild(childVideoBean, index);
                                }
                            } else {
                                if (isFirst) {
                                    // On the initial load an unbought child leaves nothing
                                    // playing, so the start image is shown. Tapping it re-runs
                                    // this check through bindPlayerClicks.
                                    DetailAdPlayerActivity.this.startImage.setVisibility(View.VISIBLE);
                                }
                                DetailAdPlayerActivity.this
                                        .showPurchaseDialog(responseBean, isFirst, index,
                                                childVideoBean);
                            }
                        }
                    });
        }
    }

    /**
     * Posts /video/buy for the child. On success it plays along the same isFirst path as a free
     * child. On failure it restores the chapter selection and shows the server's error text.
     */
    private void buyAndPlayChapter(final boolean isFirst, final int index,
                                   final VideoDetailBean.ChildVideoBean childVideoBean) {
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put("videoId", videoDetail.id);
        hashMap.put("childId", childVideoBean.id);
        RequestHelper.postWithToken("/video/buy", hashMap).tag(this)
                .execute(new ActivityCallback<ResponseDataBean<String>>(this) {
                    @Override
                    public void handleFailure(int code, String errorMsg) {
                        DetailAdPlayerActivity.this.onChapterChanged();
                        ToastUtils2.showToast(errorMsg);
                    }

                    @Override
                    public void handleSuccess(ResponseDataBean<String> responseDataBean) {
                        ToastUtils2.showToast("购买成功，请继续观看!");
                        if (isFirst) {
                            DetailAdPlayerActivity.this.startPlayback();
                        } else {
                            DetailAdPlayerActivity.this.playChild(childVideoBean, index);
                        }
                    }
                });
    }

    /**
     * The dialog is shown before its texts and listeners are set, and it cannot be dismissed by
     * tapping outside. Confirm buys and plays, cancel restores the chapter selection, and onGoBuy
     * opens the "buy" link for this videoId through LinkRouter. The two int arguments are passed
     * to ColorTextBuilder unchanged.
     */
    private void showPurchaseDialog(CheckBean bean, final boolean isFirst, final int index,
                                    final VideoDetailBean.ChildVideoBean childVideoBean) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCheckBean(bean);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText("提示");
        dialog.setCancelText("取消");
        dialog.setConfirmText("确认");
        String name = null;
        // If videoDetail is null the exception is caught and name stays null, so the dialog can
        // still be built.
        try {
            name = videoDetail.name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setNumText(ColorTextBuilder.buildHighlightText("是否花费",
                childVideoBean.point + "金币",
                "购买" + name + "" + childVideoBean.name + "?",
                -13421773,
                -26056));
        dialog.setContentText(bean.tips);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                DetailAdPlayerActivity.this.buyAndPlayChapter(isFirst, index, childVideoBean);
            }

            @Override
            public void onCancel() {
                DetailAdPlayerActivity.this.onChapterChanged();
            }

            @Override
            public void onGoBuy() {
                LinkRouter.openLink(DetailAdPlayerActivity.this, "buy", DetailAdPlayerActivity.this.videoId);
            }
        });
    }

    /**
     * True only when a detail is loaded and its mainCatId equals "2", "3" or "4". This gates the
     * next button and the automatic advance when playback completes.
     */
    private boolean isSeriesCategory() {
        return videoDetail != null
                && (TextUtils.equals(videoDetail.mainCatId, "2")
                || TextUtils.equals(videoDetail.mainCatId, "3")
                || TextUtils.equals(videoDetail.mainCatId, "4"));
    }

    private void playNextChapter() {
        try {
            if (isSeriesCategory()) {
                // Moves to the next position and wraps. With 10 children and currentIndex 9, i
                // becomes 10 and is reset to 0, and a currentIndex of -1 also lands on 0. The
                // chosen child still passes the point check before it plays. A null childVideos
                // throws, and the catch below swallows it.
                int i = currentIndex + 1;
                // Wrap around to the first chapter after the last one
                if (i >= childVideos.size() || i < 0) {
                    i = 0;
                }
                checkAndPlayChapter(false, i, childVideos.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the finished player before advancing. For a non-series video playNextChapter does
     * nothing, so playback simply ends in the reset state.
     */
    @Override
    public void onAutoComplete(String url, Object... objects) {
        super.onAutoComplete(url, objects);
        getDetailPlayer().getCurrentPlayer().onVideoReset();
        playNextChapter();
    }

    @Override
    public void showFullscreenControls() {
        showPlayerControls();
    }

    /**
     * Creates a new dialog on each call. The chosen speed goes to the current player, and its
     * label becomes "默认" for exactly 1.0f or the number plus "倍" otherwise, e.g. 1.5f shows
     * "1.5倍".
     */
    public void showSpeedDialog(float currentSpeed) {
        speedDialog = new SpeedDialog(this);
        speedDialog.show();
        speedDialog.setCanceledOnTouchOutside(true);
        speedDialog.setTextSize(15);
        speedDialog.setSpeed(currentSpeed);
        speedDialog.setOnSelectedListener(speed -> {
            getDetailPlayer().getCurrentPlayer().setSpeed(speed);
            VideoPlayer currentPlayer = (VideoPlayer) getDetailPlayer().getCurrentPlayer();
            if (currentPlayer != null) {
                if (speed == 1.0f) {
                    currentPlayer.getSpeedView().setText("默认");
                } else {
                    currentPlayer.getSpeedView().setText(speed + "倍");
                }
            }
        });
    }

    /**
     * Does nothing until a detail with children is loaded. Choosing an item goes through
     * checkAndPlayChapter, so the point check and purchase flow apply here as well.
     */
    public void showChapterDialog() {
        if (currentChild == null || childVideos == null) {
            return;
        }
        chapterDialog = new ChapterDialog(this);
        chapterDialog.setChapters(childVideos);
        chapterDialog.show();
        chapterDialog.setCanceledOnTouchOutside(true);
        chapterDialog.updateSelected(currentChild);
        chapterDialog.setOnChooseListener(
                (childVideoBean, index) -> checkAndPlayChapter(false, index, childVideoBean));
    }

    /**
     * Both dismiss helpers check for null and isShowing, so they can be called before any dialog
     * was ever created.
     */
    private void dismissChapterDialog() {
        if (chapterDialog != null && chapterDialog.isShowing()) {
            chapterDialog.dismiss();
        }
    }

    private void dismissSpeedDialog() {
        if (speedDialog != null && speedDialog.isShowing()) {
            speedDialog.dismiss();
        }
    }

    /**
     * Shown only from the fullscreen callback while firstFullFlag is set, and closed when
     * fullscreen is left.
     */
    private void showFirstFullTip() {
        firstFullTipDialog = new GestureDialog(this);
        firstFullTipDialog.show();
        firstFullTipDialog.setCanceledOnTouchOutside(true);
    }

    private void dismissFirstFullTip() {
        if (firstFullTipDialog != null && firstFullTipDialog.isShowing()) {
            firstFullTipDialog.dismiss();
        }
    }

    /**
     * Every view here is looked up inside headerView, which is inflated without a parent.
     * initRecyclerAdapters later installs it as the recommendation grid's header, so these views
     * scroll with the grid.
     */
    private void initCommentViews() {
        headerView = getLayoutInflater().inflate(R.layout.layout_video_msg, null, false);
        commentBtn = headerView.findViewById(R.id.tv_commentBtn);
        collectBtn = headerView.findViewById(R.id.tv_collectBtn);
        feedbackBtn = headerView.findViewById(R.id.tv_feedbackBtn);
        shareBtn = headerView.findViewById(R.id.tv_shareBtn);
        topAdImage = headerView.findViewById(R.id.siv_adTop);
        goVideoDescLayout = headerView.findViewById(R.id.ll_goVideoDesc);
        nameText = headerView.findViewById(R.id.tv_name);
        videoInfoText = headerView.findViewById(R.id.tv_videoInfo);
        lookNumText = headerView.findViewById(R.id.tv_lookNum);
        scoreText = headerView.findViewById(R.id.tv_score);
        doScoreText = headerView.findViewById(R.id.tv_doScore);
        noticeText = headerView.findViewById(R.id.tv_notice);
        chapterHeadLayout = headerView.findViewById(R.id.ll_headChapter);
        goChaptersLayout = headerView.findViewById(R.id.ll_goChapters);
        allChapterText = headerView.findViewById(R.id.tv_allChapter);
        chapterRecycler = headerView.findViewById(R.id.rv_horizontalChapter);
        goCommentLayout = headerView.findViewById(R.id.ll_goVideoComment);
        hotCommentTitleText = headerView.findViewById(R.id.tv_commentTitleMain);
        allCommentText = headerView.findViewById(R.id.tv_allComment);
        simpleCommentLayout = headerView.findViewById(R.id.ll_simpleComment);
        commentsRecycler = headerView.findViewById(R.id.rv_comments);
        commentEdit = headerView.findViewById(R.id.et_comment);
        bottomAdImage = headerView.findViewById(R.id.siv_adBottom);
    }

    /**
     * These lookups, and those in the next few init methods, search the activity layout rather
     * than the header. They hold the recommendation grid and the four slide-up panels.
     */
    private void initRecommendViews() {
        recommendRecycler = findViewById(R.id.rv_recommend);
        videoDescLayout = findViewById(R.id.ll_videoDesc);
        chooseChapterLayout = findViewById(R.id.ll_chooseChapter);
        commentLayout = findViewById(R.id.ll_comment);
        scoreLayout = findViewById(R.id.ll_score);
    }

    private void initScoreViews() {
        scoreDelImage = findViewById(R.id.iv_scoreDel);
        scoreConfirmText = findViewById(R.id.tv_scoreConfirm);
        scoreDescText = findViewById(R.id.tv_scoreDesc);
        scoreRatingBar = findViewById(R.id.score_ratingbar);
    }

    private void initChapterViews() {
        chapterDelImage = findViewById(R.id.iv_chaDel);
        tabLayout = findViewById(R.id.tab_chapter);
        chapterPager = findViewById(R.id.viewPager_chapter);
    }

    private void initDescViews() {
        videoNameText = findViewById(R.id.tv_videoName);
        descDelImage = findViewById(R.id.iv_descDel);
        descVideoInfoText = findViewById(R.id.tv_descVideoInfo);
        directorText = findViewById(R.id.tv_director);
        yearText = findViewById(R.id.tv_year);
        typeText = findViewById(R.id.tv_type);
        addrText = findViewById(R.id.tv_addr);
        actorsText = findViewById(R.id.tv_actors);
        descVideoText = findViewById(R.id.tv_descVideo);
    }

    private void initHotCommentViews() {
        hotCommentText = findViewById(R.id.tv_hotComment);
        hotCloseImage = findViewById(R.id.iv_hotClose);
        descCommentEdit = findViewById(R.id.et_descComment);
        commentsListRecycler = findViewById(R.id.rv_commentsList);
    }

    /**
     * Sizes the player area and the black backdrop to the same computed height, then wires the
     * back and start images.
     */
    private void initPlayerViews() {
        blackView = findViewById(R.id.v_black);
        backImage = findViewById(R.id.iv_videoBack);
        startImage = findViewById(R.id.iv_videoStart);
        videoLayout = findViewById(R.id.rl_video);
        detailPlayer = findViewById(R.id.detail_player);
        adPlayer = findViewById(R.id.ad_player);
        adLayout = findViewById(R.id.rl_AD);
        adImage = findViewById(R.id.iv_ADImg);
        adTimeText = findViewById(R.id.tv_ADTime);
        // Player area keeps a 750:420 ratio of the screen width
        videoHeight = (DisplayUtils.getScreenWidth(this) * 420) / 750;
        // With integer math, a 1080 px wide screen gives 1080 * 420 / 750 = 604 px. Multiplying
        // before dividing keeps the truncation to the last step.
        ViewGroup.LayoutParams layoutParams = blackView.getLayoutParams();
        layoutParams.height = videoHeight;
        blackView.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
        videoLayoutParams.height = videoHeight;
        videoLayout.setLayoutParams(videoLayoutParams);
        bindPlayerClicks();
    }

    /**
     * The start image retries the initial check-and-play for the current child. It does nothing
     * before a detail has been loaded.
     */
    private void bindPlayerClicks() {
        backImage.setOnClickListener(view -> finish());
        startImage.setOnClickListener(view -> {
            if (currentChild != null) {
                checkAndPlayChapter(true, currentIndex, currentChild);
            }
        });
    }

    public NormalGSYVideoPlayer getDetailPlayer() {
        return detailPlayer;
    }

    @Override
    public GSYADVideoPlayer getAdPlayer() {
        return adPlayer;
    }

    /**
     * Seeks to the saved playTime seconds converted to milliseconds, e.g. "125" gives 125000. A
     * null or non-numeric value falls back to 0. A missing detail or child leaves the link and
     * title empty. configureCache runs as a side effect so the cache manager matches the link
     * before the builder is used.
     */
    @Override
    public GSYVideoOptionBuilder buildPlayOptions() {
        long seekTime;
        try {
            seekTime = Long.parseLong(videoDetail.playTime) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            seekTime = 0;
        }
        String link = "";
        try {
            link = currentChild.link;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String title = "";
        try {
            title = videoDetail.name + " " + currentChild.name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        GSYVideoOptionBuilder builder = createOptionBuilder()
                .setCacheWithPlay(true)
                .setUrl(link)
                .setVideoTitle(title)
                .setSeekOnStart(seekTime);
        configureCache(link);
        return builder;
    }

    /**
     * Ad options reuse the shared settings with an empty URL, a single-space title and caching
     * off.
     */
    @Override
    public GSYVideoOptionBuilder buildAdOptions() {
        return createOptionBuilder()
                .setCacheWithPlay(false)
                .setUrl("")
                .setVideoTitle(" ");
    }

    /**
     * An m3u8 link gets ExoPlayerCacheManager and anything else ProxyCacheManager. CacheFactory
     * holds one global setting, so the choice applies to every player built after this call.
     */
    private void configureCache(String link) {
        if (VideoPaths.isM3u8(link)) {
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
        } else {
            CacheFactory.setCacheManager(ProxyCacheManager.class);
        }
    }

    /**
     * isAdAllowed returns true, so this always answers true.
     */
    @Override
    public boolean shouldShowAd() {
        return isAdAllowed();
    }

    @Override
    public void showPlayerView() {
        detailPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * The ad uses the overlay inside the current VideoPlayer (getRlVideoAD and its image and time
     * views), not adLayout or adPlayer. Orientation handling is disabled while the overlay is up.
     * Tapping the overlay opens the ad link and logs the ad id. aDBean.time must parse as an
     * integer, because Integer.valueOf throws otherwise.
     */
    private void playAd(final ADBean aDBean) {
        orientationUtils.setEnable(false);
        detailPlayer.setVisibility(View.VISIBLE);
        RelativeLayout rl_VideoAD = ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getRlVideoAD();
        ImageView iv_VideoADImg = ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getIvVideoADImg();
        final TextView tv_VideoADTime = ((VideoPlayer) getDetailPlayer().getCurrentPlayer()).getTvVideoADTime();
        rl_VideoAD.setVisibility(View.VISIBLE);
        GlideLoader.load(this, aDBean.img, iv_VideoADImg);
        tv_VideoADTime.setText(aDBean.time);
        rl_VideoAD.setOnClickListener(view -> {
            LinkRouter.openLink(DetailAdPlayerActivity.this, aDBean.link, videoId);
            ApiRequests.logAd(aDBean.id);
        });
        cancelAdCountDown();
        // Any previous countdown is cancelled above so that two timers never drive the same
        // overlay. The total time is the ad time in seconds times 1000, ticking once a second.
        adCountDown = new CountDownTimer(Integer.valueOf(aDBean.time) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.log("millisUntilFinished-->" + millisUntilFinished);
                tv_VideoADTime.setText("" + (millisUntilFinished / 1000));
                // In the last second of the ad, start the main video
                if (millisUntilFinished < 2000 && millisUntilFinished >= 1000) {
                    // This runs on the tick whose remaining time is between one and two seconds,
                    // e.g. for time "5" the tick with roughly 1.9 s left. isAutoStart returns
                    // true, so the main player starts while the overlay still counts its last
                    // second, and onFinish then hides the overlay.
                    if (DetailAdPlayerActivity.this.isAutoStart()) {
                        DetailAdPlayerActivity.this.getDetailPlayer().getCurrentPlayer().startPlayLogic();
                    } else {
                        DetailAdPlayerActivity.this.onAdDismissed();
                    }
                }
            }

            @Override
            public void onFinish() {
                rl_VideoAD.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * The field is left non-null after cancelling, and cancelling twice is harmless, so this is
     * safe to call from onNewIntent, playAd and onDestroy.
     */
    private void cancelAdCountDown() {
        if (adCountDown != null) {
            adCountDown.cancel();
        }
    }

    /**
     * Reports progress when leaving the screen if at least 30 s have played. It does not check
     * progressSaveEnabled, so a pause can report again after the listener has stopped reporting.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveProgress();
        Logger.log("on--pause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("on--stop");
    }

    /**
     * The countdown is cancelled before the players are reset so that a late tick cannot call
     * startPlayLogic on a reset player. A failing reset is caught so that super.onDestroy still
     * runs.
     */
    @Override
    protected void onDestroy() {
        Logger.log("on--Destroy");
        cancelAdCountDown();
        try {
            getDetailPlayer().getCurrentPlayer().onVideoReset();
            getAdPlayer().getCurrentPlayer().onVideoReset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Copies every field into finals before the one-second delay so a new intent resetting the
     * state cannot change what gets saved. A missing detail or child sends empty strings.
     * Exceptions are swallowed, and progressSaveEnabled is cleared either way.
     */
    private void reportPlayTime(long seconds) {
        try {
            String videoName = "";
            String videoImg = "";
            String videoCat = "";
            if (videoDetail != null) {
                videoName = videoDetail.name;
                videoImg = videoDetail.img;
                videoCat = videoDetail.mainCatId;
            }
            final String name = videoName;
            final String img = videoImg;
            final String cat = videoCat;
            String id = "";
            String currentChildName = "";
            if (currentChild != null) {
                id = currentChild.id;
                currentChildName = currentChild.name;
            }
            final String historyVideoId = videoId;
            final String childName = currentChildName;
            final String childId = id;
            final String time = "" + seconds;
            new Handler().postDelayed(() -> ApiRequests.saveHistory(historyVideoId, time, childId, name, img, childName, cat), 1000);
        } catch (Exception e) {
        }
        progressSaveEnabled = false;
    }

    /**
     * Positions under 30 s are never reported, e.g. 29 s sends nothing and 30 s sends "30".
     */
    private void saveProgress() {
        if (playedSeconds >= 30) {
            reportPlayTime(playedSeconds);
        }
    }

    /**
     * Called from the ad countdown when auto-start is off. It hides the ad views and resets both
     * players.
     */
    @Override
    public void onAdDismissed() {
        resetAdPlayback();
    }

    /**
     * The null checks let this run from onNewIntent and the ad path without depending on the views
     * already being bound.
     */
    private void resetAdPlayback() {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
        if (detailPlayer != null) {
            detailPlayer.getCurrentPlayer().onVideoReset();
        }
        if (adPlayer != null) {
            adPlayer.getCurrentPlayer().onVideoReset();
            adPlayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayReady() {
        super.onPlayReady();
    }

    @Override
    public boolean isAutoPlayEnabled() {
        return allowAutoPlay;
    }

    /**
     * Relies on the second callback argument being the fullscreen player, and makes its back
     * button visible.
     */
    @Override
    public void onEnterFullscreen(String url, Object... objects) {
        super.onEnterFullscreen(url, objects);
        ((GSYVideoPlayer) objects[1]).getBackButton().setVisibility(View.VISIBLE);
    }

    /**
     * Shared by the main and ad option builders. It enables touch gestures and a fullscreen lock,
     * and turns off auto-rotation, landscape lock and the fullscreen animation.
     */
    private GSYVideoOptionBuilder createOptionBuilder() {
        return new GSYVideoOptionBuilder()
                .setFullHideActionBar(true)
                .setFullHideStatusBar(true)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1.0f);
    }

    /**
     * PlayerFactory and GSYVideoType are global settings, so they affect every player in the
     * process. The back button calls the superclass's onBackPressed directly, so open panels are
     * not closed first as this class's override would do.
     */
    private void initPlayer() {
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        detailPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        detailPlayer.getBackButton().setVisibility(View.VISIBLE);
        detailPlayer.getBackButton().setOnClickListener(view -> DetailAdPlayerActivity.super.onBackPressed());
        detailPlayer.setEnlargeImageRes(R.drawable.play_suoxaio);
        detailPlayer.setShrinkImageRes(R.drawable.paly_open);
        GSYVideoType.setShowType(1);
    }

    /**
     * Needs videoDetail loaded. It plays the main video directly when ads are disallowed or the
     * detail has none, and otherwise runs the ad overlay, whose countdown starts the video. Unlike
     * playChild, it does not rebuild the options.
     */
    private void startPlayback() {
        onPlayReady();
        ADBean ads = videoDetail.ads;
        if (!isAdAllowed() || ads == null) {
            detailPlayer.setVisibility(View.VISIBLE);
            getDetailPlayer().getCurrentPlayer().startPlayLogic();
        } else {
            playAd(ads);
        }
    }

    /**
     * Updates currentChild and currentIndex first so buildPlayOptions picks up the new child's
     * title. The link and a seek of 0 then override whatever the options builder chose. After
     * playback or the ad starts, onChapterChanged syncs the chapter strip and chapter dialog to
     * the new child.
     */
    private void playChild(VideoDetailBean.ChildVideoBean childVideoBean, int index) {
        currentChild = childVideoBean;
        currentIndex = index;
        configureCache(childVideoBean.link);
        buildPlayOptions().setUrl(childVideoBean.link).setSeekOnStart(0).build(getDetailPlayer().getCurrentPlayer());
        ADBean ads = videoDetail.ads;
        if (!isAdAllowed() || ads == null) {
            detailPlayer.setVisibility(View.VISIBLE);
            getDetailPlayer().getCurrentPlayer().startPlayLogic();
        } else {
            playAd(ads);
        }
        onChapterChanged();
    }

    /**
     * refreshChapter selects currentIndex in the horizontal strip. The post sends currentChild to
     * any subscriber of "refresh_dialog_chapter", and the scroll brings the selected item to the
     * left edge.
     */
    private void onChapterChanged() {
        refreshChapter(currentChild);
        EventBus.getDefault().post(currentChild, "refresh_dialog_chapter");
        scrollToCurrentChapter();
    }

    /**
     * A server message triggers ApiRequests.login and then one retry, guarded by firstDetailLoad
     * and skipped if the activity is finishing. On success the child named by childId is used, or
     * the first child otherwise. Without any child the screen finishes. Playback starts before the
     * views are bound, and then page 1 of recommendations and comments is loaded.
     */
    private void loadVideoDetail() {
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put("id", videoId);
        RequestHelper.postWithToken("video/detail", hashMap).tag(this)
                .execute(new ActivityCallback<ResponseDataBean<VideoDetailBean>>(this) {
                    @Override
                    public void handleFailure(int code, String errorMsg) {
                        ToastUtils2.showToast(errorMsg);
                    }

                    @Override
                    public void handleServerMessage(String message) {
                        ApiRequests.login(() -> {
                            try {
                                if (DetailAdPlayerActivity.this.firstDetailLoad) {
                                    DetailAdPlayerActivity.this.firstDetailLoad = false;
                                    if (!DetailAdPlayerActivity.this.isFinishing()) {
                                        DetailAdPlayerActivity.this.loadVideoDetail();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        });
                    }

                    @Override
                    public void handleSuccess(ResponseDataBean<VideoDetailBean> responseDataBean) {
                        DetailAdPlayerActivity.this.videoDetail = responseDataBean.data;
                        if (DetailAdPlayerActivity.this.videoDetail == null) {
                            ToastUtils2.showToast("未找到视频信息");
                            DetailAdPlayerActivity.this.finish();
                            return;
                        }
                        DetailAdPlayerActivity.this.childVideos = DetailAdPlayerActivity.this.videoDetail.childItems;
                        DetailAdPlayerActivity.this.groupLabels = DetailAdPlayerActivity.this.videoDetail.groupItems;
                        DetailAdPlayerActivity.this.currentChild = DetailAdPlayerActivity.this.findChildById(DetailAdPlayerActivity.this.videoDetail.childId);
                        if (DetailAdPlayerActivity.this.currentChild == null) {
                            try {
                                DetailAdPlayerActivity.this.currentChild = DetailAdPlayerActivity.this.childVideos.get(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (DetailAdPlayerActivity.this.currentChild == null) {
                            ToastUtils2.showToast("未找到播放资源");
                            DetailAdPlayerActivity.this.finish();
                            return;
                        }
                        DetailAdPlayerActivity.this.currentIndex = DetailAdPlayerActivity.this.indexOfChild(DetailAdPlayerActivity.this.currentChild.id);
                        DetailAdPlayerActivity.this.playCurrentChild();
                        DetailAdPlayerActivity.this.bindVideoDetail(DetailAdPlayerActivity.this.videoDetail);
                        DetailAdPlayerActivity.this.loadGuess(1);
                        DetailAdPlayerActivity.this.loadComments(1, false);
                    }
                });
    }

    /**
     * Runs the initial check-and-play, using startPlayback rather than playChild for a free or
     * bought child.
     */
    private void playCurrentChild() {
        checkAndPlayChapter(true, currentIndex, currentChild);
    }

    /**
     * Builds one group per label, in label order, holding the children whose groupLabel matches,
     * in list order. Labels ["A","B"] with children labelled A, A, B give A with two children and
     * B with one. Children whose label is not in the list appear in no group. Returns null when
     * either list is null or empty.
     */
    private ArrayList<GroupVideoBean> buildGroups() {
        if (childVideos == null || childVideos.size() == 0) {
            return null;
        }
        if (groupLabels == null || groupLabels.size() == 0) {
            return null;
        }
        ArrayList<GroupVideoBean> groups = new ArrayList<>();
        for (int i = 0; i < groupLabels.size(); i++) {
            GroupVideoBean groupVideoBean = new GroupVideoBean();
            final String groupLabel = groupLabels.get(i);
            groupVideoBean.groupLabel = groupLabel;
            ArrayList<VideoDetailBean.ChildVideoBean> children = new ArrayList<>();
            int j = 0;
            while (true) {
                if (j >= childVideos.size()) {
                    break;
                }
                VideoDetailBean.ChildVideoBean childVideoBean = childVideos.get(j);
                if (TextUtils.equals(groupLabel, childVideoBean.groupLabel)) {
                    children.add(childVideoBean);
                }
                j++;
            }
            groupVideoBean.childVideos = children;
            groups.add(groupVideoBean);
        }
        return groups;
    }

    /**
     * Returns the first child whose id equals childId. TextUtils.equals treats two nulls as equal,
     * so a null childId matches a child with a null id.
     */
    private VideoDetailBean.ChildVideoBean findChildById(final String childId) {
        if (childVideos == null || childVideos.size() == 0) {
            return null;
        }
        for (int i = 0; i < childVideos.size(); i++) {
            VideoDetailBean.ChildVideoBean childVideoBean = childVideos.get(i);
            if (TextUtils.equals(childVideoBean.id, childId)) {
                return childVideoBean;
            }
        }
        return null;
    }

    /**
     * Returns -1 only for a null or empty list. A non-empty list without the id yields 0, so the
     * first child is selected. scrollToCurrentChapter skips the -1 case.
     */
    private int indexOfChild(String childId) {
        if (childVideos == null || childVideos.size() == 0) {
            return -1;
        }
        for (int i = 0; i < childVideos.size(); i++) {
            if (TextUtils.equals(childVideos.get(i).id, childId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The recommendation grid has three columns and carries headerView at its top, and both lists
     * start empty. Load-more requests the next page only when no request is in flight. Tapping an
     * item of type "2" opens its link and logs the ad. Any other item starts this activity for the
     * item's id after 100 ms, and when the instance is reused, onNewIntent reloads it.
     */
    private void initRecyclerAdapters() {
        videoListAdapter = new VideoListAdapter(R.layout.item_video_list1);
        videoListAdapter.setHeaderView(headerView);
        recommendRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        videoListAdapter.setLoadMoreView(new LoadMoreFooter());
        recommendRecycler.setAdapter(videoListAdapter);
        videoListAdapter.setNewData(null);
        videoListAdapter.setOnLoadMoreListener(() -> {
            if (!guessLoading) {
                loadGuess(++guessPage);
            }
        }, recommendRecycler);
        videoListAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            VideoListBean item = (VideoListBean) baseQuickAdapter.getData().get(position);
            if (TextUtils.equals(item.type, "2")) {
                LinkRouter.openLink(DetailAdPlayerActivity.this, item.link, videoId);
                ApiRequests.logAd(item.id);
            } else {
                new Handler().postDelayed(() -> {
                    Intent intent = new Intent(DetailAdPlayerActivity.this,
                            DetailAdPlayerActivity.class);
                    intent.putExtra("id", item.id);
                    startActivity(intent);
                }, 100);
            }
        });
        commentAdapter = new CommentAdapter(R.layout.item_comment);
        commentsListRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        commentAdapter.setLoadMoreView(new LoadMoreFooter());
        commentsListRecycler.setAdapter(commentAdapter);
        commentAdapter.setNewData(null);
        commentAdapter.setOnLoadMoreListener(() -> {
            if (!commentLoading) {
                loadComments(++commentPage, false);
            }
        }, commentsListRecycler);
    }

    /**
     * The "all comments" text and the tap target that opens the comment panel are enabled only
     * when the header list has at least one comment.
     */
    private void updateCommentCount() {
        int size = (hotCommentAdapter == null || hotCommentAdapter.getData() == null) ? 0
                : hotCommentAdapter.getData().size();
        if (size < 1) {
            allCommentText.setVisibility(View.GONE);
            goCommentLayout.setOnClickListener(null);
        } else {
            allCommentText.setVisibility(View.VISIBLE);
            goCommentLayout.setOnClickListener(
                    view -> DetailAdPlayerActivity.this.handlePanelToggle(commentLayout.getId(),
                            true));
        }
    }

    /**
     * Fills the header from the detail and wires its buttons to the panels, favourite, feedback
     * and share. The small ads are hidden when absent. The chapter strip and tabs are built only
     * when there is more than one child. Finally it binds the header comments and the description,
     * comment input and score panels.
     */
    private void bindVideoDetail(VideoDetailBean videoDetailBean) {
        commentBtn.setText(NumberFormatter.formatCount(videoDetailBean.comment));
        collectBtn.setText(NumberFormatter.formatCount(videoDetailBean.favorite));
        commentBtn.setOnClickListener(
                view -> DetailAdPlayerActivity.this.handlePanelToggle(commentLayout.getId(), true));
        hotCommentTitleText.setText("热评(" + NumberFormatter.formatCount(videoDetailBean.comment) + ")");
        if (TextUtils.equals("y", videoDetailBean.isFavorite)) {
            collectBtn.setSelected(true);
        } else {
            collectBtn.setSelected(false);
        }
        collectBtn.setOnClickListener(view -> toggleFavorite(videoDetailBean));
        feedbackBtn.setOnClickListener(view -> showFeedbackDialog());
        shareBtn.setOnClickListener(view -> {
            ShareHelper.share(DetailAdPlayerActivity.this, videoDetailBean.shareDesc,
                    videoDetailBean.name);
            ApiRequests.doTask("sharevideo");
        });
        if (videoDetailBean.topSmallAd == null) {
            topAdImage.setVisibility(View.GONE);
        } else {
            topAdImage.setVisibility(View.VISIBLE);
            GlideLoader.loadRounded(this, videoDetailBean.topSmallAd.img, topAdImage, 5,
                    R.drawable.m_ad);
            topAdImage.setOnClickListener(view -> {
                LinkRouter.openLink(DetailAdPlayerActivity.this, videoDetailBean.topSmallAd.link,
                        videoId);
                ApiRequests.logAd(videoDetailBean.topSmallAd.id);
            });
        }
        if (videoDetailBean.buttomSmallAd == null) {
            bottomAdImage.setVisibility(View.GONE);
        } else {
            bottomAdImage.setVisibility(View.VISIBLE);
            GlideLoader.loadRounded(this, videoDetailBean.buttomSmallAd.img, bottomAdImage, 5,
                    R.drawable.m_ad);
            bottomAdImage.setOnClickListener(view -> {
                LinkRouter.openLink(DetailAdPlayerActivity.this, videoDetailBean.buttomSmallAd.link,
                        videoId);
                ApiRequests.logAd(videoDetailBean.buttomSmallAd.id);
            });
        }
        goVideoDescLayout.setOnClickListener(
                view -> handlePanelToggle(videoDescLayout.getId(), true));
        nameText.setText(videoDetailBean.name);
        videoInfoText.setText(videoDetailBean.shortDes);
        lookNumText.setText(NumberFormatter.formatCount(videoDetailBean.click) + "次播放·");
        if (TextUtils.equals("y", videoDetailBean.hasScore)) {
            doScoreText.setVisibility(View.GONE);
        } else {
            doScoreText.setVisibility(View.VISIBLE);
        }
        doScoreText.setOnClickListener(view -> handlePanelToggle(scoreLayout.getId(), true));
        scoreText.setText(videoDetailBean.score + "分");
        if (StringUtils.isBlank(videoDetailBean.notice)) {
            noticeText.setVisibility(View.GONE);
        } else {
            noticeText.setText(videoDetailBean.notice);
        }
        // childVideos is non-null here because loadVideoDetail only calls this after a child was
        // found in it. The "all chapters" entry is enabled only when there are at least two group
        // labels.
        if (childVideos.size() > 1) {
            chapterHeadLayout.setVisibility(View.VISIBLE);
            if (groupLabels == null || groupLabels.size() <= 1) {
                allChapterText.setVisibility(View.GONE);
                goChaptersLayout.setOnClickListener(null);
            } else {
                allChapterText.setVisibility(View.VISIBLE);
                goChaptersLayout.setOnClickListener(
                        view -> handlePanelToggle(chooseChapterLayout.getId(), true));
            }
            chapterLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            chapterRecycler.setLayoutManager(chapterLayoutManager);
            chapterAdapter = new ChapterAdapter(R.layout.item_chapter_type2);
            chapterRecycler.setAdapter(chapterAdapter);
            chapterAdapter.setNewData(childVideos);
            scrollToCurrentChapter();
            refreshChapter(currentChild);
            ArrayList<GroupVideoBean> groups = buildGroups();
            if (groups != null) {
                bindChapterTabs(groups);
            }
            // The item is selected before the check runs. A failed check or a cancelled purchase
            // calls onChapterChanged, which moves the selection back to currentIndex.
            chapterAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
                VideoDetailBean.ChildVideoBean item = (VideoDetailBean.ChildVideoBean) baseQuickAdapter.getData().get(position);
                chapterAdapter.selectPosition(position);
                checkAndPlayChapter(false, position, item);
            });
        } else {
            chapterHeadLayout.setVisibility(View.GONE);
        }
        // The header comment adapter is created once and reused when a new intent rebinds the
        // detail; each new header's list is given it.
        if (hotCommentAdapter == null) {
            hotCommentAdapter = new CommentAdapter(R.layout.item_comment);
        }
        commentsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        commentsRecycler.setAdapter(hotCommentAdapter);
        hotCommentAdapter.setNewData(videoDetailBean.comments);
        updateCommentCount();
        // Returning true consumes every editor action, not only send. The text is trimmed before
        // the blank check.
        commentEdit.setOnEditorActionListener((view, actionId, keyEvent) -> {
            // The field is cleared and the keyboard hidden even when the text was blank.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                String text = commentEdit.getText().toString().trim();
                if (StringUtils.isBlank(text)) {
                    ToastUtils2.showToast("抱歉，发送不能为空!");
                } else {
                    DetailAdPlayerActivity.this.submitComment(text);
                }
                commentEdit.setText("");
                KeyboardUtils.hideSoftInput(commentEdit);
            }
            return true;
        });
        bindDescription(videoDetailBean);
        bindCommentInput();
        bindScore();
    }

    /**
     * Skips the -1 index from indexOfChild, and skips a strip that was never built because there
     * was one child or none.
     */
    private void scrollToCurrentChapter() {
        if (currentIndex != -1 && chapterLayoutManager != null) {
            chapterLayoutManager.scrollToPositionWithOffset(currentIndex, 0);
        }
    }

    /**
     * Ignores its argument and re-selects currentIndex. It is called directly by onChapterChanged
     * and annotated for "refresh_main_chapter", which handlePanelToggle posts when the chapter
     * panel closes.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_main_chapter")
    public void refreshChapter(VideoDetailBean.ChildVideoBean childVideoBean) {
        if (chapterAdapter != null) {
            try {
                chapterAdapter.selectPosition(currentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same send handling as the header comment box, for the comment panel's input. The close image
     * hides the panel.
     */
    private void bindCommentInput() {
        hotCloseImage.setOnClickListener(
                view -> DetailAdPlayerActivity.this.handlePanelToggle(commentLayout.getId(), false));
        descCommentEdit.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                String text = descCommentEdit.getText().toString().trim();
                if (StringUtils.isBlank(text)) {
                    ToastUtils2.showToast("抱歉，发送不能为空!");
                } else {
                    DetailAdPlayerActivity.this.submitComment(text);
                }
                descCommentEdit.setText("");
                KeyboardUtils.hideSoftInput(descCommentEdit);
            }
            return true;
        });
    }

    /**
     * Fills the description panel. Each labelled line is prefixed text plus the raw field, so a
     * null field shows as "null".
     */
    private void bindDescription(VideoDetailBean videoDetailBean) {
        descDelImage.setOnClickListener(
                view -> handlePanelToggle(videoDescLayout.getId(), false));
        videoNameText.setText(videoDetailBean.name);
        descVideoInfoText.setText(videoDetailBean.shortDes);
        directorText.setText("导演：" + videoDetailBean.director);
        yearText.setText("年份：" + videoDetailBean.year);
        typeText.setText("类型：" + videoDetailBean.type);
        addrText.setText("地区：" + videoDetailBean.area);
        actorsText.setText(videoDetailBean.actor);
        descVideoText.setText(videoDetailBean.description);
    }

    /**
     * Ratings at or below 0.5 are raised to 0.5, so the bar never rests at zero. The confirm
     * button sends twice the rating as an integer, e.g. 3.5 sends "7" and 0.5 sends "1".
     */
    private void bindScore() {
        scoreDescText.setText("超喜欢，强烈推荐");
        scoreRatingBar.setOnRatingBarChangeListener(
                (ratingBar, rating, fromUser) -> {
                    float clampedRating;
                    if (rating <= 0.5f) {
                        clampedRating = 0.5f;
                        scoreRatingBar.setRating(clampedRating);
                    } else {
                        clampedRating = rating;
                    }
                    updateScoreText(clampedRating);
                });
        scoreDelImage.setOnClickListener(view -> DetailAdPlayerActivity.this.handlePanelToggle(scoreLayout.getId(), false));
        scoreConfirmText.setOnClickListener(
                view -> submitScore("" + ((int) (scoreRatingBar.getRating() * 2f))));
    }

    /**
     * The bands run 0 to 1.1, 1.1 to 2.1, 2.1 to 3.1, 3.1 to 4.1 and 4.1 to 5, each upper bound
     * inclusive. For example 4.0 shows the second text and 4.5 the first. A negative or above-5
     * rating leaves the text unchanged.
     */
    private void updateScoreText(float rating) {
        if (rating > 4.1f && rating <= 5.0f) {
            scoreDescText.setText("超喜欢，强烈推荐");
        } else if (rating > 3.1f && rating <= 4.1f) {
            scoreDescText.setText("哎哟，不错哦");
        } else if (rating > 2.1f && rating <= 3.1f) {
            scoreDescText.setText("哈，有点意思");
        } else if (rating > 1.1f && rating <= 2.1f) {
            scoreDescText.setText("一般，消磨时间");
        } else if (rating >= 0.0f && rating <= 1.1f) {
            scoreDescText.setText("烂片，浪费时间");
        }
    }

    /**
     * Rebuilds the fragment list with one ChapterFragment per group. A tag tap maps the
     * group-local position to the global index with indexOfChild, e.g. group B's first child in
     * the A, A, B example is index 2, before the usual check-and-play. The pager is reset to tab 0
     * and a page listener is added on each call.
     */
    private void bindChapterTabs(ArrayList<GroupVideoBean> groups) {
        chapterDelImage.setOnClickListener(view -> handlePanelToggle(chooseChapterLayout.getId(), false));
        fragments.clear();
        for (int i = 0; i < groups.size(); i++) {
            ChapterFragment chapterFragment = new ChapterFragment();
            final ArrayList<VideoDetailBean.ChildVideoBean> children = groups.get(i).childVideos;
            chapterFragment.setChapters(children);
            chapterFragment.setOnTagClickListener((tagView, position, parent) -> {
                VideoDetailBean.ChildVideoBean item = children.get(position);
                chapterFragment.refreshChapter(item);
                checkAndPlayChapter(false, indexOfChild(item.id), item);
                return false;
            });
            fragments.add(chapterFragment);
        }
        chapterPager.setAdapter(new ChapterPagerAdapter(getSupportFragmentManager(), groupLabels));
        tabLayout.setViewPager(chapterPager);
        chapterPager.setCurrentItem(0);
        tabLayout.setCurrentTab(0);
        tabLayout.onPageSelected(0);
        updateTabTextSize(0);
        chapterPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                DetailAdPlayerActivity.this.updateTabTextSize(position);
            }
        });
    }

    /**
     * The selected tab title is 17 and the others 14. Any exception from getTitleView is
     * swallowed, so a tab count smaller than the fragment count does not crash.
     */
    private void updateTabTextSize(int selectedPosition) {
        try {
            for (int i = 0; i < fragments.size(); i++) {
                if (selectedPosition == i) {
                    tabLayout.getTitleView(i).setTextSize(17.0f);
                } else {
                    tabLayout.getTitleView(i).setTextSize(14.0f);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The flag is stored before the animation so that onBackPressed sees the new state at once.
     * Opening the chapter panel posts currentChild to "refresh_dialog_chapter", and closing it
     * posts to "refresh_main_chapter" so the strip re-selects currentIndex. Unknown ids do
     * nothing.
     */
    private void handlePanelToggle(int panelId, boolean show) {
        switch (panelId) {
            case R.id.ll_chooseChapter:
                chapterPanelShown = show;
                if (chapterPanelShown) {
                    EventBus.getDefault().post(currentChild, "refresh_dialog_chapter");
                } else {
                    EventBus.getDefault().post(currentChild, "refresh_main_chapter");
                }
                toggleChapterPanel(show);
                break;
            case R.id.ll_comment:
                commentPanelShown = show;
                toggleCommentPanel(show);
                break;
            case R.id.ll_score:
                scorePanelShown = show;
                toggleScorePanel(show);
                break;
            case R.id.ll_videoDesc:
                descPanelShown = show;
                toggleDescPanel(show);
                break;
        }
    }

    /**
     * Each panel fills the screen below the player. For example, a 2160 px tall screen with a 604
     * px player gives 1556 px.
     */
    private void toggleCommentPanel(boolean show) {
        int panelHeight = ScreenUtils.getScreenHeight() - videoHeight;
        HeightAnimator.animateHeight(show, commentLayout, panelHeight);
    }

    private void toggleDescPanel(boolean show) {
        int panelHeight = ScreenUtils.getScreenHeight() - videoHeight;
        HeightAnimator.animateHeight(show, videoDescLayout, panelHeight);
    }

    private void toggleScorePanel(boolean show) {
        int panelHeight = ScreenUtils.getScreenHeight() - videoHeight;
        HeightAnimator.animateHeight(show, scoreLayout, panelHeight);
    }

    /**
     * Creates a new dialog for each tap and passes it videoId through setCategory.
     */
    private void showFeedbackDialog() {
        feedbackDialog = new FeedbackDialog(this);
        feedbackDialog.setCategory(videoId);
        feedbackDialog.show();
        feedbackDialog.setCanceledOnTouchOutside(true);
    }

    private void dismissFeedbackDialog() {
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            feedbackDialog.dismiss();
        }
    }

    private void toggleChapterPanel(boolean show) {
        int panelHeight = ScreenUtils.getScreenHeight() - videoHeight;
        HeightAnimator.animateHeight(show, chooseChapterLayout, panelHeight);
    }

    /**
     * Each press closes only one panel, checked in the order comment, description, chapter, score.
     * The activity leaves only when none is open.
     */
    @Override
    public void onBackPressed() {
        if (commentPanelShown) {
            handlePanelToggle(commentLayout.getId(), false);
        } else if (descPanelShown) {
            handlePanelToggle(videoDescLayout.getId(), false);
        } else if (chapterPanelShown) {
            handlePanelToggle(chooseChapterLayout.getId(), false);
        } else if (scorePanelShown) {
            handlePanelToggle(scoreLayout.getId(), false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the doubled rating string. On success it hides the rating entry in the header and
     * closes the score panel.
     */
    private void submitScore(final String score) {
        HashMap hashMap = new HashMap();
        hashMap.put("videoId", videoId);
        hashMap.put("score", score);
        RequestHelper.postWithToken("video/dovideoscore", hashMap).tag(this)
                .execute(new ActivityCallback<ResponseDataBean<String>>() {
                    @Override
                    public void handleFailure(int code, String errorMsg) {
                        ToastUtils2.showToast(errorMsg);
                    }

                    @Override
                    public void handleSuccess(ResponseDataBean<String> responseDataBean) {
                        ToastUtils2.showToast("感谢您的评价!");
                        doScoreText.setVisibility(View.GONE);
                        handlePanelToggle(scoreLayout.getId(), false);
                    }
                });
    }

    /**
     * On success it reloads comment page 1 with refreshHeader set, so the header list and counts
     * update, and closes the comment panel if it is open.
     */
    private void submitComment(String comment) {
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put("videoId", videoId);
        hashMap.put("comment", comment);
        RequestHelper.postWithToken("video/docomment", hashMap).tag(this)
                .execute(new ActivityCallback<ResponseDataBean<String>>() {
                    @Override
                    public void handleFailure(int code, String errorMsg) {
                        ToastUtils2.showToast(errorMsg);
                    }

                    @Override
                    public void handleSuccess(ResponseDataBean<String> responseDataBean) {
                        ToastUtils2.showToast("评论发表成功");
                        loadComments(1, true);
                        if (commentPanelShown) {
                            handlePanelToggle(commentLayout.getId(), false);
                        }
                    }
                });
    }

    /**
     * Marks the load in flight and records the page before posting, and onFinish clears the flag
     * whatever the result. A response without data changes nothing. The total updates the two "热评"
     * titles and the comment button. With refreshHeader set, the header gets at most the first
     * three comments of this page.
     */
    private void loadComments(final int page, final boolean refreshHeader) {
        commentLoading = true;
        commentPage = page;
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put("page", "" + page);
        hashMap.put("videoId", videoId);
        RequestHelper.postWithToken("video/comment", hashMap).tag(this)
                .execute(
                        new ActivityCallback<ResponseDataBean<CommentAllBean>>() {
                            @Override
                            public void handleFailure(int code, String errorMsg) {
                                ToastUtils2.showToast(errorMsg);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                DetailAdPlayerActivity.this.commentLoading = false;
                            }

                            @Override
                            public void handleSuccess(ResponseDataBean<CommentAllBean> responseDataBean) {
                                if (responseDataBean.data == null) {
                                    return;
                                }
                                hotCommentTitleText.setText("热评(" + NumberFormatter.formatCount(responseDataBean.data.total) + ")");
                                hotCommentText.setText("热评(" + NumberFormatter.formatCount(responseDataBean.data.total) + ")");
                                commentBtn.setText(NumberFormatter.formatCount(responseDataBean.data.total));
                                ArrayList<CommentBean> comments = responseDataBean.data.items;
                                LoadMoreHelper.updateList(page, comments, commentAdapter);
                                if (refreshHeader) {
                                    // The header shows at most three comments
                                    if (comments != null && comments.size() > 3) {
                                        // A copy: the comments list appends later pages to this
                                        // page list, which would break a subList view.
                                        List<CommentBean> subList = new ArrayList<>(comments.subList(0, 3));
                                        hotCommentAdapter.setNewData(subList);
                                    } else {
                                        hotCommentAdapter.setNewData(comments);
                                    }
                                }
                                updateCommentCount();
                            }
                        });
    }

    /**
     * Same in-flight flag and page bookkeeping as loadComments. The page's items go through
     * LoadMoreHelper.updateList for the grid.
     */
    private void loadGuess(final int page) {
        guessLoading = true;
        guessPage = page;
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put("videoId", videoId);
        hashMap.put("page", "" + page);
        RequestHelper.postWithToken("video/guess", hashMap).tag(this)
                .execute(
                        new ActivityCallback<ResponseDataBean<ArrayList<VideoListBean>>>() {
                            @Override
                            public void handleFailure(int code, String errorMsg) {
                                ToastUtils2.showToast(errorMsg);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                DetailAdPlayerActivity.this.guessLoading = false;
                            }

                            @Override
                            public void handleSuccess(ResponseDataBean<ArrayList<VideoListBean>> responseDataBean) {
                                if (responseDataBean.data == null) {
                                    return;
                                }
                                LoadMoreHelper.updateList(page, responseDataBean.data, videoListAdapter);
                            }
                        });
    }

    /**
     * The counts are always derived from the bean's original favorite and isFavorite, which are
     * never updated, so toggling twice returns the button to the original count. For favorite
     * "120" and not favourited, a "y" response shows 121. A non-numeric count is treated as 0.
     */
    private void toggleFavorite(final VideoDetailBean videoDetailBean) {
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put("videoId", videoDetailBean.id);
        RequestHelper.postWithToken("favorite/do", hashMap).tag(this)
                .execute(new ActivityCallback<ResponseDataBean<String>>(this) {
                    @Override
                    public void handleFailure(int code, String errorMsg) {
                        ToastUtils2.showToast(errorMsg);
                    }

                    @Override
                    public void handleSuccess(ResponseDataBean<String> responseDataBean) {
                        double favoriteCount;
                        try {
                            favoriteCount = Double.parseDouble(videoDetailBean.favorite);
                        } catch (Exception e) {
                            favoriteCount = 0d;
                        }
                        if (TextUtils.equals("y", videoDetailBean.isFavorite)) {
                            if (TextUtils.equals("y", responseDataBean.data)) {
                                ToastUtils2.showToast("已收藏");
                                collectBtn.setText(NumberFormatter.formatCount(favoriteCount));
                                collectBtn.setSelected(true);
                            } else {
                                ToastUtils2.showToast("已取消收藏");
                                collectBtn.setText(NumberFormatter.formatCount(favoriteCount - 1d));
                                collectBtn.setSelected(false);
                            }
                        } else if (TextUtils.equals("y", responseDataBean.data)) {
                            ToastUtils2.showToast("已收藏");
                            collectBtn.setText(NumberFormatter.formatCount(favoriteCount + 1d));
                            collectBtn.setSelected(true);
                        } else {
                            ToastUtils2.showToast("已取消收藏");
                            collectBtn.setText(NumberFormatter.formatCount(favoriteCount));
                            collectBtn.setSelected(false);
                        }
                    }
                });
    }

    @Override
    protected boolean isStatusBarHidden() {
        return true;
    }

    @Override
    protected boolean isTitleBarHidden() {
        return true;
    }

    /**
     * Being true, it makes the ad countdown start the main video instead of dismissing the ad.
     */
    @Override
    public boolean isAutoStart() {
        return true;
    }

    /**
     * Returns true, so ads play whenever the detail carries them.
     */
    private boolean isAdAllowed() {
        return true;
    }

    /**
     * Highlights the row whose layout position equals selectedPosition. selectPosition redraws the
     * whole list, so only one row stays selected.
     */
    private class ChapterAdapter extends BaseQuickAdapter {
        private int selectedPosition = 0;

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object item) {
            bindChild(baseViewHolder, (VideoDetailBean.ChildVideoBean) item);
        }

        public ChapterAdapter(int layoutResId) {
            super(layoutResId);
        }

        public void selectPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        protected void bindChild(BaseViewHolder baseViewHolder, VideoDetailBean.ChildVideoBean childVideoBean) {
            // The same point is written to both price views. The visible price is made INVISIBLE,
            // keeping its space, when the point is blank or zero.
            baseViewHolder.setText(R.id.tv_name, childVideoBean.name).setText(R.id.tv_price, childVideoBean.point).setText(R.id.tv_priceHide, childVideoBean.point);
            TextView priceText = baseViewHolder.getView(R.id.tv_price);
            RelativeLayout parentLayout = baseViewHolder.getView(R.id.rl_parent);
            if (StringUtils.isBlankOrZero(childVideoBean.point)) {
                priceText.setVisibility(View.INVISIBLE);
            } else {
                priceText.setVisibility(View.VISIBLE);
            }
            if (selectedPosition == baseViewHolder.getLayoutPosition()) {
                parentLayout.setSelected(true);
            } else {
                parentLayout.setSelected(false);
            }
        }
    }

    private class CommentAdapter extends BaseQuickAdapter {
        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object item) {
            bindComment(baseViewHolder, (CommentBean) item);
        }

        public CommentAdapter(int layoutResId) {
            super(layoutResId);
        }

        /**
         * Loads the avatar as a circle and fills the nickname, time and content from the bean.
         */
        protected void bindComment(BaseViewHolder baseViewHolder, CommentBean commentBean) {
            ImageView headImage = baseViewHolder.getView(R.id.iv_head);
            TextView textView = baseViewHolder.getView(R.id.tv_content);
            GlideLoader.loadCircle(DetailAdPlayerActivity.this, commentBean.headico, headImage);
            baseViewHolder.setText(R.id.tv_nickName, commentBean.username).setText(R.id.tv_time, commentBean.time).setText(R.id.tv_content, commentBean.content);
        }
    }

    /**
     * A state pager adapter keeps its fragments in the adapter, not in the FragmentManager under the
     * position, so the new adapter of a rebind asks getItem for the new detail's fragments.
     */
    private class ChapterPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> titles;

        public ChapterPagerAdapter(FragmentManager fragmentManager, ArrayList<String> titles) {
            super(fragmentManager);
            this.titles = titles;
        }

        /**
         * Pages come straight from the activity's fragments list and titles from groupLabels.
         * buildGroups makes one group per label, so both lists have the same size.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private class VideoListAdapter extends BaseQuickAdapter {
        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object item) {
            bindVideo(baseViewHolder, (VideoListBean) item);
        }

        public VideoListAdapter(int layoutResId) {
            super(layoutResId);
        }

        /**
         * Sizes each poster cell for three columns in a 108:145 ratio. On a 1080 px screen where
         * 40 dp is 120 px, the width is (1080 - 120) / 3 = 320 and the height is 320 * 145 / 108 =
         * 429. Tips that parse as a number use size 15 and other text size 9. A value that parses
         * to exactly -1 is treated as text.
         */
        protected void bindVideo(BaseViewHolder baseViewHolder, VideoListBean videoListBean) {
            double tipsValue;
            ImageView posterImage = baseViewHolder.getView(R.id.iv_pic);
            RelativeLayout parentLayout = baseViewHolder.getView(R.id.rl_parent);
            TextView tipsText = baseViewHolder.getView(R.id.tv_score);
            ViewGroup.LayoutParams layoutParams = parentLayout.getLayoutParams();
            // Three posters per row with a 108:145 aspect ratio
            layoutParams.height = ((((DisplayUtils.getScreenWidth(DetailAdPlayerActivity.this) - DisplayUtils.dp2px(DetailAdPlayerActivity.this, 40.0f)) / 3) * 145) / 108);
            parentLayout.setLayoutParams(layoutParams);
            GlideLoader.loadRounded(DetailAdPlayerActivity.this, videoListBean.img, posterImage, 3, R.drawable.m_moive);
            baseViewHolder.setText(R.id.tv_name, videoListBean.name).setText(R.id.tv_score, videoListBean.tips);
            try {
                tipsValue = Double.parseDouble(videoListBean.tips);
            } catch (Exception e) {
                tipsValue = -1d;
            }
            if (tipsValue == -1d) {
                tipsText.setTextSize(9.0f);
            } else {
                tipsText.setTextSize(15.0f);
            }
        }
    }
}

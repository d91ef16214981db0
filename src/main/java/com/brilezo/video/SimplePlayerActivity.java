package com.brilezo.video;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.brilezo.R;
import com.brilezo.utils.Logger;
import com.brilezo.utils.StringUtils;
import com.brilezo.utils.webserver.LocalWebServer;
import com.brilezo.video.base.BaseAdDetailActivity;
import com.brilezo.video.player.VideoPlayer;
import com.brilezo.views.SpeedDialog;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.GSYADVideoPlayer;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.io.IOException;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class SimplePlayerActivity extends BaseAdDetailActivity {

    private NormalGSYVideoPlayer detailPlayer;
    private GSYADVideoPlayer adPlayer;
    private String videoPath;
    private boolean autoPlay = true;
    private SpeedDialog speedDialog;

    /**
     * Left null when the constructor throws, which releaseWebServer checks for.
     */
    private LocalWebServer webServer;

    @Override
    public GSYBaseVideoPlayer getPlayerView() {
        return getDetailPlayer();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_simple_player);
    }

    @Override
    protected boolean isStatusBarHidden() {
        return true;
    }

    @Override
    protected boolean isKeepScreenOn() {
        return true;
    }

    @Override
    protected void initData() {

        // A failure is only printed; permission handling and playback setup go ahead without a
        // server object.
        try {
            webServer = new LocalWebServer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            setupPlayer(getIntent());
        } else {
            // The result arrives in the subscribe callback, so setup may happen after initData
            // returns; a denial ends the activity before any player is touched.
            permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                if (granted) {
                    setupPlayer(getIntent());
                } else {
                    ToastUtils.showShort(StringUtils.getStringRes(R.string.toast_no_sd_permission));
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebServer();
    }

    private void releaseWebServer() {
        if (webServer != null)
            webServer.stop();
    }

    /**
     * Needs the content view from setLayout, since both players are looked up by id; listeners are
     * attached after configuration and playback starts last.
     */
    private void setupPlayer(Intent intent) {

        detailPlayer = findViewById(R.id.detail_player);
        adPlayer = findViewById(R.id.ad_player);

        configurePlayer();

        // Locking the player disables orientation handling and unlocking re-enables it;
        // orientationUtils comes from the base activity and may be null.
        detailPlayer.setLockClickListener((view, lock) -> {
            if (orientationUtils != null) {
                orientationUtils.setEnable(!lock);
            }
        });

        // The full-screen hooks exist only on the app's VideoPlayer subclass, so the speed control
        // is wired only when the layout supplies one.
        if (detailPlayer instanceof VideoPlayer) {
            ((VideoPlayer) detailPlayer).setOnFullListener(new VideoPlayer.FullScreenListener() {
                @Override
                public void onFullScreen() {
                    // getCurrentPlayer is asked on each call rather than using detailPlayer, so
                    // the speed view shown and bound belongs to whichever player is displayed.
                    Logger.log("onFull-->full");
                    ((VideoPlayer)getDetailPlayer().getCurrentPlayer()).getSpeedView().setVisibility(View.VISIBLE);
                    ((VideoPlayer)getDetailPlayer().getCurrentPlayer()).getSpeedView()
                            .setOnClickListener(v -> {
                                showSpeedDialog(SimplePlayerActivity.this.getDetailPlayer().getCurrentPlayer().getSpeed());
                            });
                }

                @Override
                public void onExitFullScreen() {
                    Logger.log("onNotFull-->onNotFull");
                    ((VideoPlayer)getDetailPlayer().getCurrentPlayer()).getSpeedView().setVisibility(View.GONE);
                    dismissSpeedDialog();
                }
            });
        }
        detailPlayer.setReleaseWhenLossAudio(false);
        startPlayback();
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
        super.onAutoComplete(url, objects);
        getDetailPlayer().getCurrentPlayer().onVideoReset();
    }

    /**
     * A new dialog is built on each call and replaces the field, so dismissSpeedDialog can only
     * close the most recent one.
     */
    public void showSpeedDialog(float speed) {
        speedDialog = new SpeedDialog(this);
        speedDialog.show();
        speedDialog.setCanceledOnTouchOutside(true);
        speedDialog.setTextSize(15);
        speedDialog.setSpeed(speed);
        speedDialog.setOnSelectedListener(selectedSpeed -> {
            this.getDetailPlayer().getCurrentPlayer().setSpeed(selectedSpeed);
            VideoPlayer currentPlayer = (VideoPlayer) this.getDetailPlayer().getCurrentPlayer();

            if (currentPlayer != null) {
                // A speed of exactly 1 gets the fixed default text; any other value is shown as
                // the number plus a suffix, so choosing 1.5 displays 1.5 followed by it.
                if (selectedSpeed == 1) {
                    currentPlayer.getSpeedView().setText("默认");
                } else {
                    currentPlayer.getSpeedView().setText(selectedSpeed + "倍");
                }
            }
        });

    }

    private void dismissSpeedDialog() {
        if (speedDialog!=null && speedDialog.isShowing()) {
            speedDialog.dismiss();
        }
    }

    @Override
    public void onPlayReady() {
        super.onPlayReady();
    }

    @Override
    public void showFullscreenControls() {

    }

    @Override
    public void onAdDismissed() {

    }

    public NormalGSYVideoPlayer getDetailPlayer() {
        return detailPlayer;
    }

    @Override
    public GSYADVideoPlayer getAdPlayer() {
        return adPlayer;
    }


    @Override
    public GSYVideoOptionBuilder buildPlayOptions() {
        // Reads videoPath, which is null until startPlayback assigns it; the title is a single
        // space.
        return buildOptionBuilder().setUrl(videoPath).setVideoTitle(" ");
    }

    @Override
    public GSYVideoOptionBuilder buildAdOptions() {
        return buildOptionBuilder().setUrl("").setVideoTitle(" ");
    }

    @Override
    public boolean getOrientationRotateAuto() {
        return false;
    }

    @Override
    public boolean shouldShowAd() {
        return true;
    }

    @Override
    public boolean isAutoPlayEnabled() {
        return autoPlay;
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
        super.onEnterFullscreen(url, objects);
        // Expects the second extra argument to be the full-screen player, whose back button is
        // then made visible.
        GSYVideoPlayer gsyVideoPlayer = (GSYVideoPlayer) objects[1];
        gsyVideoPlayer.getBackButton().setVisibility(View.VISIBLE);
    }

    //播放器通用配置
    private GSYVideoOptionBuilder buildOptionBuilder() {
        // Each call returns a new builder, so play and ad options add their own URL and title
        // without touching each other.
        return new GSYVideoOptionBuilder()
                .setCacheWithPlay(false)
                .setFullHideActionBar(true)
                .setFullHideStatusBar(true)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1);
    }

    private void configurePlayer() {
        // A static, process-wide choice, the same one ReactVideoView makes, fixed before
        // startPlayback begins playing.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);

        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.VISIBLE);
        detailPlayer.getBackButton().setOnClickListener(v -> finish());

        detailPlayer.setEnlargeImageRes(R.drawable.ic_do_full);
        detailPlayer.setShrinkImageRes(R.drawable.ic_do_full_un);

        //默认显示比例
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
    }

    //通过本地服务播放m3u8
    private void startPlayback() {
        String localPath = getIntent().getStringExtra("path");
        videoPath = "http://127.0.0.1:8098" + File.separator + localPath + File.separator + localPath + ".m3u8";

        Logger.log("videoPath---->" + videoPath);

        // videoPath must be set before this call, because buildPlayOptions reads it.
        onPlayReady();
        getDetailPlayer().startPlayLogic();
    }
}

// Stand-in for GSYVideoPlayer's base player view (the served GSYVideoPlayer is the AndroidX 11.x
// line, with other signatures). A player is a renderer: this one decodes and draws nothing. It
// inflates getLayoutId(), binds its controls, keeps the URL, title and options, moves through the
// play states, advances the position with the main looper's clock while playing and reports it.
// Full screen keeps this same view, moved over the activity's content.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilezo.R;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.Locale;

public abstract class GSYBaseVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_ERROR = 7;
    private static final long TICK_MS = 1000;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected AudioManager mAudioManager;
    protected OrientationUtils mOrientationUtils;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mLockCurScreen;
    protected View mStartButton;
    protected ImageView mLockScreen;
    protected View mBackButton;
    protected TextView mTitleTextView;
    protected ImageView mFullscreenButton;
    protected View mTopContainer, mBottomContainer;
    protected TextView mCurrentTimeTextView, mTotalTimeTextView;
    protected ProgressBar mProgressBar;

    private String mUrl = "";
    private String mTitle = "";
    private boolean mCache;
    private long mSeekOnStart;
    private long mPosition;
    private long mLastTick;
    private float mSpeed = 1;
    private boolean mStartAfterPrepared = true;
    private boolean mReleaseWhenLossAudio = true;
    private boolean mRotateViewAuto = true;
    private boolean mNeedLockFull;
    private boolean mHideActionBar, mHideStatusBar;
    // Kept only: touch gestures, full screen animation and seeking are not drawn by this stand-in.
    private boolean mLockLand, mShowFullAnimation, mIsTouchWiget = true;
    private float mSeekRatio = 1;
    private int mEnlargeImageRes, mShrinkImageRes;
    private ViewGroup mSmallParent;
    private ViewGroup.LayoutParams mSmallParams;
    private int mSmallIndex;
    private VideoAllCallBack mVideoAllCallBack;
    private GSYVideoProgressListener mProgressListener;
    private LockClickListener mLockClickListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            advance();
            mHandler.postDelayed(this, TICK_MS);
        }
    };
    private final AudioManager.OnAudioFocusChangeListener mFocusListener = change -> {
        // Only a lasting loss is handled here, while GSYVideoPlayer also pauses the video on a
        // transient loss (AUDIOFOCUS_LOSS_TRANSIENT).
        if (change == AudioManager.AUDIOFOCUS_LOSS) {
            if (mReleaseWhenLossAudio) {
                onVideoReset();
            } else {
                onVideoPause();
            }
        }
    };

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        inflate(context, getLayoutId(), this);
        mStartButton = findViewById(R.id.start);
        mBackButton = findViewById(R.id.back);
        mTitleTextView = findViewById(R.id.title);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mLockScreen = findViewById(R.id.lock_screen);
        mTopContainer = findViewById(R.id.layout_top);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mCurrentTimeTextView = findViewById(R.id.current);
        mTotalTimeTextView = findViewById(R.id.total);
        mProgressBar = findViewById(R.id.progress);
        mStartButton.setOnClickListener(v -> {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                onVideoPause();
            } else if (mCurrentState == CURRENT_STATE_PAUSE) {
                onVideoResume();
            } else {
                startPlayLogic();
            }
        });
        mLockScreen.setOnClickListener(v -> {
            lockTouchLogic();
            if (mLockClickListener != null) {
                mLockClickListener.onClick(v, mLockCurScreen);
            }
        });
        mFullscreenButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) {
                exitWindowFullscreen();
            } else {
                startWindowFullscreen(getContext(), mHideActionBar, mHideStatusBar);
            }
        });
        // A tap on the picture shows or hides the controls; while locked, only the lock button.
        setOnClickListener(v -> {
            if (mLockCurScreen) {
                setViewShowState(mLockScreen, mLockScreen.getVisibility() == VISIBLE ? GONE : VISIBLE);
            } else if (mBottomContainer.getVisibility() == VISIBLE) {
                hideAllWidget();
                setViewShowState(mLockScreen, GONE);
            } else {
                changeUiToPlayingShow();
            }
        });
    }

    public void setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url == null ? "" : url;
        mCache = cacheWithPlay;
        mTitle = title;
        mTitleTextView.setText(title);
    }

    public String getUrl() {
        return mUrl;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /** Nothing to decode: a player with a URL is prepared at once, one with none fails. */
    public void startPlayLogic() {
        if (mUrl.isEmpty()) {
            setState(CURRENT_STATE_ERROR);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
            }
            return;
        }
        setState(CURRENT_STATE_PREPAREING);
        mPosition = mSeekOnStart;
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
        if (mStartAfterPrepared) {
            startAfterPrepared();
        }
    }

    public void startAfterPrepared() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            setState(CURRENT_STATE_PLAYING);
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            setState(CURRENT_STATE_PLAYING);
        }
    }

    public void onVideoReset() {
        setState(CURRENT_STATE_NORMAL);
        mPosition = 0;
    }

    private void setState(int state) {
        mHandler.removeCallbacks(mTick);
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            advance();
        }
        mCurrentState = state;
        if (state == CURRENT_STATE_PLAYING) {
            mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mLastTick = SystemClock.uptimeMillis();
            mHandler.postDelayed(mTick, TICK_MS);
            changeUiToPlayingShow();
        } else if (state == CURRENT_STATE_NORMAL) {
            mAudioManager.abandonAudioFocus(mFocusListener);
            hideAllWidget();
            setViewShowState(mStartButton, VISIBLE);
        }
        updateStartImage();
    }

    /** Adds the time since the last tick, at the current speed, and reports the position. */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        mPosition += (long) ((now - mLastTick) * mSpeed);
        mLastTick = now;
        int duration = getDuration();
        int progress = duration > 0 ? (int) (mPosition * 100 / duration) : 0;
        setProgressAndTime(progress, 0, (int) mPosition, duration);
        if (mProgressListener != null) {
            mProgressListener.onProgress(progress, 0, (int) mPosition, duration);
        }
    }

    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        setViewShowState(mProgressBar, VISIBLE);
        mProgressBar.setProgress(progress);
        mCurrentTimeTextView.setText(formatTime(currentTime));
        mTotalTimeTextView.setText(formatTime(totalTime));
    }

    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Nothing is decoded, so the length is unknown (0). */
    public int getDuration() {
        return 0;
    }

    public void seekTo(long time) {
        mPosition = time;
    }

    public void setSpeed(float speed) {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            advance();
        }
        mSpeed = speed;
    }

    public float getSpeed() {
        return mSpeed;
    }

    protected void updateStartImage() {
    }

    protected void changeUiToPlayingShow() {
        if (mLockCurScreen) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
    }

    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void lockTouchLogic() {
        mLockCurScreen = !mLockCurScreen;
        if (mLockCurScreen) {
            hideAllWidget();
        }
    }

    /** Moves this view over the activity's content and hides the bars asked for. */
    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = findActivity(context);
        ViewGroup content = activity.findViewById(android.R.id.content);
        mSmallParent = (ViewGroup) getParent();
        mSmallIndex = mSmallParent.indexOfChild(this);
        mSmallParams = getLayoutParams();
        mSmallParent.removeView(this);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (actionBar && bar != null) {
            bar.hide();
        }
        mIfCurrentIsFullscreen = true;
        setFullscreenImage();
        changeUiToPlayingShow();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, this);
        }
    }

    /** Puts this view back where it was and lets the bars show again. */
    public void exitWindowFullscreen() {
        Activity activity = findActivity(getContext());
        ((ViewGroup) getParent()).removeView(this);
        mSmallParent.addView(this, mSmallIndex, mSmallParams);
        if (mHideStatusBar) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mIfCurrentIsFullscreen = false;
        mLockCurScreen = false;
        setFullscreenImage();
        changeUiToPlayingShow();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
        }
    }

    /** The activity under a wrapping context, such as a React Native view's. */
    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** Follows a rotation: landscape enters full screen, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        mOrientationUtils = orientationUtils;
        boolean land = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (land && !mIfCurrentIsFullscreen) {
            startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (!land && mIfCurrentIsFullscreen) {
            exitWindowFullscreen();
        }
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public boolean isRotateViewAuto() {
        return mRotateViewAuto;
    }

    private void setFullscreenImage() {
        int res = mIfCurrentIsFullscreen ? mShrinkImageRes : mEnlargeImageRes;
        if (res != 0) {
            mFullscreenButton.setImageResource(res);
        }
    }

    public void setEnlargeImageRes(int res) {
        mEnlargeImageRes = res;
        setFullscreenImage();
    }

    public void setShrinkImageRes(int res) {
        mShrinkImageRes = res;
        setFullscreenImage();
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public View getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public void setLockClickListener(LockClickListener listener) {
        mLockClickListener = listener;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mProgressListener = listener;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setReleaseWhenLossAudio(boolean release) {
        mReleaseWhenLossAudio = release;
    }

    public void setStartAfterPrepared(boolean start) {
        mStartAfterPrepared = start;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setFullHideActionBar(boolean hide) {
        mHideActionBar = hide;
    }

    public void setFullHideStatusBar(boolean hide) {
        mHideStatusBar = hide;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setShowFullAnimation(boolean show) {
        mShowFullAnimation = show;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setSeekRatio(float seekRatio) {
        mSeekRatio = seekRatio;
    }
}

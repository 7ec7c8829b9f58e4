/*
 * The static sCurrentPlayer marks the one instance that owns a MediaPlayer. startVideo releases
 * any other player before taking over, and release or detachment clears the mark. Playback goes
 * setUp, then startVideo, which prepares asynchronously; onPrepared starts playback, and
 * completion or error frees the MediaPlayer. The TextureView's surface arrives separately through
 * the SurfaceTextureListener callbacks and is handed to whichever MediaPlayer exists, so either
 * may come first. Full screen moves mContent into a black container on the activity's decor view
 * and back, while subclasses draw controls and covers from onStateChanged and onScreenChanged.
 */
package com.sylarel.ywcommonview.widget.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Video player view: plays one url with the platform MediaPlayer on a TextureView. Only one player
 * plays at a time; the static methods act on the one that plays (or fills the screen).
 */
public abstract class JCVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Layout modes passed to setUp. mNormalScreen remembers which one to return to after full
     * screen.
     */
    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_LAYOUT_LIST = 1;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    /**
     * States passed through setState to onStateChanged. Pausing needs PLAYING, and resuming needs
     * PAUSE.
     */
    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PLAYING = 2;
    protected static final int STATE_PAUSE = 3;
    protected static final int STATE_COMPLETE = 4;
    protected static final int STATE_ERROR = 5;

    /** The player that owns the MediaPlayer, if any. */
    private static JCVideoPlayer sCurrentPlayer;

    protected String mUrl;
    protected int mScreen = SCREEN_LAYOUT_NORMAL;
    /**
     * Extra values passed to setUp and kept for subclasses; this class does not read them.
     */
    protected Object[] mObjects;
    protected int mState = STATE_NORMAL;
    /**
     * Set only from startVideo until a release, completion or error. Callbacks compare against it
     * so they can ignore players that are gone.
     */
    protected MediaPlayer mMediaPlayer;

    /** Holds everything the player shows; moved to the window's decor view in full screen. */
    protected final FrameLayout mContent;
    protected final VideoTextureView mTextureView;
    /**
     * Wraps the TextureView's SurfaceTexture while it exists, so a MediaPlayer created later can
     * be given it.
     */
    private Surface mSurface;
    private int mNormalScreen = SCREEN_LAYOUT_NORMAL;
    /**
     * Non-null exactly while in full screen; isFullScreen reads it.
     */
    private ViewGroup mFullScreenContainer;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = new FrameLayout(context);
        mContent.setBackgroundColor(Color.BLACK);
        mTextureView = new VideoTextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        // Centred, so the aspect-fitted size from VideoTextureView sits in the middle of the black
        // area.
        mContent.addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // enterFullScreen moves mContent, not the player itself, so the player keeps its place in
        // the layout.
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Stops and releases the video that plays, if any. */
    public static void releaseAllVideos() {
        // release also leaves full screen and clears sCurrentPlayer.
        if (sCurrentPlayer != null) {
            sCurrentPlayer.release();
        }
    }

    /** Leaves full screen; true when a player was in full screen (so Back is consumed). */
    public static boolean backPress() {
        if (sCurrentPlayer != null && sCurrentPlayer.isFullScreen()) {
            sCurrentPlayer.exitFullScreen();
            return true;
        }
        return false;
    }

    /**
     * Sets the url to play in the given screen mode; false when nothing changed (the same url is
     * already playing here) or the url is empty.
     */
    public boolean setUp(String url, int screen, Object... objects) {
        // The same url on the current player, in any state but NORMAL, returns false with nothing
        // reset.
        if (sCurrentPlayer == this && mState != STATE_NORMAL && TextUtils.equals(url, mUrl)) {
            return false;
        }
        // A new url on the current player stops the old video first, which also leaves full
        // screen.
        if (sCurrentPlayer == this) {
            release();
        }
        mUrl = url;
        mScreen = screen;
        // Stored twice: mScreen changes in full screen, while mNormalScreen keeps the mode to
        // restore.
        mNormalScreen = screen;
        mObjects = objects;
        setState(STATE_NORMAL);
        // The url is stored even when empty; startVideo then turns an empty url into STATE_ERROR.
        return !TextUtils.isEmpty(url);
    }

    protected void startVideo() {
        if (TextUtils.isEmpty(mUrl)) {
            setState(STATE_ERROR);
            return;
        }
        // One player at a time: the other player is released back to its cover before this one
        // takes over.
        if (sCurrentPlayer != null && sCurrentPlayer != this) {
            sCurrentPlayer.release();
        }
        // Frees any MediaPlayer this view still holds, such as a paused or preparing one, before
        // creating a new one.
        releaseMediaPlayer();
        // Set before preparing, so releaseAllVideos and backPress reach this view from now on.
        sCurrentPlayer = this;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl));
            // The surface may not exist yet. If so, onSurfaceTextureAvailable attaches it later.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            setState(STATE_PREPARING);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // setDataSource and prepareAsync can throw, e.g. IOException or IllegalStateException.
            // The half-built player is freed and the error state shown.
            releaseMediaPlayer();
            setState(STATE_ERROR);
        }
    }

    protected void pauseVideo() {
        // Ignored unless playing, so a pause during preparation does nothing.
        if (mMediaPlayer != null && mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_PAUSE);
        }
    }

    protected void resumeVideo() {
        if (mMediaPlayer != null && mState == STATE_PAUSE) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    /** Releases the MediaPlayer, leaves full screen and shows the cover again. */
    protected void release() {
        // Leaves full screen first, so mContent is back inside this view before onStateChanged
        // sees STATE_NORMAL.
        if (isFullScreen()) {
            exitFullScreen();
        }
        releaseMediaPlayer();
        // Clears the static slot only when it points to this view, so releasing an idle player
        // leaves the playing one registered.
        if (sCurrentPlayer == this) {
            sCurrentPlayer = null;
        }
        setState(STATE_NORMAL);
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // The field is cleared before release, so later callbacks for the old player fail the
            // mp == mMediaPlayer checks.
            MediaPlayer player = mMediaPlayer;
            mMediaPlayer = null;
            try {
                player.release();
            } catch (Exception ignored) {
                // already released by the platform
            }
        }
    }

    protected boolean isFullScreen() {
        return mFullScreenContainer != null;
    }

    /** Shows the player over the whole window, on top of the activity's content. */
    protected void enterFullScreen() {
        Activity activity = findActivity(getContext());
        // An Activity is needed to reach the window. A context that wraps none, or a second call,
        // does nothing.
        if (activity == null || isFullScreen()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout container = new FrameLayout(getContext());
        container.setBackgroundColor(Color.BLACK);
        // Clickable, so touches on the black area are consumed here and do not reach the
        // activity's views below.
        container.setClickable(true);
        // If the move gives the TextureView a new surface, onSurfaceTextureAvailable hands it to
        // the MediaPlayer.
        removeView(mContent);
        container.addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hides the status and navigation bars; exitFullScreen sets SYSTEM_UI_FLAG_VISIBLE to show
        // them again.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        mFullScreenContainer = container;
        mScreen = SCREEN_WINDOW_FULLSCREEN;
        onScreenChanged();
    }

    protected void exitFullScreen() {
        ViewGroup container = mFullScreenContainer;
        if (container == null) {
            return;
        }
        // Cleared first, so isFullScreen is already false while the views move back.
        mFullScreenContainer = null;
        container.removeView(mContent);
        // Skipped when the container has no ViewGroup parent; mContent still returns to this view.
        if (container.getParent() instanceof ViewGroup) {
            ViewGroup decor = (ViewGroup) container.getParent();
            decor.removeView(container);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Restores the mode set by setUp, e.g. SCREEN_LAYOUT_LIST.
        mScreen = mNormalScreen;
        onScreenChanged();
    }

    private static Activity findActivity(Context context) {
        // Unwraps nested ContextWrappers until an Activity turns up. A chain with no Activity
        // yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    protected void setState(int state) {
        mState = state;
        onStateChanged(state);
    }

    /** Updates what the player shows for the new state. */
    protected abstract void onStateChanged(int state);

    /** Called after entering or leaving full screen. */
    protected abstract void onScreenChanged();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the current player has anything to free; an idle detached view does nothing.
        if (sCurrentPlayer == this) {
            if (isFullScreen()) {
                // the window goes away with the player in it: only stop the sound and picture
                releaseMediaPlayer();
                // Only the references are dropped. mState is set directly, so neither
                // onStateChanged nor onScreenChanged runs here.
                mFullScreenContainer = null;
                sCurrentPlayer = null;
                mState = STATE_NORMAL;
            } else {
                // A plain detach, such as a list row leaving the screen, stops the video and shows
                // the cover.
                release();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores callbacks from a MediaPlayer this view has already replaced or released.
        if (mp != mMediaPlayer) {
            return;
        }
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mMediaPlayer) {
            return;
        }
        // Full screen ends with the video, before the MediaPlayer is freed and the complete state
        // shown.
        if (isFullScreen()) {
            exitFullScreen();
        }
        releaseMediaPlayer();
        setState(STATE_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mMediaPlayer) {
            releaseMediaPlayer();
            setState(STATE_ERROR);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Passes the decoded size to the view, which lays out again only when the size changed.
        mTextureView.setVideoSize(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // MediaPlayer takes a Surface, so one is built around the texture.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture; the wrapping Surface was
        // released above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /** Shows the whole video picture centred in the space it gets, keeping its aspect ratio. */
    protected static class VideoTextureView extends TextureView {

        private int mVideoWidth;
        private int mVideoHeight;

        VideoTextureView(Context context) {
            super(context);
        }

        void setVideoSize(int width, int height) {
            // Unchanged sizes skip requestLayout, since onVideoSizeChanged can repeat the same
            // values.
            if (width != mVideoWidth || height != mVideoHeight) {
                mVideoWidth = width;
                mVideoHeight = height;
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The parent's offered size, whatever the spec mode, is the box the picture is fitted
            // into.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Until the video size is known, or when the box is zero, the view takes the full size
            // offered.
            if (mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
                // Cross-multiplying in long compares aspect ratios without division or int
                // overflow. Example: a 1920x1080 video in a 1080x1920 box gives 1920*1920 >
                // 1080*1080, so height becomes 1080*1080/1920 = 607.
                if ((long) mVideoWidth * height > (long) width * mVideoHeight) {
                    height = (int) ((long) width * mVideoHeight / mVideoWidth);
                } else {
                    // Here the box is wider than the video. Example: a 1080x1920 video in a
                    // 1920x1080 box gets width 1080*1080/1920 = 607.
                    width = (int) ((long) height * mVideoWidth / mVideoHeight);
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}

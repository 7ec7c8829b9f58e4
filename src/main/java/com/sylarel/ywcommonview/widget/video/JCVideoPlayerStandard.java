/*
 * Builds a video player view on top of JCVideoPlayer by laying a cover image, a loading spinner, a
 * centred start button and a bottom bar over the inherited mContent container. The bar holds the
 * played time, a seek bar, the total time and a full-screen toggle. Clicks on the video surface,
 * the cover or the start button are routed by mState to start, pause or resume, while the
 * full-screen button only switches screen mode. onStateChanged sets every overlay's visibility
 * from the state and, in playing or paused states, runs a self-reposting Runnable that reads the
 * player's position every 500 ms while playing. Dragging the seek bar halts that loop, previews
 * the time as text, and seeks on release.
 */
package com.sylarel.ywcommonview.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Locale;

/**
 * The player with a cover image, a start/pause button, a loading spinner and a bottom bar with
 * the played time, a seek bar and a full-screen button.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Delay between progress refreshes while playing, and also the delay before refreshes resume
     * after a seek-bar drag.
     */
    private static final int PROGRESS_INTERVAL_MS = 500;

    private final ImageView mCoverImageView;
    private final ImageView mStartButton;
    private final ProgressBar mLoadingView;
    private final LinearLayout mBottomBar;
    private final TextView mCurrentTimeView;
    private final SeekBar mSeekBar;
    private final TextView mTotalTimeView;
    private final ImageView mFullScreenButton;

    /**
     * Refreshes the bar once, then re-posts itself only while the state is playing, so a pause
     * leaves the shown values frozen at the last reading. Pending copies are removed in
     * onStateChanged, onStartTrackingTouch and onDetachedFromWindow.
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mState == STATE_PLAYING) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The video surface shares this click handler, so tapping the picture itself starts,
        // pauses or resumes just like the start button.
        mTextureView.setOnClickListener(this);

        mCoverImageView = new ImageView(context);
        mCoverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCoverImageView.setOnClickListener(this);
        // Added before the spinner, button and bar, so by the default child drawing order it is
        // drawn beneath them.
        mContent.addView(mCoverImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLoadingView = new ProgressBar(context);
        mContent.addView(mLoadingView, new LayoutParams(dp(40), dp(40), Gravity.CENTER));

        mStartButton = new ImageView(context);
        mStartButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mStartButton.setOnClickListener(this);
        mContent.addView(mStartButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        mBottomBar = new LinearLayout(context);
        mBottomBar.setOrientation(LinearLayout.HORIZONTAL);
        mBottomBar.setGravity(Gravity.CENTER_VERTICAL);
        // Black at alpha 0x99, so the white time labels stay readable over the picture.
        mBottomBar.setBackgroundColor(0x99000000);
        mBottomBar.setPadding(dp(8), 0, dp(4), 0);
        mCurrentTimeView = timeView(context);
        mBottomBar.addView(mCurrentTimeView);
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(this);
        // Zero width with weight 1 gives the seek bar whatever width the two time labels and the
        // 40 dp button leave.
        mBottomBar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mTotalTimeView = timeView(context);
        mBottomBar.addView(mTotalTimeView);
        mFullScreenButton = new ImageView(context);
        mFullScreenButton.setPadding(dp(8), dp(8), dp(8), dp(8));
        mFullScreenButton.setOnClickListener(this);
        mBottomBar.addView(mFullScreenButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
        mContent.addView(mBottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40), Gravity.BOTTOM));

        // Both hooks run once here, so the full-screen icon and the overlay visibility match the
        // initial mode and state before any change is reported.
        onScreenChanged();
        onStateChanged(mState);
    }

    /** Loads the picture shown before (and after) playback. */
    public void setCoverImageViewData(String url) {
        // Glide loads asynchronously and sets the picture on the cover view, which onStateChanged
        // hides while playing or paused.
        Glide.with(getContext()).load(url).into(mCoverImageView);
    }

    @Override
    public void onClick(View v) {
        // The full-screen button is handled before the state switch, so it never starts or pauses
        // playback.
        if (v == mFullScreenButton) {
            if (isFullScreen()) {
                exitFullScreen();
            } else {
                enterFullScreen();
            }
            return;
        }
        // Idle, finished and failed players start over, a playing one pauses and a paused one
        // resumes; in preparing or any other state the click is ignored.
        switch (mState) {
            case STATE_NORMAL:
            case STATE_COMPLETE:
            case STATE_ERROR:
                startVideo();
                break;
            case STATE_PLAYING:
                pauseVideo();
                break;
            case STATE_PAUSE:
                resumeVideo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStateChanged(int state) {
        // Clears any pending refresh before deciding whether this state needs one, so leaving the
        // playing state ends the loop.
        removeCallbacks(mProgressUpdater);
        boolean showCover = state == STATE_NORMAL || state == STATE_PREPARING
                || state == STATE_COMPLETE || state == STATE_ERROR;
        mCoverImageView.setVisibility(showCover ? View.VISIBLE : View.INVISIBLE);
        mLoadingView.setVisibility(state == STATE_PREPARING ? View.VISIBLE : View.GONE);
        mStartButton.setVisibility(state == STATE_PREPARING || state == STATE_PLAYING ? View.GONE : View.VISIBLE);
        // After an error the start button shows the rotate icon, but a click still goes through
        // startVideo like the normal state.
        mStartButton.setImageResource(state == STATE_ERROR
                ? android.R.drawable.ic_menu_rotate : android.R.drawable.ic_media_play);
        boolean showBar = state == STATE_PLAYING || state == STATE_PAUSE;
        mBottomBar.setVisibility(showBar ? View.VISIBLE : View.GONE);
        // Only the normal state resets the bar to zero; complete and error keep their last values
        // while the bar is hidden.
        if (state == STATE_NORMAL) {
            mSeekBar.setProgress(0);
            mCurrentTimeView.setText(formatTime(0));
            mTotalTimeView.setText(formatTime(0));
        } else if (showBar) {
            // Refreshes immediately; in the paused state the Runnable does not re-post, so a
            // paused bar gets one fresh reading.
            mProgressUpdater.run();
        }
    }

    @Override
    protected void onScreenChanged() {
        mFullScreenButton.setImageResource(isFullScreen()
                ? android.R.drawable.ic_menu_close_clear_cancel : android.R.drawable.ic_menu_zoom);
    }

    private void updateProgress() {
        // With no player yet, the labels keep whatever they last showed.
        if (mMediaPlayer == null) {
            return;
        }
        int position;
        int duration;
        try {
            position = mMediaPlayer.getCurrentPosition();
            duration = mMediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return;
        }
        // A duration of zero or less leaves the seek bar untouched, and the total label shows
        // 00:00 (e.g. -1 → max(-1, 0) = 0).
        if (duration > 0) {
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(position);
        }
        mCurrentTimeView.setText(formatTime(position));
        mTotalTimeView.setText(formatTime(Math.max(duration, 0)));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label, so the time under the thumb is previewed without
        // seeking until release.
        if (fromUser) {
            mCurrentTimeView.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops refreshes during the drag so updateProgress does not pull the thumb back under the
        // finger.
        removeCallbacks(mProgressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when a player exists and is playing or paused; in other states the dragged
        // value stays on the bar without a seek.
        if (mMediaPlayer != null && (mState == STATE_PLAYING || mState == STATE_PAUSE)) {
            mMediaPlayer.seekTo(seekBar.getProgress());
        }
        if (mState == STATE_PLAYING) {
            // Restarts the refresh loop after the seek; when paused it stays stopped.
            postDelayed(mProgressUpdater, PROGRESS_INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the posted Runnable from running after the view leaves the window.
        removeCallbacks(mProgressUpdater);
        super.onDetachedFromWindow();
    }

    private TextView timeView(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setText(formatTime(0));
        return view;
    }

    private static String formatTime(int millis) {
        // Integer division drops partial seconds, and minutes are not wrapped into hours: 125900
        // ms → 125 s → "02:05", 3723000 ms → "62:03".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; e.g. 40 dp at density 2.75 → 110 + 0.5 → 110 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

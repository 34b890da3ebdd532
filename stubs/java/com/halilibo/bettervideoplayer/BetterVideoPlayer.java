// Stand-in for the BetterVideoPlayer library (not served): an android.widget.VideoView under a
// toolbar. The callbacks come from the VideoView's own listeners; gestures and loading styles are
// not drawn.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.appcompat.R;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class BetterVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private final Toolbar toolbar;
    private BetterVideoCallback callback;
    private boolean autoPlay;
    private boolean prepared;
    private boolean loop;

    /**
     * Nothing here ever calls onBuffering, whereas the library reports buffering progress through
     * it.
     */
    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        toolbar = new Toolbar(new ContextThemeWrapper(context, R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        toolbar.setBackgroundColor(0x99000000);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setVisibility(GONE);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        videoView.setOnPreparedListener(mp -> {
            prepared = true;
            callback.onPrepared(this);
            if (autoPlay) start();
        });
        videoView.setOnCompletionListener(mp -> {
            if (loop) start();
            else callback.onCompletion(this);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            callback.onError(this, new Exception("media error " + what + "/" + extra));
            return true;
        });
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public void setSource(Uri source) {
        prepared = false;
        callback.onPreparing(this);
        videoView.setVideoURI(source);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay && prepared) start();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    private void start() {
        videoView.start();
        callback.onStarted(this);
    }

    public void pause() {
        videoView.pause();
        callback.onPaused(this);
    }

    public void reset() {
        videoView.stopPlayback();
        prepared = false;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showToolbar() {
        toolbar.setVisibility(VISIBLE);
    }

    /**
     * Only the toolbar is shown or hidden, with no seek bar or play button as in the library's own
     * controls.
     */
    public void toggleControls() {
        toolbar.setVisibility(toolbar.getVisibility() == VISIBLE ? GONE : VISIBLE);
        callback.onToggleControls(this, toolbar.getVisibility() == VISIBLE);
    }

    /**
     * Empty, so no swipe gestures are handled, whereas in the library this turns them on.
     */
    public void enableSwipeGestures() {
    }

    /**
     * The style is ignored, whereas the library uses it to change its loading indicator.
     */
    public void setLoadingStyle(int style) {
    }
}

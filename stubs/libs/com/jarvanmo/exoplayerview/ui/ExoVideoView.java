// Stand-in for jarvanmo ExoPlayerView's ExoVideoView (not served by any registry): a FrameLayout holding the player and a video area sized to the aspect ratio.
package com.jarvanmo.exoplayerview.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class ExoVideoView extends FrameLayout {
    private final View videoArea;
    private SimpleExoPlayer player;
    private float aspectRatio;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A plain black View with no video surface stands in for the picture, so nothing is drawn
        // from the stream, unlike the library's player view.
        videoArea = new View(context);
        videoArea.setBackgroundColor(Color.BLACK);
        addView(videoArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void initSelfPlayer() {
        setPlayer(ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getContext()), new DefaultTrackSelector(), new LoadControl() {
        }));
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void play(SimpleMediaSource source, boolean playWhenReady) {
        if (player == null) {
            initSelfPlayer();
        }
        player.setPlayWhenReady(playWhenReady);
        player.prepare(source.getUrl());
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void releaseSelfPlayer() {
        if (player != null) {
            player.release();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    // A ratio above 0 fits the video area to width / height inside the view; otherwise it fills the view.
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspectRatio > 0 && width > 0 && height > 0) {
            if (width > height * aspectRatio) {
                width = Math.round(height * aspectRatio);
            } else {
                height = Math.round(width / aspectRatio);
            }
            videoArea.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}

// Stand-in for jarvanmo ExoPlayerView's SimpleMediaSource (not served by any registry): the stream URL to play.
package com.jarvanmo.exoplayerview.ui;

public class SimpleMediaSource {
    private final String url;

    public SimpleMediaSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

// Stand-in for ExoPlayer 2's HttpDataSource (not served by any registry): its error for an HTTP status the stream URL answered with.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource {
    final class InvalidResponseCodeException extends IOException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode) {
            // No headers or DataSpec, unlike the library's.
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }
}

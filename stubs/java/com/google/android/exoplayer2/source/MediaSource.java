/* Stand-in for ExoPlayer 2.8's MediaSource: here a source is only the Uri that it plays. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}

// Stand-in for media3's IMA DAI URI builder (media3-exoplayer-ima, which no registry serves): builds the
// ssai:// URI that DefaultMediaSourceFactory hands to ImaServerSideAdInsertionMediaSource.Factory.
package androidx.media3.exoplayer.ima;

import android.net.Uri;
import android.text.TextUtils;

import androidx.media3.common.C;

import java.util.Collections;
import java.util.Map;

public final class ImaServerSideAdInsertionUriBuilder {

    private String assetKey;
    private Map<String, String> adTagParameters = Collections.emptyMap();
    private int format = C.CONTENT_TYPE_OTHER;

    public ImaServerSideAdInsertionUriBuilder setAssetKey(String assetKey) {
        this.assetKey = assetKey;
        return this;
    }

    public ImaServerSideAdInsertionUriBuilder setAdTagParameters(Map<String, String> adTagParameters) {
        this.adTagParameters = adTagParameters;
        return this;
    }

    public ImaServerSideAdInsertionUriBuilder setFormat(int format) {
        this.format = format;
        return this;
    }

    /** @throws IllegalStateException without an asset key, as a live stream needs one. */
    public Uri build() {
        // Only live streams can be built in this stub. Media3's builder also accepts a content
        // source ID with a video ID for on-demand streams.
        if (TextUtils.isEmpty(assetKey)) {
            throw new IllegalStateException("A live stream needs an asset key");
        }
        Uri.Builder builder = new Uri.Builder()
                .scheme(C.SSAI_SCHEME)
                .authority("dai")
                .appendQueryParameter("assetKey", assetKey)
                .appendQueryParameter("format", String.valueOf(format));
        for (Map.Entry<String, String> parameter : adTagParameters.entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return builder.build();
    }
}

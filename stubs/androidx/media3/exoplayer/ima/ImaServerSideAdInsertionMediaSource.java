// Stand-in for media3's IMA DAI media source (media3-exoplayer-ima, which no registry serves). Google's
// DAI service is not rebuilt: an asset key resolves to the stream <base URL><asset key>, where the base
// URL is the system property ima.dai.baseUrl (a run points it at this machine), and the stream plays
// through the content factory that Factory wraps, with no ads inserted. That factory infers the
// stream's type, as media3's HLS module is not served at this media3 version.
package androidx.media3.exoplayer.ima;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public final class ImaServerSideAdInsertionMediaSource {

    public static final String BASE_URL_PROPERTY = "ima.dai.baseUrl";

    public static final class AdsLoader {

        public static final class Builder {

            public Builder(Context context, AdViewProvider adViewProvider) {
            }

            /**
             * The given state is ignored here, while media3's builder restores the new loader from
             * it.
             */
            public Builder setAdsLoaderState(State state) {
                return this;
            }

            public AdsLoader build() {
                return new AdsLoader();
            }
        }

        /** What a loader hands to the next one; with no ads inserted there is nothing in it. */
        public static final class State {

            public interface Creator {
                State fromBundle(Bundle bundle);
            }

            public static final Creator CREATOR = bundle -> new State();

            public Bundle toBundle() {
                return new Bundle();
            }
        }

        public void setPlayer(Player player) {
        }

        public State release() {
            return new State();
        }
    }

    public static final class Factory implements MediaSource.Factory {

        private final MediaSource.Factory contentMediaSourceFactory;

        /**
         * The adsLoader is not kept, so it plays no part in any stream, unlike media3, where this
         * factory requests each stream through that loader.
         */
        public Factory(AdsLoader adsLoader, MediaSource.Factory contentMediaSourceFactory) {
            this.contentMediaSourceFactory = contentMediaSourceFactory;
        }

        @Override
        public MediaSource.Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
            contentMediaSourceFactory.setDrmSessionManagerProvider(provider);
            return this;
        }

        @Override
        public MediaSource.Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            contentMediaSourceFactory.setLoadErrorHandlingPolicy(policy);
            return this;
        }

        @Override
        public int[] getSupportedTypes() {
            return contentMediaSourceFactory.getSupportedTypes();
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            Uri uri = mediaItem.localConfiguration.uri;
            String stream = System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/dai/")
                    + uri.getQueryParameter("assetKey");
            return contentMediaSourceFactory.createMediaSource(mediaItem.buildUpon().setUri(stream).build());
        }
    }
}

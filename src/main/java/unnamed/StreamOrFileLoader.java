package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Adapts a stream factory and a file descriptor factory into one ImageSource factory. Either may
 * be null, but not both.
 */
public class StreamOrFileLoader<A> implements FetcherFactory<A, ImageSource> {
    public final FetcherFactory<A, InputStream> streamLoader;
    public final FetcherFactory<A, ParcelFileDescriptor> fileDescriptorLoader;

    public StreamOrFileLoader(FetcherFactory<A, InputStream> streamLoader,
            FetcherFactory<A, ParcelFileDescriptor> fileDescriptorLoader) {
        if (streamLoader == null && fileDescriptorLoader == null) {
            throw new NullPointerException("At least one of streamLoader and fileDescriptorLoader must be non null");
        }
        this.streamLoader = streamLoader;
        this.fileDescriptorLoader = fileDescriptorLoader;
    }

    @Override
    public Fetcher<ImageSource> fetch(A model, int width, int height) {
        Fetcher<InputStream> streamFetcher = null;
        Fetcher<ParcelFileDescriptor> fileDescriptorFetcher = null;
        if (streamLoader != null) {
            streamFetcher = streamLoader.fetch(model, width, height);
        }
        if (fileDescriptorLoader != null) {
            fileDescriptorFetcher = fileDescriptorLoader.fetch(model, width, height);
        }
        // Returns null only when neither delegate produced a fetcher, so a CombinedDataFetcher
        // always holds at least one non-null fetcher.
        if (streamFetcher != null || fileDescriptorFetcher != null) {
            return new CombinedDataFetcher(streamFetcher, fileDescriptorFetcher);
        }
        return null;
    }

    public static class CombinedDataFetcher implements Fetcher<ImageSource> {
        public final Fetcher<InputStream> streamFetcher;
        public final Fetcher<ParcelFileDescriptor> fileDescriptorFetcher;

        public CombinedDataFetcher(Fetcher<InputStream> streamFetcher,
                                   Fetcher<ParcelFileDescriptor> fileDescriptorFetcher) {
            this.streamFetcher = streamFetcher;
            this.fileDescriptorFetcher = fileDescriptorFetcher;
        }

        @Override
        public void cleanup() {
            // Both fetchers are cleaned up in turn, skipping whichever is absent.
            if (streamFetcher != null) {
                streamFetcher.cleanup();
            }
            if (fileDescriptorFetcher != null) {
                fileDescriptorFetcher.cleanup();
            }
        }

        @Override
        public ImageSource loadData(LoadPriority priority) throws IOException {
            InputStream is = null;
            ParcelFileDescriptor fileDescriptor = null;
            if (streamFetcher != null) {
                // A failed stream is rethrown only when there is no file descriptor fetcher to
                // fall back on.
                try {
                    is = streamFetcher.loadData(priority);
                } catch (Exception e) {
                    // Tolerated while the file descriptor fetcher may still succeed.
                    if (fileDescriptorFetcher == null) {
                        throw e;
                    }
                }
            }
            if (fileDescriptorFetcher != null) {
                // A failed file descriptor load is rethrown only when no stream was obtained. The
                // ImageSource may carry one or both sources.
                try {
                    fileDescriptor = fileDescriptorFetcher.loadData(priority);
                } catch (Exception e) {
                    // Tolerated when a stream has already been obtained.
                    if (is == null) {
                        throw e;
                    }
                }
            }
            return new ImageSource(is, fileDescriptor);
        }

        @Override
        public void cancel() {
            if (streamFetcher != null) {
                streamFetcher.cancel();
            }
            if (fileDescriptorFetcher != null) {
                fileDescriptorFetcher.cancel();
            }
        }

        @Override
        public String getId() {
            // Prefers the stream fetcher's id. This assumes at least one fetcher is non-null, as
            // fetch ensures.
            return streamFetcher != null ? streamFetcher.getId() : fileDescriptorFetcher.getId();
        }
    }
}

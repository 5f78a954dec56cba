/*
 * Lets Glide load a model either as an input stream or as a file descriptor by pairing the two
 * underlying loaders. getResourceFetcher asks each present loader for a fetcher and wraps them in
 * CombinedDataFetcher, which loads both sources into one ImageVideoWrapper and forwards cleanup
 * and cancel to each fetcher it holds.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

/**
 * Adapts a stream factory and a file descriptor factory into one ImageVideoWrapper factory.
 * Either may be null, but not both.
 */
public class StreamOrFileLoader<A> implements ModelLoader<A, ImageVideoWrapper> {
    public final ModelLoader<A, InputStream> streamLoader;
    public final ModelLoader<A, ParcelFileDescriptor> fileDescriptorLoader;

    public StreamOrFileLoader(ModelLoader<A, InputStream> streamLoader,
            ModelLoader<A, ParcelFileDescriptor> fileDescriptorLoader) {
        // Rejecting the all-null pair here means getResourceFetcher always has at least one loader
        // to ask.
        if (streamLoader == null && fileDescriptorLoader == null) {
            throw new NullPointerException("At least one of streamLoader and fileDescriptorLoader must be non null");
        }
        this.streamLoader = streamLoader;
        this.fileDescriptorLoader = fileDescriptorLoader;
    }

    @Override
    public DataFetcher<ImageVideoWrapper> getResourceFetcher(A model, int width, int height) {
        DataFetcher<InputStream> streamFetcher = null;
        DataFetcher<ParcelFileDescriptor> fileDescriptorFetcher = null;
        if (streamLoader != null) {
            streamFetcher = streamLoader.getResourceFetcher(model, width, height);
        }
        if (fileDescriptorLoader != null) {
            fileDescriptorFetcher = fileDescriptorLoader.getResourceFetcher(model, width, height);
        }
        // A loader may still return no fetcher for a given model; null is returned only when
        // neither yields one, so every CombinedDataFetcher built here holds at least one fetcher.
        if (streamFetcher != null || fileDescriptorFetcher != null) {
            return new CombinedDataFetcher(streamFetcher, fileDescriptorFetcher);
        }
        return null;
    }

    public static class CombinedDataFetcher implements DataFetcher<ImageVideoWrapper> {
        public final DataFetcher<InputStream> streamFetcher;
        public final DataFetcher<ParcelFileDescriptor> fileDescriptorFetcher;

        public CombinedDataFetcher(DataFetcher<InputStream> streamFetcher,
                                   DataFetcher<ParcelFileDescriptor> fileDescriptorFetcher) {
            this.streamFetcher = streamFetcher;
            this.fileDescriptorFetcher = fileDescriptorFetcher;
        }

        /**
         * Each present fetcher is cleaned up, whichever of them actually produced data.
         */
        @Override
        public void cleanup() {
            if (streamFetcher != null) {
                streamFetcher.cleanup();
            }
            if (fileDescriptorFetcher != null) {
                fileDescriptorFetcher.cleanup();
            }
        }

        /**
         * Tries the stream first, then the descriptor. If the stream fails and the descriptor
         * succeeds, the wrapper holds only the descriptor; if both succeed, it holds both. A
         * failure is rethrown only when no other source can still supply data.
         */
        @Override
        public ImageVideoWrapper loadData(Priority priority) throws Exception {
            InputStream is = null;
            ParcelFileDescriptor fileDescriptor = null;
            if (streamFetcher != null) {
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
                // ImageVideoWrapper may carry one or both sources.
                try {
                    fileDescriptor = fileDescriptorFetcher.loadData(priority);
                } catch (Exception e) {
                    // Tolerated when a stream has already been obtained.
                    if (is == null) {
                        throw e;
                    }
                }
            }
            // Either argument may be null here but not both, given the rethrow rules above.
            return new ImageVideoWrapper(is, fileDescriptor);
        }

        /**
         * Forwarded to each present fetcher, matching cleanup.
         */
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
            // The stream fetcher's id wins when present; otherwise the descriptor fetcher, which
            // getResourceFetcher guarantees is then non-null, supplies it.
            return streamFetcher != null ? streamFetcher.getId() : fileDescriptorFetcher.getId();
        }
    }
}

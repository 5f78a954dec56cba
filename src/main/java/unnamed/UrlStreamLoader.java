/*
 * Glide model loader that opens a GlideUrl as an InputStream through HttpUrlFetcher. Each factory
 * owns one ModelCache sized 500 and shares it with every loader it builds, so equal URLs resolve
 * to the first instance stored.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * A loader that caches GlideUrl models and opens them as InputStream data.
 */
public class UrlStreamLoader implements ModelLoader {
    public final ModelCache<GlideUrl, GlideUrl> cache;

    public UrlStreamLoader (ModelCache<GlideUrl, GlideUrl> cache) {
        this.cache = cache;
    }

    /**
     * The cache key uses width and height fixed at 0, so the requested size never splits entries.
     * A miss stores the URL as its own value, and a null cache skips caching.
     */
    public DataFetcher<InputStream> loadStream (GlideUrl u, int width, int height) {
        GlideUrl url = null;
        ModelCache<GlideUrl, GlideUrl> cached = this.cache;
        if (cached != null) {
            url = cached.get (u, 0, 0);
            if (url == null) {
                this.cache.put (u, 0, 0, u);
                url = u;
            }
        } else url = u;
        return new HttpUrlFetcher (url);
    }

    @Override
    public DataFetcher getResourceFetcher (Object model, int width, int height) {
        // The model must be a GlideUrl; any other type fails the cast.
        return this.loadStream ((GlideUrl) model, width, height);
    }

    public static class UrlStreamLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        public final ModelCache<GlideUrl, GlideUrl> cache = new ModelCache<> (500);

        public UrlStreamLoaderFactory () {
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build (Context context, GenericLoaderFactory multiFactory) {
            return new UrlStreamLoader (this.cache);
        }

        @Override
        public void teardown () {
        }
    }
}

package unnamed;

import android.content.Context;

import java.io.InputStream;

/**
 * A loader that caches xu models and opens them as InputStream data.
 */
public class UrlStreamLoader implements f80 {
    public final e80<xu, xu> cache;

    public UrlStreamLoader (e80<xu, xu> cache) {
        this.cache = cache;
    }

    /**
     * width and height never reach the cache, which is always queried with 0, 0. So one model maps
     * to one entry at any size, and on a null lookup the model itself is used.
     */
    public jg<InputStream> loadStream (xu u, int width, int height) {
        xu url = null;
        e80<xu, xu> cached = this.cache;
        if (cached != null) {
            url = cached.a (u, 0, 0);
            if (url == null) {
                this.cache.b (u, 0, 0, u);
                url = u;
            }
        } else url = u;
        return new ix (url);
    }

    @Override
    public jg a (Object model, int width, int height) {
        return this.loadStream ((xu) model, width, height);
    }

    public static class UrlStreamLoaderFactory implements g80<xu, InputStream> {
        /**
         * Built once per factory; every loader this factory creates shares this same instance.
         */
        public final e80<xu, xu> cache = new e80<> (500);

        public UrlStreamLoaderFactory () {
        }

        @Override
        public f80<xu, InputStream> a (Context context, lt multiFactory) {
            return new UrlStreamLoader (this.cache);
        }

        @Override
        public void teardown () {
        }
    }
}

package unnamed;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

/**
 * Disk cache stored in the application's cache directory, inside the given
 * subdirectory when a name is provided.
 */
public final class ImageDiskCache extends DiskLruCacheFactory {
    /** Default directory name used. */
    public static final String DEFAULT_DISK_CACHE_DIR = "image_manager_disk_cache";
    /** Default disk cache size in bytes. */
    public static final int DEFAULT_DISK_CACHE_SIZE = 250 * 1024 * 1024;

    /**
     * Create a disk cache with a default name and size in the default cache directory.
     *
     * @param context context the cache dir is based on
     */
    public ImageDiskCache(final Context context) {
        // The default size is 250 * 1024 * 1024 = 262,144,000 bytes, which fits in an int.
        this(context, DEFAULT_DISK_CACHE_DIR, DEFAULT_DISK_CACHE_SIZE);
    }

    /**
     * Create a disk cache with a defined size and name in the default cache directory.
     *
     * @param context    context the cache dir is based on
     * @param dirName    dir name to use
     * @param cacheSize  cache size to use
     */
    public ImageDiskCache(final Context context, final String dirName, final int cacheSize) {
        // The directory is resolved on each getCacheDirectory call, not at construction.
        super(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                File file = context.getCacheDir();
                
                // A null cache directory is passed on as null. A null dirName uses the cache
                // directory itself.
                if (file == null) {
                    return null;
                } else if (dirName != null) {
                    return new File(file, dirName);
                } else {
                    return file;
                }
            }
        }, cacheSize);
    }
}

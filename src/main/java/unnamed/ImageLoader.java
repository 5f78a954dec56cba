/*
 * A process-wide singleton that starts a new thread for each load call. The thread checks
 * ImageCache first; otherwise it downloads and decodes the URL and caches any non-null result. An
 * ImageView target is updated on the main thread through mHandler, optionally fading in. The
 * listener is called on the worker thread, so it may run before the image is shown.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.URL;

/**
 * サムネイル画像ローダー。URLの画像をワーカースレッドで取得し、ImageCacheに保持する
 */
public class ImageLoader {

    /**
     * 読み込み結果の通知先。通知はワーカースレッドから行う
     */
    public interface ImageLoadListener {
        void onThumbnailLoaded(String url, RelativeLayout layout, Bitmap bitmap);

        void onThumbnailFailed(ImageLoader loader, OutOfMemoryError e, String url, String msg, Bitmap bitmap, View view);
    }

    private static ImageLoader instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mAnimated = false;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void setAnimated(boolean animated) {
        mAnimated = animated;
    }

    /**
     * 画像を読み込む。ImageViewが対象のときは読み込んだ画像をそのViewに表示する
     */
    public void load(final String url, final ImageLoadListener listener, final View target) {
        // Read once here, so a later setAnimated does not affect loads already started.
        final boolean animated = mAnimated;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageCache.getBitmap(url);
                try {
                    if (bitmap == null) {
                        InputStream in = new URL(url).openStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        // A stream that does not decode yields null, which is not cached, so the
                        // next load of that URL goes to the network again.
                        if (bitmap != null) {
                            ImageCache.putBitmap(url, bitmap);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // Out of memory is reported only through onThumbnailFailed, and
                    // onThumbnailLoaded is skipped.
                    listener.onThumbnailFailed(ImageLoader.this, e, url, e.getMessage(), null, target);
                    return;
                } catch (Exception e) {
                    // Other failures are only logged. The load continues with a null bitmap, so
                    // onThumbnailLoaded receives null.
                    DebugLog2.logThrowable(e);
                }
                if (target instanceof ImageView && bitmap != null) {
                    final Bitmap shown = bitmap;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageView) target).setImageBitmap(shown);
                            if (animated) {
                                // Fades from transparent to opaque over 300 ms.
                                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                                fade.setDuration(300);
                                target.startAnimation(fade);
                            }
                        }
                    });
                }
                // A RelativeLayout target is passed on; any other target becomes null.
                listener.onThumbnailLoaded(url, target instanceof RelativeLayout ? (RelativeLayout) target : null, bitmap);
            }
        }).start();
    }
}

/*
 * Draws one flyer page image inside a view that ChirashiView owns. refresh starts a one-off
 * background thread that fetches the image at document.getPageUrl(page) and posts the result back
 * through chirashiView.handler. loading, bitmap and recycled are therefore only changed on the UI
 * thread. recycle frees the bitmap and blocks further loads. onDraw scales the image to fit,
 * aligning two-page spreads at the spine.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * チラシの1ページを描くビュー。ページの大きさで配置され、ページ画像を読み込んで縦横比を保って描く。
 * 見開きの左側のページは右寄せ、右側のページは左寄せにして、綴じ目で合わせる。
 */
public class ChirashiTileView extends View {
    public ChirashiView chirashiView;
    public ChirashiDocument document;
    public int page;
    /**
     * True for the left page of a spread, which onDraw pushes to the right edge.
     */
    public boolean primary;
    public Bitmap bitmap;
    /**
     * Set while a fetch is in flight, so repeated refresh calls start only one thread.
     */
    public boolean loading;
    public boolean recycled;
    public OnTileLoadListener tileLoadListener;
    public Rect drawRect = new Rect();

    public ChirashiTileView(Context context, ChirashiView chirashiView, ChirashiDocument document, int page, boolean primary) {
        super(context);
        this.chirashiView = chirashiView;
        this.document = document;
        this.page = page;
        this.primary = primary;
    }

    public void setOnChirashiTileLoadListener(OnTileLoadListener listener) {
        tileLoadListener = listener;
    }

    /**
     * 未読み込みなら読み込みを始め（失敗したら次の refresh でやり直す）、描き直す。UIスレッドで呼ぶ。
     */
    public void refresh() {
        // A fetch starts only when there is no image, none in flight, the tile is not recycled and
        // the document is not cancelled. A failed fetch clears loading without setting bitmap, so
        // the next refresh tries again.
        if (null == bitmap && !loading && !recycled && !document.cancelled) {
            loading = true;
            final String url = document.getPageUrl(page);
            new Thread() {
                @Override
                public void run() {
                    Bitmap loaded = null;
                    try {
                        loaded = BitmapLoader.load(url);
                    } catch (Exception e) {
                        DebugLog2.logThrowable(e);
                    }
                    final Bitmap result = loaded;
                    // The bitmap goes back to the UI thread before any field is touched, because
                    // invalidate and the listener must run there.
                    chirashiView.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                            // A tile recycled during the fetch drops the result, so it never shows
                            // an image again.
                            if (null == result || recycled) {
                                return;
                            }
                            bitmap = result;
                            invalidate();
                            if (null != tileLoadListener) {
                                tileLoadListener.onTileLoaded();
                            }
                        }
                    });
                }
            }.start();
        }
        // Runs even when no fetch starts, so an already loaded bitmap is redrawn.
        invalidate();
    }

    /** 画像を捨てる。以後は読み込まない */
    public void recycle() {
        recycled = true;
        if (null != bitmap) {
            // Frees the pixel memory at once. bitmap is set to null so onDraw draws nothing
            // instead of using a recycled bitmap.
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (null == bitmap) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // 縦横比を保って収まる大きさ
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        int dw = (int) (bitmap.getWidth() * scale);
        int dh = (int) (bitmap.getHeight() * scale);
        int left = (w - dw) / 2;
        // In a two-page spread the left page goes flush right and the right page flush left, so
        // the pages meet in the middle with no gap.
        if (2 == chirashiView.pageCount) {
            left = primary ? w - dw : 0;
        }
        int top = (h - dh) / 2;
        drawRect.set(left, top, left + dw, top + dh);
        canvas.drawBitmap(bitmap, null, drawRect, null);
    }
}

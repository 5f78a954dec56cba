/*
 * Shared singleton whose context is reset to the application context on every getInstance call.
 * Each task names its thread in its comment: runBackgroundTask only requests a garbage collection,
 * and runForegroundTask clears ImageCache.
 */
package unnamed;

import android.content.Context;

/**
 * ビューアの開始時と終了時に、画像のメモリを空ける。
 */
public class BackgroundTaskHelper {
    public static BackgroundTaskHelper instance;
    public Context context;

    public static BackgroundTaskHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundTaskHelper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** ワーカースレッドで呼ぶ */
    public void runBackgroundTask() {
        // System.gc() is only a request; the VM may ignore it.
        System.gc();
    }

    /** UIスレッドで呼ぶ：一覧のサムネイルのキャッシュを捨てる */
    public void runForegroundTask() {
        // ImageCache is cleared from the UI thread, as this method's comment requires.
        ImageCache.clear();
    }
}

/*
 * WebViewClient that watches page loading for a fixed timeout on a background thread. startTimer
 * records the start time, creates a Handler on the calling thread and launches TimerThread.
 * TimerThread polls the clock until more than 60 seconds pass and then posts a message. The
 * handler stops the WebView and shows a dialog whose button finishes the activity, while stopTimer
 * or cancelTimer end the polling early.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.izumi.app.chirashi.android.R;

public class TimeoutWebViewClient extends WebViewClient {
    public Activity activity;
    public WebView webView;

    public TimeoutWebViewClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    // タイムアウト処理の状態
    public Boolean timedOut = false;

    // 開始時刻の保持
    public Time startTime = new Time();
    public Time currentTime = new Time();

    // メッセージハンドラ
    public Handler timeoutHandler = null;

    // タイムアウト監視スレッド
    public TimerThread timerThread = null;

    // タイムアウト処理を停止
    public void stopTimer() {
        // Setting timedOut makes the loop exit on its next check without posting.
        timedOut = true;
        timerThread = null;
    }

    /**
     * Clearing the handler both ends the loop and skips the post, since the loop condition and the
     * send each check it.
     */
    public void cancelTimer() {
        timeoutHandler = null;
        Thread thread = timerThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    // エラーダイアログ(エラーの場合)
    public final void showErrorDialog() {
        AlertDialogHelper.showAlert(
            activity,
            "",
            LaunchNavigator.getTimeoutMessageId(),
            R.string.dialog_button_close,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            }
        );
    }

    // タイムアウト処理を開始
    public void startTimer() {
        // 開始時刻の保持
        startTime.setToNow();
        // Both times start out equal, so elapsed time counts from this call. A second call
        // restarts the count and launches another thread.
        currentTime.setToNow();

        // メッセージハンドラ
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // アクティビティがすでに終了状態の場合は何もしない
                if (activity.isFinishing()) {
                    return;
                }
                    // ページの読み込み停止
                if (webView != null) {
                    webView.stopLoading();
                }
                // エラーダイアログを表示(タイムアウトのエラー)
                showErrorDialog();
            }
        };

        // timedOut is cleared only here, so a timer that was stopped can be started again.
        timedOut = false;

        // タイムアウト監視スレッドを開始
        timerThread = new TimerThread();
        timerThread.start();
    }

    public class TimerThread extends Thread {

        @Override
        public void run() {

            // タイムアウトか読み込み完了のフラグがセットされたらスレッドを抜け
            while (!timedOut && timeoutHandler != null) {

                // 現在時刻と開始時刻をミリ秒に統一して比較
                long cMillis = currentTime.toMillis(true);
                // Readings below zero are skipped without updating currentTime.
                long sMillis = startTime.toMillis(true);

                // エラーチェック
                if (cMillis < 0 || sMillis < 0) {
                    continue;
                }
                // タイムアウト時間を設定
                if (cMillis - sMillis > 60000) {
                    // メッセージハンドラを呼び出し(タイムアウトダイアログ表示)
                    if (timeoutHandler != null) {
                        // Elapsed time must exceed 60000 ms. A start at 10:00:00 and a reading at
                        // 10:01:01 give 61000 and post message 1; exactly 60000 does not. The
                        // message is handled on the Handler's thread, not on this one.
                        timeoutHandler.sendMessage(Message.obtain(timeoutHandler, 1));
                    }
                    // Setting the flag right after posting limits each run to one message.
                    timedOut = true;
                } // end if

                // stopTimer()で停止したか判定
                if (timedOut) {
                    timerThread = null;
                } // end if

                // 現在の時刻を保存
                currentTime.setToNow();
            } // end while
        } // end run
    } // end TimerThread
}

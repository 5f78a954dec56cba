/*
 * Dialog that shows the "message" extra of an intent, with close and show buttons. Show starts
 * PushBaseActivity with the stored intent's extras. Close and the back key broadcast APP_FINISH
 * when AppLifecycle reports the app is not running. Every exit path goes through dismissPosting,
 * which clears the static visible flag before dismissing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.PushBaseActivity;

public class PostingDialog extends Dialog implements View.OnClickListener {

    public Intent intent;
    public Context context;
    public static PostingDialog current;
    public static boolean visible = false;

    public PostingDialog(Context context, Intent intent) {
        super(context, R.style.PostingDialogTheme);
        this.context = context;
        PostingDialog.current = this;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.postingClose) {
            notifyAppFinish();
        } else if (id == R.id.postingShow) {
            // With a null stored intent, the show button only dismisses the dialog.
            if (this.intent != null) {
                Intent intent = new Intent(this.context, PushBaseActivity.class);
                intent.putExtras(this.intent);
                this.context.startActivity(intent);
            }
        }
        dismissPosting();
    }

    public final void notifyAppFinish() {
        if (!AppLifecycle.isRunning(context)) {
            Intent finish = new Intent();
            finish.setAction("APP_FINISH");
            context.sendBroadcast(finish);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissPosting();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        // Any exception during setup, such as a null intent or a missing view, is caught, and the
        // dialog is then not shown.
        try {
            Dialog dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.posting_dialog);
            String message = this.intent.getStringExtra("message");
            TextView tv;
            tv = (TextView) this.findViewById(R.id.postingMessage);
            tv.setText(message);
            tv = (TextView) this.findViewById(R.id.postingClose);
            // Both listeners are the static current instance, which is the most recently
            // constructed PostingDialog and not necessarily this one.
            tv.setOnClickListener(PostingDialog.current);
            tv = (TextView) this.findViewById(R.id.postingShow);
            tv.setOnClickListener(PostingDialog.current);
            super.show();
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyAppFinish();
            dismissPosting();
        }
        // Returning false leaves the key event unconsumed, even after the back key has dismissed
        // the dialog.
        return false;
    }

    public final void dismissPosting() {
        PostingDialog.visible = false;
        dismiss();
    }
}

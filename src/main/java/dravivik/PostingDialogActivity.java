/*
 * Hosts a PostingDialog built from the launching intent and finishes when the dialog is dismissed;
 * PostingDialog.visible is true from after showing until dismissal.
 */
package dravivik;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import unnamed.PostingDialog;
import unnamed.AlertDialogHelper;
import unnamed.AppInitializer;

/**
 * 投稿ダイアログ用Activity
 *
 */
public class PostingDialogActivity extends ShufooBaseActivity {

    @Override
    public boolean shouldRefresh() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        try {
            // onCreate already runs on the UI thread, so runOnUiThread runs this at once, and the
            // dialog is shown before the initialization check below.
            runOnUiThread(new Runnable() {
                public void run() {
                    showDialog(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!ShufooAspApp.getInstance().initialized) {
            // Initializes the app only when ShufooAspApp reports it has not been initialized.
            AppInitializer.initialize(this);
        }    
    }

    public final void showDialog(Intent intent) {
        if (intent == null) {
            return;
        }

        PostingDialog dialog = new PostingDialog(this, intent);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the shared visible flag before finishing, so it never stays true after
                // this activity ends.
                PostingDialog.visible = false;
                finish();
            }
        });
        // The dialog cannot be cancelled, so only an explicit dismissal reaches the listener that
        // finishes the activity.
        dialog.setCancelable(false);
        dialog.show();
        AlertDialogHelper.centerDialog(dialog);
        // Set only after show and centerDialog have completed.
        PostingDialog.visible = true;
    }
}

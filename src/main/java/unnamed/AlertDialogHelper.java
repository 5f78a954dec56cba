/*
 * Builds and shows dialogs in one call. Every one-button and two-button overload ends in the
 * full-argument showAlert or showTwoButtonDialog, after resolving resource IDs with
 * context.getString. Progress dialogs are reused while still showing and cannot be cancelled with
 * the back key, and dismissProgress returns null so callers can clear their field in the same
 * statement. Both update dialogs open the store URL from Update; the recommended one reports its
 * closing to the activity through Callback, while the forced one keeps itself open.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.TextView;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.model.settings.Update;

/**
 * アラートダイアログ・プログレスダイアログの表示を提供する。
 */
public class AlertDialogHelper {

	/**
	 * アップデートダイアログを閉じたことを受け取る画面。
	 */
	public interface Callback {
		/**
		 * Called from showUpdateDialog's dismiss listener, whichever way that dialog was closed.
		 */
		void onUpdateDialogClosed();
	}

	/**
	 * ボタン1つのダイアログを表示する。
	 *
	 * @param context  コンテキスト
	 * @param title    タイトル
	 * @param message  メッセージ
	 * @param buttonId ボタンの文言
	 * @param listener ボタン押下時の処理（null可）
	 * @param dismissListener ダイアログを閉じた時の処理（null可）
	 * @return 表示したダイアログ
	 */
	public static AlertDialog showAlert(Context context, String title, String message, int buttonId,
			DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
		// The dialog is shown before it is returned, so callers get a live dialog; the context
		// must be able to host a window, such as an Activity.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(buttonId, listener)
				.setOnDismissListener(dismissListener)
				.create();
		dialog.show();
		return dialog;
	}

	public static AlertDialog showAlert(Context context, String title, String message, int buttonId,
			DialogInterface.OnClickListener listener) {
		// Same as passing a null dismiss listener.
		return showAlert(context, title, message, buttonId, listener, null);
	}

	public static AlertDialog showAlert(Context context, String title, int messageId, int buttonId,
			DialogInterface.OnClickListener listener) {
		// Only the message comes from a resource; an unknown ID makes getString throw
		// Resources.NotFoundException.
		return showAlert(context, title, context.getString(messageId), buttonId, listener, null);
	}

	public static AlertDialog showAlert(Context context, String title, int messageId, int buttonId,
			DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
		return showAlert(context, title, context.getString(messageId), buttonId, listener, dismissListener);
	}

	public static AlertDialog showAlert(Context context, int titleId, int messageId, int buttonId,
			DialogInterface.OnClickListener listener) {
		// Both title and message come from resource IDs.
		return showAlert(context, context.getString(titleId), context.getString(messageId), buttonId, listener, null);
	}

	/**
	 * ボタン2つのダイアログを表示する。
	 *
	 * @param negativeText    1つ目（否定）のボタンの文言
	 * @param negativeListener 1つ目のボタン押下時の処理（null可）
	 * @param positiveText    2つ目（肯定）のボタンの文言
	 * @param positiveListener 2つ目のボタン押下時の処理（null可）
	 * @param dismissListener ダイアログを閉じた時の処理（null可）
	 * @param cancelable      戻るキーで閉じられるか
	 * @return 表示したダイアログ
	 */
	public static AlertDialog showTwoButtonDialog(Context context, String title, String message,
			String negativeText, DialogInterface.OnClickListener negativeListener,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnDismissListener dismissListener, boolean cancelable) {
		// Listeners are attached by role, so each receives clicks on its own button; a null
		// listener leaves the button just closing the dialog.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(negativeText, negativeListener)
				.setPositiveButton(positiveText, positiveListener)
				.setOnDismissListener(dismissListener)
				.setCancelable(cancelable)
				.create();
		dialog.show();
		return dialog;
	}

	public static AlertDialog showTwoButtonDialog(Context context, String title, String message,
			String negativeText, DialogInterface.OnClickListener negativeListener,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnDismissListener dismissListener) {
		// Defaults to cancelable.
		return showTwoButtonDialog(context, title, message, negativeText, negativeListener,
				positiveText, positiveListener, dismissListener, true);
	}

	public static AlertDialog showTwoButtonDialog(Context context, String title, String message,
			String negativeText, DialogInterface.OnClickListener negativeListener,
			String positiveText, DialogInterface.OnClickListener positiveListener) {
		// No dismiss listener, and cancelable.
		return showTwoButtonDialog(context, title, message, negativeText, negativeListener,
				positiveText, positiveListener, null, true);
	}

	public static AlertDialog showTwoButtonDialog(Context context, int titleId, int messageId,
			int negativeId, DialogInterface.OnClickListener negativeListener,
			int positiveId, DialogInterface.OnClickListener positiveListener) {
		// All four strings come from resource IDs; no dismiss listener, and cancelable.
		return showTwoButtonDialog(context, context.getString(titleId), context.getString(messageId),
				context.getString(negativeId), negativeListener, context.getString(positiveId), positiveListener, null, true);
	}

	/**
	 * プログレスダイアログを表示する。表示中のダイアログがあればそれを返す。
	 *
	 * @param current     表示中のダイアログ（null可）
	 * @param title       タイトル
	 * @param message     メッセージ
	 * @param cancelText  キャンセルボタンの文言（null ならボタンなし）
	 * @param cancelListener キャンセルボタン押下時の処理（null可）
	 * @return 表示中のダイアログ
	 */
	public static ProgressDialog showProgressDialog(Context context, ProgressDialog current, String title,
			String message, String cancelText, DialogInterface.OnClickListener cancelListener) {
		// A still-showing dialog is handed back, so repeated calls never stack a second one; a
		// dismissed one is replaced by a new dialog.
		if (current != null && current.isShowing()) {
			return current;
		}
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// It can't be cancelled with the back key; it closes through dismissProgress or the
		// optional button.
		dialog.setCancelable(false);
		if (cancelText != null) {
			// A dialog button closes the dialog after cancelListener runs.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, cancelListener);
		}
		dialog.show();
		return dialog;
	}

	public static ProgressDialog showProgressDialog(Context context, ProgressDialog current, String message,
			String title) {
		// This overload takes the message before the title, unlike the others, and shows no cancel
		// button.
		return showProgressDialog(context, current, title, message, null, null);
	}

	public static ProgressDialog showProgressDialog(Context context, ProgressDialog current, String title,
			int messageId, int cancelButtonId, DialogInterface.OnClickListener cancelListener) {
		// Message and cancel text both come from resources, so this overload always shows a cancel
		// button.
		return showProgressDialog(context, current, title, context.getString(messageId),
				context.getString(cancelButtonId), cancelListener);
	}

	/**
	 * プログレスダイアログを閉じる。
	 *
	 * @return 常に null
	 */
	public static ProgressDialog dismissProgress(ProgressDialog dialog) {
		// Does nothing for null or for a dialog that is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Callers assign the result back, e.g. mProgress = dismissProgress(mProgress), so the
		// field stops holding the closed dialog.
		return null;
	}

	/**
	 * 表示したダイアログのメッセージを中央寄せにする。
	 */
	public static void centerDialog(Dialog dialog) {
		// The message view is looked up in the dialog's current content; if it is not there, the
		// gravity is left unchanged, so call this after show().
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		if (message != null) {
			message.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * 推奨アップデートのダイアログを表示する。「アップデート」でストアを開き、閉じると
	 * 画面の Callback に通知する。
	 */
	public static AlertDialog showUpdateDialog(final Activity activity, final Update update) {
		// The dialog has an empty title and can't be cancelled with the back key; the close button
		// has no listener, so it only dismisses, which still fires the dismiss listener below.
		return showTwoButtonDialog(activity, "", activity.getString(R.string.message_update_recommend),
				activity.getString(R.string.dialog_button_close), null,
				activity.getString(R.string.dialog_button_update), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openStore(activity, update);
					}
				}, new DialogInterface.OnDismissListener() {
					// Runs on every dismissal, including after the update button opens the store;
					// the activity must implement Callback, or the cast throws ClassCastException.
					@Override
					public void onDismiss(DialogInterface dialog) {
						((Callback) activity).onUpdateDialogClosed();
					}
				}, false);
	}

	/**
	 * 強制アップデートのダイアログを表示する。閉じることはできず、ボタンでストアを開く。
	 */
	public static AlertDialog createUpdateDialog(final Activity activity, final Update update) {
		// The Builder gets a null listener, which is replaced after show(), because a click
		// through a Builder listener would also dismiss the dialog.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(R.string.message_update_force)
				.setPositiveButton(R.string.dialog_button_update, null)
				.setCancelable(false)
				.create();
		// getButton returns null until the dialog is shown, so show() has to come first.
		dialog.show();
		// ボタンを押してもダイアログを閉じない
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// The dialog stays up after the store opens, so it still blocks the screen when
				// the user returns.
				openStore(activity, update);
			}
		});
		return dialog;
	}

	/**
	 * ストアのアプリページを開く。
	 */
	public static void openStore(Activity activity, Update update) {
		// A null store URL makes Uri.parse throw, and if no activity can handle the URI,
		// startActivity throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getStoreurl())));
	}
}

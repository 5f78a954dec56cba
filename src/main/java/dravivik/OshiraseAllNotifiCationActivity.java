package dravivik;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.util.UrlLinkUtils;

import unnamed.ActivityHelper;
import unnamed.AlertDialogHelper;
import unnamed.AppState;
import unnamed.ContentsBean;
import unnamed.DebugLog2;
import unnamed.ImageCache;
import unnamed.OshiraseFetcher;
import unnamed.StringUtils;

/**
 * Activity for dispatching push noti calls.
 */
public class OshiraseAllNotifiCationActivity extends ShufooBaseActivity
    implements unnamed.OshiraseFetcher.OshiraseFetchListener
{
    public String contentId;
    public String type;

    public ProgressDialog progressDialog;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 画像キャッシュ
        ImageCache.clear();

        setContentView(R.layout.asp_launch);
        ActivityHelper.setup(this);

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is fetched and the screen stays on the launch layout.
        if (null != bundle)
        {
        	type = bundle.getString("type");
            contentId = bundle.getString("contentid");
            loadNotifications();
        }
    }

    public final void loadNotifications()
    {
        showProgressDialog();
        try
        {
            String areaId = AppState.getInstance().getAreaId();
            int dpi = getResources().getDisplayMetrics().densityDpi;
            // The result arrives in onOshiraseFetched, which also dismisses the progress dialog.
            new OshiraseFetcher().fetch(OshiraseAllNotifiCationActivity.this,
                this, areaId, "", dpi, true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // If the fetch cannot start, only the dialog is dismissed. The activity stays open
            // with no alert. The isFinishing check skips the dismissal for a finishing activity.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
            {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onOshiraseFetched(ArrayList<ContentsBean> valuelist, Exception exception)
    {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
        {
            progressDialog.dismiss();
        }
        if (exception != null)
        {
            DebugLog2.logThrowable(exception);
            // Close ends the screen, and retry runs loadNotifications again, which reopens the
            // progress dialog.
            AlertDialogHelper.showTwoButtonAlert(OshiraseAllNotifiCationActivity.this, "",
                getResources().getString(R.string.message_network_non), getResources().getString(
                    R.string.dialog_button_close), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface alertdialog, int arg1)
                {
                    OshiraseAllNotifiCationActivity.this.finish();
                }
            }, getResources().getString(R.string.dialog_button_research),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface alertdialog, int arg1)
                    {
                        OshiraseAllNotifiCationActivity.this.loadNotifications();
                    }
                });

        }
        else if (valuelist == null)
        {
            // A null list with no error opens the list screen for this push type.
            OshiraseListActivity.startWithPushType(OshiraseAllNotifiCationActivity.this, type);
            this.finish();
        }
        else
        {
            ContentsBean bean = null;
            for (ContentsBean oshirase : valuelist)
            {
                // The first item whose content id matches is used.
                if (contentId.equals(oshirase.getContentId()))
                {
                    bean = oshirase;
                    break;
                }
            }

            NotificationManager nm = (NotificationManager)getSystemService(
                Context.NOTIFICATION_SERVICE);
            // Clears the posted notification for this push. "idoshirase" uses one id and every
            // other type uses the other.
            if ("idoshirase".equals(type))
                nm.cancel(400021);
            else
                nm.cancel(400022);

            if (bean == null)
            {
                OshiraseListActivity.startWithPushType(OshiraseAllNotifiCationActivity.this, type);
            }
            else
            {
                String url = bean.getLinkUrl();
                // Only non-empty Shufoo URLs go to LaunchActivity. Other URLs go to the web view
                // or the contents screen, depending on the resource flag.
                if (StringUtils.isNotEmpty(url) && UrlLinkUtils.isAspUrl(url))
                {
                    LaunchActivity.startWithCampaignUrl(OshiraseAllNotifiCationActivity.this, url);
                }
                else
                {
                    if (getResources().getBoolean(R.bool.launchWebViewOnClickOshiraseList))
                        WebViewActivity.launchWithPushType(OshiraseAllNotifiCationActivity.this, url, type);
                    else OshiraseContentsActivity.startWithPushType(
                            OshiraseAllNotifiCationActivity.this, type, bean);
                }
            }
            // Every path without an error ends this screen once the next one is started.
            this.finish();
        }
    }

    public final void showProgressDialog()
    {
        progressDialog = AlertDialogHelper.showCancelableProgressDialog(this, progressDialog,
            "", R.string.message_get_data, R.string.dialog_button_cancel,
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Cancelling the fetch falls back to the general list screen.
                    OshiraseListActivity.start(OshiraseAllNotifiCationActivity.this);
                    OshiraseAllNotifiCationActivity.this.finish();
                }
            });
    }
}

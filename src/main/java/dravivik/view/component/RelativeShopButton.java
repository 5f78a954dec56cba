package dravivik.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

import jp.co.izumi.app.chirashi.android.R;

import unnamed.AppState;
import unnamed.DebugLog2;
import unnamed.MenuHelper;
import unnamed.SessionInfo;
import unnamed.StringUtils;

/**
 * クーポン連携ボタン
 *
 */
public class RelativeShopButton extends CustomImageView {
    public Context context;

    public TypedArray attributes;

    public RelativeShopButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeShopButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In edit mode context and attributes stay null.
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        this.attributes = context.obtainStyledAttributes(attrs, R.styleable.RelativeShopButton);
    }

    public final String buildShopUrl(String baseUrlStr) {
        Uri uri = Uri.parse(baseUrlStr);

        //リンクを作成
        //パラメータを付加
        Uri.Builder build = uri.buildUpon().appendQueryParameter("suid",
                MenuHelper.getSuid(context));

        if (AppState.getInstance().hasUserHash()
                || SessionInfo.isEnabled()) {
            build.appendQueryParameter("h1", AppState.getInstance().getUserHash());
        }
        uri = build.build();

        String urlStr = uri.toString();
        DebugLog2.logMessage(urlStr);
        return urlStr;
    }

    public void openUrl(String baseUrlStr) {
        if (StringUtils.isEmpty(baseUrlStr)) {
            return;
        }

        String urlStr = baseUrlStr;
        // Attribute index 0 defaults to 0; only 1 adds the parameters, any other value opens the
        // URL unchanged.
        int backTarget = attributes.getInt(0, 0);

        if (backTarget == 1) {
             urlStr = buildShopUrl(baseUrlStr);

            DebugLog2.logMessage("クーポン連携ページです;\n" + urlStr);
        }
        startViewIntent(urlStr);
    }

    public final void startViewIntent(String urlStr){
        // Throws ClassCastException if the view was inflated with a non-Activity context.
        Activity activity = (Activity)context;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        // NEW_TASK lets the viewer open in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}

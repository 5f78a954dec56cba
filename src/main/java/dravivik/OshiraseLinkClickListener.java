/*
 * Handles a tap on a notice row's image. Coupon notices only open a confirmation dialog. Other
 * notices open their link in another app and then log the tap. The public fields are read back by
 * CouponUseDialogListener, which passes the adapter, shop id and notice on to
 * ShopItemAdapter.requestRead.
 */
package dravivik;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.net.URLEncoder;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.model.oshirase.Oshirase;

import unnamed.AlertDialogHelper;
import unnamed.AppConfig;
import unnamed.AspLogSender;
import unnamed.MenuHelper;
import unnamed.ViewHelper;

public class OshiraseLinkClickListener implements View.OnClickListener {
    public final Oshirase oshirase;
    public final String shopId;
    public final String linkUrl;
    public final String image;
    public final String contentId;
    public final ShopItemAdapter adapter;

    public OshiraseLinkClickListener(ShopItemAdapter adapter, Oshirase item, String shopId,
                              String itemLinkUrl1, String itemImage, String contentId) {
        this.adapter = adapter;
        this.oshirase = item;
        this.shopId = shopId;
        this.linkUrl = itemLinkUrl1;
        this.image = itemImage;

        this.contentId = contentId;
    }

    @Override
    public void onClick(View view) {
        ViewHelper.onClickEffect(view);

        // Coupon notices stop here whether or not the dialog shows. It shows only for an unused
        // coupon that has no limit (limit at or below zero) or has stock left. For example, limit
        // 5 with remnant 0 shows nothing.
        if (oshirase.hasTear()) {
            if (!oshirase.isTeared() && (oshirase.getLimitNumber() <= 0 || oshirase.getRemnant() > 0)) {
                AlertDialogHelper.showTwoButtonDialog(
                        ShopItemAdapter.getActivity(adapter),
                        R.string.in_app_coupon,
                        R.string.message_use_coupon,
                        R.string.use_now,
                        new CouponUseDialogListener(this),
                        R.string.later, null);
            }
            return;
        }

        String itemLinkUrl;
        // Falls back to the image URL when the notice has no link URL.
        if (!TextUtils.isEmpty(linkUrl)) {
            itemLinkUrl = linkUrl;
        } else {
            itemLinkUrl = image;
        }

        String apiLinkUrl = MenuHelper.resolveUrl(ShopItemAdapter.getActivity(adapter), itemLinkUrl,
                ShopItemAdapter.getActivity(adapter).getResources().getDisplayMetrics().densityDpi);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(apiLinkUrl));
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShopItemAdapter.getActivity(adapter).startActivity(i);

        if (AppConfig.DEBUG) {
            Toast.makeText(
                    ShopItemAdapter.getActivity(adapter),
                    "お知らせログ送信:" + apiLinkUrl + "/" + shopId + "/" + contentId,
                    Toast.LENGTH_LONG).show();
        }
        // The encoded URL and content id go to AspLogSender only after the intent has started. Any
        // exception from encoding or from building the sender is printed and swallowed, so it
        // never undoes the navigation.
        try {
            new AspLogSender(ShopItemAdapter.getActivity(adapter), shopId,
                    "oshirase_link",
                    URLEncoder.encode(apiLinkUrl, "UTF-8"), contentId, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

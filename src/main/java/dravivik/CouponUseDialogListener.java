/*
 * When the coupon dialog's confirm button is tapped, asks the owning listener's adapter to mark
 * that listener's notice as used on the server.
 */
package dravivik;

import android.content.DialogInterface;

public class CouponUseDialogListener implements DialogInterface.OnClickListener {
    public final OshiraseLinkClickListener owner;

    public CouponUseDialogListener(OshiraseLinkClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShopItemAdapter.requestRead(owner.adapter, owner.shopId, owner.oshirase);
    }
}

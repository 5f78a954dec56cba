/*
 * Applies one thumbnail load result to a list row on the handler's thread. It hides the row's
 * spinner and sets the bitmap; when the bitmap is null it shows a reload button instead. That
 * button's listener asks the activity to load the same url into the same layout again.
 */
package dravivik;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.izumi.app.chirashi.android.R;

public class ThumbnailUpdater implements Runnable {
    public final IzumiOshiraseListActivity activity;
    public final RelativeLayout layout;
    public final Bitmap bitmap;
    public final String url;

    public ThumbnailUpdater(IzumiOshiraseListActivity activity, RelativeLayout layout, Bitmap bitmap, String url) {
        this.activity = activity;
        this.layout = layout;
        this.bitmap = bitmap;
        this.url = url;
    }

    @Override
    public void run() {
        View thumbLayout = layout;
        // A null layout leaves nothing to update.
        if (thumbLayout == null) {
            return;
        }

        View progress = thumbLayout.findViewById(R.id.oshiraseProgress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        ImageView thumbView = thumbLayout.findViewById(R.id.oshiraseThumb);
        if (thumbView != null) {
            thumbView.setImageBitmap(bitmap);
        }

        TextView textReloadButton = (TextView) thumbLayout.findViewById(R.id.oshiraseReloadButton);
        if (textReloadButton != null) {
            // A null bitmap marks a failed load; loadThumbnailFor then hides this button and shows
            // the spinner again before reloading.
            if (bitmap == null) {
                textReloadButton.setVisibility(View.VISIBLE);
                textReloadButton.setOnClickListener(new ReloadClickListener(this));
            } else {
                textReloadButton.setVisibility(View.GONE);
            }
        }
    }

    public class ReloadClickListener implements View.OnClickListener {
        public final ThumbnailUpdater owner;

        public ReloadClickListener(ThumbnailUpdater owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            IzumiOshiraseListActivity.loadThumbnailFor(owner.activity, owner.url, owner.layout);
        }
    }
}

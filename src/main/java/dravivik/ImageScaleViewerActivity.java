/*
 * Shows one image from a URL full screen with pinch zoom, opened through startViewer, which packs
 * the URL and option flags into the intent that the other methods read back. onCreate wires the
 * close button, attaches PhotoViewAttacher to the ImageView and starts loadImage. A successful
 * load sets the bitmap and calls fitImageToView, which derives zoom levels once layout is done and
 * then applies the double-tap and same-scale options. A failed load shows a dialog that can't be
 * cancelled, whose close button and back key finish the activity. onDestroy nulls imageScaler, and
 * the load callbacks and posted work check for that before using it.
 */
package dravivik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import jp.co.izumi.app.chirashi.android.R;
import uk.co.senab.photoview.PhotoViewAttacher;
import unnamed.DebugLog2;
import unnamed.NumberUtils;
import unnamed.StringUtils;

public class ImageScaleViewerActivity extends ShufooBaseActivity {

    /**
     * Set in onCreate and nulled in onDestroy, so every late callback must check it for null.
     */
    public PhotoViewAttacher imageScaler;
    /**
     * Held in a field, so the Glide request keeps a target the activity owns for as long as the
     * activity lives.
     */
    public SimpleTarget<Bitmap> imageTarget;
    /**
     * Assigned only from createNetworkErrorDialog, so repeated load failures reuse one dialog
     * instead of stacking new ones.
     */
    public AlertDialog errorDialog;

    private final static String KEY_IMAGE_URL = "KEY_IMAGE_URL";

    private final static String KEY_GA_SCREEN_NAME = "KEY_GA_SCREEN_NAME";

    private static final String KEY_ENABLE_DOUBLE_TAP = "KEY_ENABLE_DOUBLE_TAP";
    private static final String KEY_SAME_CHIRASHI_VIEWER_SCALE = "KEY_SAME_CHIRASHI_VIEWER_SCALE";

    /**
     * A null or finishing activity, or an empty URL, only logs and opens nothing. A screenName of
     * 0 is left out of the intent, so onCreate reads the default -1 and tracks that instead.
     */
    public static void startViewer(Activity activity, String thumbUrl, boolean sameChirashiViewerScale, boolean enableDoubleTap, int screenName) {
        if (activity == null || activity.isFinishing() || StringUtils.isEmpty(thumbUrl)) {
            DebugLog2.logMessage("遷移できません。パラメータを確認してください\nactivity = " + activity + "\nthumbUrl = " + thumbUrl);
            return;
        }

        Intent i = new Intent(activity, ImageScaleViewerActivity.class);
        i.putExtra(KEY_IMAGE_URL, thumbUrl);
        i.putExtra(KEY_SAME_CHIRASHI_VIEWER_SCALE, sameChirashiViewerScale);
        i.putExtra(KEY_ENABLE_DOUBLE_TAP, enableDoubleTap);

        if (screenName != 0) {
            i.putExtra(KEY_GA_SCREEN_NAME, screenName);
        }

        activity.startActivity(i);
    }

    /**
     * Builds nothing when a dialog is already stored; the caller must keep the result in
     * errorDialog for that reuse to happen.
     */
    public final AlertDialog createNetworkErrorDialog() {
        if (errorDialog != null) {
            return errorDialog;
        }

        return new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.message_network_non))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.dialog_button_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            finish();
                        }
                        // Returning false leaves the key event unconsumed, even after finish() has
                        // been called.
                        return false;
                    }
                })
                .create();
    }


    /**
     * Returns early when the intent asks for double tap or is missing. Otherwise it installs a
     * listener whose callbacks do nothing and return false, so a double tap causes no zoom change
     * from this listener.
     */
    public final void disableDoubleTap(float minScale, float middleScale, float maxScale) {
        if (getIntent() == null || getIntent().getBooleanExtra(KEY_ENABLE_DOUBLE_TAP, false))
            return;

        imageScaler.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });
    }

    /**
     * Does something only when the caller asked for matching scale. The scale is then set about
     * the top-left point (0, 0) with no animation.
     */
    public final void applySameScale(float middleScaleOfAnotherViewer) {
        if (getIntent() == null || !getIntent().getBooleanExtra(KEY_SAME_CHIRASHI_VIEWER_SCALE, false))
            return;

        imageScaler.setScale(middleScaleOfAnotherViewer, 0, 0, false);
    }

    public final void loadImage() {
        final View progressBar = findViewById(R.id.progress_bar_default);
        imageTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                DebugLog2.logThrowable(e);
                // Reuses the stored dialog and shows it only if it isn't already visible, so
                // repeated failures don't call show() twice.
                errorDialog = createNetworkErrorDialog();

                if (!errorDialog.isShowing()) {
                    errorDialog.show();
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                // After onDestroy the attacher is null, so a late result is dropped and the
                // progress bar is left as it is.
                if (imageScaler != null && imageScaler.getImageView() != null) {
                    imageScaler.getImageView().setImageBitmap(resource);
                    fitImageToView();
                    progressBar.setVisibility(View.GONE);

                    // A later successful load closes any error dialog still on screen.
                    if (errorDialog != null && errorDialog.isShowing()) {
                        errorDialog.dismiss();
                    }
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                progressBar.setVisibility(View.VISIBLE);
            }
        };

        // Both caches are skipped, so every open fetches the image again from the URL.
        Glide.with(this)
                .load(getIntent().getStringExtra(KEY_IMAGE_URL))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageTarget);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asp_scale_image_viewer_main);

        //GAトラッキング
        ShufooAspApp.getInstance().trackScreenById(getIntent().getIntExtra(KEY_GA_SCREEN_NAME, -1));

        findViewById(R.id.scale_view_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //ScaleImageScaleViewerの準備
        imageScaler = new PhotoViewAttacher((ImageView) findViewById(R.id.scale_image));

        loadImage();
    }

    @Override
    public void onDestroy() {
        if (imageScaler != null && imageScaler.getImageView() != null) {
            imageScaler.cleanup();
        }
        // Nulling after cleanup makes the posted runnable in fitImageToView and the Glide
        // callbacks return early.
        imageScaler = null;
        super.onDestroy();
    }

    public final void fitImageToView() {
        if (imageScaler == null || imageScaler.getImageView() == null) {
            return;
        }

        // Refreshes the attacher for the new bitmap before the scales are measured on the next
        // pass.
        imageScaler.update();

        //レイアウト後のビューのサイズから倍率を計算する
        imageScaler.getImageView().post(new Runnable() {
            @Override
            public void run() {
                if (imageScaler == null) {
                    return;
                }

                float currentScale = imageScaler.getScale();

                View frame = findViewById(R.id.root_image_scale_viewer);

                // Example: a frame 1600 high with a display rect 800 high gives minScale 2.0,
                // maxScale 4.0 and mediumScale 2.0. If the current scale is 1.0, the levels become
                // 1.0, 2.0 and 4.0.
                float minScale = NumberUtils.divide(frame.getHeight(), imageScaler.getDisplayRect().height()).floatValue();
                // A ratio of exactly 1 means the height already fills the frame, so the width
                // ratio is used instead. For example, 900 / 600 gives 1.5.
                if (minScale == 1.0f) {
                    minScale = NumberUtils.divide(frame.getWidth(), imageScaler.getDisplayRect().width()).floatValue();
                }

                float maxScale = minScale * 2;
                float mediumScale = minScale;

                // When it is below the fitted scale, the scale in effect right now becomes the
                // minimum level, so the user cannot zoom out past the fitted image.
                if (currentScale < mediumScale) {
                    imageScaler.setScaleLevels(currentScale, mediumScale, maxScale);
                }
                // Runs whether or not the levels were changed above.
                disableDoubleTap(currentScale, mediumScale, maxScale);
                applySameScale(mediumScale);
            }
        });
    }
}

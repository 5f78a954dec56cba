/*
 * Binds a shop's mixed list into rows: notices (Oshirase), Minichira items and, for any other
 * object, Chirashi leaflets. Each row's image loads on the thread pool through ImageLoadTask and
 * ImageCache. getView builds a new row on each call, fills a ViewHolder, picks a title, period and
 * image URL per kind, and wires the click handlers. Coupon notices go through
 * OshiraseLinkClickListener, CouponUseDialogListener, requestRead and useCoupon, and a successful
 * call flags the notice as used and redraws the list. Rows and tasks alike write the shared fields
 * holder, busy, reqCount and movieLinkImage.
 */
package dravivik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import jp.co.izumi.app.chirashi.android.R;

import lib.shufoo.net.api.listener.RetrofitBasicListener;

import dravivik.model.minichira.Minichira;
import dravivik.model.oshirase.Oshirase;
import dravivik.model.shop.Chirashi;
import dravivik.model.shop.Shop;
import dravivik.util.UrlLinkUtils;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AlertDialogHelper;
import unnamed.ApiRequests;
import unnamed.AspLogSender;
import unnamed.ChirashiLauncher;
import unnamed.DebugLog2;
import unnamed.DefaultLocation;
import unnamed.HttpFactory;
import unnamed.ImageCache;
import unnamed.MenuHelper;
import unnamed.PermissionUtils;
import unnamed.SetNiceResponseHandler;
import unnamed.StringUtils;
import unnamed.ViewHelper;

public class ShopItemAdapter extends ArrayAdapter<Object> {
    /**
     * Type codes for the three row kinds. ImageLoadTask and ImageReloadClickListener also compare
     * against the chirashi code, written there as the literal "1".
     */
    private static final String CHIRASHI = "1";
    private static final String MINI = "2";
    private static final String OSHIRASE = "3";

    /**
     * Scale codes for loadScaledBitmap. Any other value leaves the bitmap at its source size.
     */
    private static final int SCALE_PHONE = 0;
    private static final int SCALE_PHONE_ICON = 1;
    private static final int SCALE_TABLET = 3;

    public Activity activity;
    public LayoutInflater inflater;
    public List<Object> items;
    /**
     * Holder of the most recently built row, overwritten on every getView call. showLoadError
     * takes its image view from here rather than from its arguments.
     */
    public ViewHolder holder;
    public Shop shop;
    /**
     * Progress dialog of the running coupon request, replaced by the values that show and dismiss
     * return.
     */
    public ProgressDialog dialog;
    /**
     * Debounce flag for notice link taps. A tap sets it and a posted runnable clears it 1000 ms
     * later.
     */
    public boolean busy;
    public boolean isPhone;
    /**
     * Movie overlay of the last video Minichira row bound. It is only ever assigned, never
     * cleared, and every later loader and reload listener receives it as its couponImage.
     */
    public ImageView movieLinkImage;
    /**
     * Count of image loads in flight, shared by every ImageLoadTask. New loads are refused once it
     * passes maxConcurrent, and it is reset to zero whenever a load finishes or fails.
     */
    public int reqCount = 0;

    /**
     * Callback that is told each time a notice or Minichira row is bound. This happens again
     * whenever the list re-renders that position.
     */
    public interface ItemActionListener {
        void onMiniSelected(Minichira minichira, String shopId, int position);

        void onOshiraseReceived(Oshirase item, String shopId);
    }

    public ItemActionListener listener;

    public ShopItemAdapter(Activity a, int textViewResourceId, List<Object> objects, Shop shop) {
        super(a, textViewResourceId, objects);
        activity = a;
        items = objects;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.shop = shop;
        // Picks the phone or tablet scale for the social button bitmaps built in getView.
        isPhone = !PermissionUtils.isTablet(activity);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the position rather than the item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        View view = convertView;

        Object item = items.get(pos);
        int iconRes;
        String type = null;
        String title;
        String publicationPeriod;
        String imageUrl;

        Oshirase oshirase = null;
        try {
            // Anything that is neither a notice nor a Minichira is treated as a Chirashi. An
            // object of another class fails the cast further down and falls into the catch at the
            // end, which leaves a partly filled row.
            if (item instanceof Oshirase) {
                iconRes = R.drawable.asp_icon_oshirase;
                type = OSHIRASE;
            } else if (item instanceof Minichira) {
                iconRes = R.drawable.asp_icon_mini;
                type = MINI;
            } else {
                iconRes = R.drawable.asp_icon_leaflet;
                type = CHIRASHI;
            }

            // A new row is inflated on every call, even when convertView is given, so the holder,
            // the bitmaps and every listener are rebuilt each time.
            view = inflater.inflate(R.layout.asp_chirashi_list_entry, null);
            holder = new ViewHolder();

            holder.categoryIconImage = view.findViewById(R.id.categoryIconImage);
            holder.reacqButton = view.findViewById(R.id.chirashiImageReAcqButton);
            holder.selectionLine = view.findViewById(R.id.chirashiSelectionLine);
            holder.titleText = view.findViewById(R.id.chirashiTitle);
            holder.tickerIcon = view.findViewById(R.id.tickerIconImage);
            holder.publicationPeriodText = view.findViewById(R.id.publicationPeriod);
            holder.chirashiImage = view.findViewById(R.id.chirashiImage);
            holder.outSideImage = view.findViewById(R.id.outSideImage);
            holder.movieLinkImage = view.findViewById(R.id.movielink);
            holder.listLayout = view.findViewById(R.id.listLayout3);

            // ミニチラ
            holder.minichiraLayout = view.findViewById(R.id.minichiraLayout);
            holder.miniCommentText = view.findViewById(R.id.miniComment);
            holder.snsNiceImage = view.findViewById(R.id.snsNice);
            // Each row decodes and scales its own copies of these button bitmaps. If
            // loadScaledBitmap hits out-of-memory it returns null, and the image buttons that
            // receive it stay blank.
            holder.snsNiceImage.setImageBitmap(loadScaledBitmap(R.drawable.asp_btn_nice, isPhone ? SCALE_PHONE : SCALE_TABLET));
            holder.snsNiceBalloonText = view.findViewById(R.id.snsNiceBalloon);
            holder.snsNiceBalloonText.setBackgroundDrawable(new BitmapDrawable(loadScaledBitmap(R.drawable.asp_btn_nice_balloon, isPhone ? SCALE_PHONE_ICON : SCALE_TABLET)));
            holder.snsTwitterImage = view.findViewById(R.id.snsTwitter);
            holder.snsTwitterImage.setImageBitmap(loadScaledBitmap(R.drawable.asp_btn_twitter, isPhone ? SCALE_PHONE_ICON : SCALE_TABLET));
            holder.snsFacebookImage = view.findViewById(R.id.snsFacebook);
            holder.snsFacebookImage.setImageBitmap(loadScaledBitmap(R.drawable.asp_btn_facebook, isPhone ? SCALE_PHONE_ICON : SCALE_TABLET));
            holder.snsLineImage = view.findViewById(R.id.snsLine);
            holder.snsLineImage.setImageBitmap(loadScaledBitmap(R.drawable.asp_btn_line, isPhone ? SCALE_PHONE_ICON : SCALE_TABLET));

            // お知らせ
            holder.shopOshiraseLayout = view.findViewById(R.id.shopOshiraseLayout);
            holder.shopOshiraseCommentText = view.findViewById(R.id.shopOshiraseComment);

            holder.usedCouponImage = view.findViewById(R.id.used_coupon_text_view);

            holder.rootView = view;
            // The holder is stored as the row's tag, but getView never reads it back because it
            // always inflates anew.
            view.setTag(holder);

            // Clears any earlier image click handler. The type-specific handlers are attached near
            // the end of the try block.
            holder.chirashiImage.setOnClickListener(null);

            holder.categoryIconImage.setImageResource(iconRes);
            // The period starts INVISIBLE so it keeps its space. The block after the type branches
            // then either shows it or collapses it.
            holder.publicationPeriodText.setVisibility(View.INVISIBLE);
            holder.tickerIcon.setVisibility(View.GONE);

            if (OSHIRASE.equals(type)) {
                oshirase = (Oshirase) items.get(pos);
                holder.shopOshiraseLayout.setVisibility(View.VISIBLE);
                title = oshirase.getTitle();
                if (activity.getResources().getBoolean(R.bool.showPublicationPeriod)) {
                    // The period is shown only when both times are non-empty. It is the first ten
                    // characters of each time joined by a wave dash. A non-empty time shorter than
                    // ten characters throws and ends in the outer catch.
                    publicationPeriod = (!StringUtils.isNotEmpty(oshirase.getStartTime())
                            || !StringUtils.isNotEmpty(oshirase.getEndTime())) ? null
                            : String.format("%s 〜 %s",
                            oshirase.getStartTime().substring(0, 10),
                            oshirase.getEndTime().substring(0, 10));
                } else {
                    holder.publicationPeriodText.setVisibility(View.GONE);
                    publicationPeriod = null;
                }
                // An empty URL here hides the whole image area further down instead of starting a
                // load.
                imageUrl = (TextUtils.isEmpty(oshirase.getImage())) ? "" : MenuHelper.resolveUrl(
                        activity, oshirase.getImage(),
                        activity.getResources().getDisplayMetrics().densityDpi);

                // Text of お知らせ
                holder.shopOshiraseCommentText.setText(oshirase.getBody());
                // Captured for the tap callback below. The content id is turned into text with
                // String.valueOf.
                final String shopId = shop.getId();
                final String contentId = String.valueOf(oshirase.getContentId());
                UrlLinkUtils.linkify(holder.shopOshiraseCommentText,
                        new UrlLinkUtils.UrlClickListener() {
                            @Override
                            public void onUrlClick(String urlString) {
                                // This callback only logs the tapped URL. Taps within a second of
                                // the last one are ignored. The reset is posted in finally, so it
                                // runs even when encoding or logging throws. The Handler binds to
                                // the thread running getView, which is the UI thread.
                                if (busy) {
                                    return;
                                }

                                busy = true;

                                if (AppConfig.DEBUG) {
                                    Toast.makeText(
                                            activity,
                                            "お知らせログ送信:" + shopId
                                                    + "/" + contentId,
                                            Toast.LENGTH_SHORT).show();
                                }

                                try {
                                    new AspLogSender(activity, shopId,
                                            "oshirase_link",
                                            URLEncoder.encode
                                                    (urlString, "UTF-8"), contentId, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            busy = false;
                                        }
                                    }, 1000);
                                }
                            }
                        });

                // This runs on every bind of this position, so the listener can receive the same
                // notice many times.
                if (listener != null) {
                    listener.onOshiraseReceived(oshirase, shop.getId());
                }
            } else if (MINI.equals(type)) {
                holder.minichiraLayout.setVisibility(View.VISIBLE);
                Minichira minichira = (Minichira) items.get(pos);
                title = minichira.getTitle();
                // Keeps the first sixteen characters of the publication date. A non-empty date
                // shorter than that throws and ends in the outer catch.
                publicationPeriod = (StringUtils.isNotEmpty(minichira.getPubDate()))
                        ? minichira.getPubDate().substring(0, 16) : null;
                imageUrl = minichira.getMinichiraImageLargeUrl();

                holder.miniCommentText.setText(minichira.getDescription());
                UrlLinkUtils.linkify(holder.miniCommentText,
                        new UrlLinkUtils.UrlClickListener() {
                            @Override
                            public void onUrlClick(String urlString) {
                            }
                        });
                // Only the nice button's listener gets its image view, which it passes on to
                // requestNice. The share buttons get the item alone.
                holder.snsNiceImage.setOnClickListener(new SnsClickListener(minichira, holder.snsNiceImage));
                // A non-numeric count throws NumberFormatException into the outer catch. Counts of
                // 10000 or more show a capped label: 12345 shows "10k+", while 9999 shows as
                // given.
                int nice = Integer.parseInt(minichira.getNiceManager());
                final int MAX_NICE = 10000;
                if (MAX_NICE <= nice) {
                    holder.snsNiceBalloonText.setText("10k+");
                } else {
                    holder.snsNiceBalloonText.setText(minichira.getNiceManager());

                }
                holder.snsNiceBalloonText.setClickable(false);
                holder.snsTwitterImage.setOnClickListener(new SnsClickListener(minichira));
                holder.snsFacebookImage.setOnClickListener(new SnsClickListener(minichira));
                holder.snsLineImage.setOnClickListener(new SnsClickListener(minichira));

                if (listener != null) {
                    // Reports the item with its list position on every bind, like the notice
                    // callback above.
                    listener.onMiniSelected((Minichira) items.get(pos), shop.getId(), pos);
                }
            } else {
                Chirashi chirashi = (Chirashi) items.get(pos);
                title = StringUtils.toTitle(chirashi.getTitle());

                // When shown, the period uses characters 5 to 9 of the start and end times, placed
                // around the configured separator. A time shorter than ten characters throws into
                // the outer catch.
                publicationPeriod = (!chirashi.getTimeShowPermit()) ? null
                        : chirashi.getPublishStartTime().substring(5, 10)
                        + " " + MenuHelper.getPeriodSeparator() + " "
                        + chirashi.getPublishEndTime().substring(5, 10);

                // A null ticker makes this string switch throw NullPointerException into the outer
                // catch. Unknown values leave the ticker hidden, which later lets an empty period
                // collapse.
                switch (chirashi.getTicker()) {
                    case "todayLimit":
                        holder.tickerIcon.setImageResource(R.drawable.asp_ticker_limit);
                        holder.tickerIcon.setVisibility(View.VISIBLE);
                        break;
                    case "todayEnd":
                        holder.tickerIcon.setImageResource(R.drawable.asp_ticker_end);
                        holder.tickerIcon.setVisibility(View.VISIBLE);
                        break;
                    case "new":
                        holder.tickerIcon.setImageResource(R.drawable.asp_ticker_new);
                        holder.tickerIcon.setVisibility(View.VISIBLE);
                        break;
                }

                // The thumbnail URL is built from the content URI with its image-cache prefix
                // removed. The rest is inserted unencoded as the id parameter.
                String id = chirashi.getContentURI()
                        .replaceAll("https://image-cache.example/", "");
                imageUrl = String.format("https://asp.example/t/aspappthumb/getbychirashi?id=%s", id);
            }

            // Layout params cached by an earlier load of the same URL size the image area at once,
            // so the row keeps its height before the bitmap arrives. Null means this URL has not
            // finished loading in this cache.
            LinearLayout.LayoutParams params = ImageCache.getLayoutParams(imageUrl);
            if (params != null)
                holder.listLayout.setLayoutParams(params);

            {
                holder.titleText.setText(title);
                // With no period text and a visible ticker, the period view stays INVISIBLE so the
                // ticker keeps its place in the row. With no ticker it collapses to GONE.
                if (StringUtils.isNotEmpty(publicationPeriod)) {
                    holder.publicationPeriodText.setText(publicationPeriod);
                    holder.publicationPeriodText.setVisibility(View.VISIBLE);
                } else if (holder.tickerIcon.getVisibility() == View.GONE) {
                    holder.publicationPeriodText.setVisibility(View.GONE);
                }
            }

            // The outside image's tag tells onPostExecute whether to show the link badge. For
            // notices it is the link URL or an empty string. For Minichira it is the link, the
            // bare video-host marker, or an empty string.
            if (OSHIRASE.equals(type)) {
                Oshirase chirashi = (Oshirase) items.get(pos);
                if (!TextUtils.isEmpty(chirashi.getLinkUrl())) {
                    holder.outSideImage.setTag(chirashi.getLinkUrl());
                } else {
                    holder.outSideImage.setTag("");
                }
            } else if (MINI.equals(type)) {
                Minichira chirashi = (Minichira) items.get(pos);
                String link = chirashi.getImageLinkUrl();
                if (!TextUtils.isEmpty(link)) {
                    // A link that contains the video host is replaced by the bare host string.
                    // onPostExecute turns that marker into the movie overlay instead of the link
                    // badge.
                    if (link.contains("www.youtube.com")) {
                        holder.outSideImage.setTag("www.youtube.com");
                        movieLinkImage = holder.movieLinkImage;
                    } else {
                        holder.outSideImage.setTag(chirashi.getImageLinkUrl());
                    }
                } else {
                    holder.outSideImage.setTag("");
                    // Without a link, tapping the image opens the scale viewer on the plain
                    // Minichira image URL, not the large one loaded into the row.
                    final String minichiraImageUrl = chirashi.getMinichiraImageUrl();
                    holder.chirashiImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MinichiraScaleViewerActivity.showScaleViewer(activity, minichiraImageUrl);
                        }
                    });
                }
            }

            ProgressBar loadingProgress = view.findViewById(R.id.loadingProgress);

            // Every row gets a reload handler built with the same inputs as its first load.
            // Notices also receive their coupon data, so a reload can draw the used or finished
            // overlay again.
            final ImageReloadClickListener _clickListener = new ImageReloadClickListener(
                    holder.chirashiImage, holder.outSideImage, holder.reacqButton, loadingProgress,
                    type, imageUrl, holder.listLayout, movieLinkImage);
            if (OSHIRASE.equals(type)) {
                _clickListener.setOshirase(oshirase);
                _clickListener.setTearImage(holder.usedCouponImage);
            }
            holder.reacqButton.setOnClickListener(_clickListener);
            // Notices and Minichira without an image hide the whole image area. Chirashi rows
            // always have a built URL, so they always load.
            if ((MINI.equals(type) || OSHIRASE.equals(type)) && StringUtils.isEmpty(imageUrl)) {
                holder.listLayout.setVisibility(View.GONE);
            } else if (StringUtils.isNotEmpty(imageUrl)) {
                // Skips the load when the image view is already tagged with this URL.
                if (!imageUrl.equals(holder.chirashiImage.getTag())) {
                    try {
                        loadingProgress.setVisibility(View.VISIBLE);
                        // The tag must be set before the task is built, because the constructor
                        // copies it as expectedUrl. onPostExecute drops any result whose URL no
                        // longer matches the tag.
                        holder.chirashiImage.setTag(imageUrl);

                        ImageLoadTask _task = new ImageLoadTask(
                                holder.chirashiImage, holder.outSideImage,
                                holder.reacqButton, loadingProgress,
                                type, holder.listLayout, movieLinkImage);
                        if (OSHIRASE.equals(type)) {
                            _task.setOshirase((Oshirase) items.get(pos));
                            _task.setTearImage(holder.usedCouponImage);
                        }
                        try {
                            // A rejected submission is retried once on the same executor. If that
                            // also fails, the row shows the reload button.
                            _task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
                        } catch (RejectedExecutionException e) {
                            e.printStackTrace();
                            try {
                                _task.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                showLoadError(loadingProgress, holder.outSideImage, holder.reacqButton, type);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        showLoadError(loadingProgress, holder.outSideImage, holder.reacqButton, type);
                    }
                }
            }

            if (CHIRASHI.equals(type)) {
                final Chirashi chirashi = (Chirashi) items.get(pos);
                holder.chirashiImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewHelper.onClickEffect(view);

                        // Empties the image cache before opening the leaflet viewer for this shop
                        // and content id.
                        ImageCache.clear();
                        ChirashiLauncher.launch(activity, shop.getId(), chirashi.getContentId());
                    }
                });
            } else if (OSHIRASE.equals(type)) {
                final Oshirase oshiraseItem = (Oshirase) items.get(pos);
                String itemLinkUrl = oshiraseItem.getLinkUrl();
                String itemImage = oshiraseItem.getImage();
                String shopId = shop.getId();
                String contentId = oshiraseItem.getContentId();
                holder.chirashiImage.setOnClickListener(
                        new OshiraseLinkClickListener(
                                this, oshiraseItem, shopId, itemLinkUrl, itemImage, contentId));
            } else if (MINI.equals(type)) {
                final String imageLinkUrl = ((Minichira) items.get(pos)).getImageLinkUrl();
                // Only Minichira with a link get this handler. Linkless ones already have the
                // scale viewer handler set above.
                if (!TextUtils.isEmpty(imageLinkUrl)) {
                    holder.chirashiImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewHelper.onClickEffect(v);

                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(imageLinkUrl));
                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure while binding is logged, the image cache is emptied and garbage
            // collection is requested. The partly filled row is still returned.
            DebugLog2.logThrowable(e);

            ImageCache.clear();
            System.gc();
        }

        // Runs after the catch, so even a failed row gets its background. Notices use their own
        // color and every other kind uses the fixed value.
        LinearLayout shopListItemView = view.findViewById(R.id.shopListItemView);
        if (OSHIRASE.equals(type)) {
            shopListItemView.setBackgroundColor(DefaultLocation.OSHIRASE_BACKGROUND_COLOR);
        } else {
            shopListItemView.setBackgroundColor(0xf6f6f6);
        }

        int visibility = View.VISIBLE;
        // The last row hides its separator line. INVISIBLE rather than GONE keeps the row height
        // the same as the others.
        if (pos == this.items.size() - 1) {
            visibility = View.INVISIBLE;
        }
        holder.selectionLine.setVisibility(visibility);

        return view;
    }

    /**
     * Puts a row into its failed-load state: the progress bar is hidden, the reload button is
     * shown, and the link badge is hidden only for Chirashi. The image hidden is the one in the
     * holder field, which belongs to the most recently built row rather than to a passed-in view.
     */
    public final void showLoadError(View progressBar, View linkImage, View reloadButton, String type) {
        progressBar.setVisibility(View.GONE);
        holder.chirashiImage.setVisibility(View.GONE);
        if (CHIRASHI.equals(type)) {
            linkImage.setVisibility(View.GONE);
        }
        reloadButton.setVisibility(View.VISIBLE);
    }

    // Marks the coupon as used on the server and refreshes the list on success
    public final void useCoupon(String shopId, final Oshirase oshirase) {
        Context context = activity;
        // The progress dialog is kept in the field so that either callback can dismiss it later.
        dialog = AlertDialogHelper.showProgressDialog(context, dialog,
                context.getResources().getString(R.string.message_reading), "");
        // The request carries the shop id and the notice's content id. The notice is changed only
        // in onSuccess, and only when the reply is not a refusal.
        ApiRequests.useCoupon(shopId, oshirase.getContentId(), new RetrofitBasicListener<Object>() {
            @Override
            public void onFailure(String message, int statusCode, Throwable error) {
                // Both callbacks do nothing once the activity is missing or finishing, which
                // leaves the progress dialog untouched.
                if (isActivityFinishing()) {
                    return;
                }
                dialog = AlertDialogHelper.dismissProgress(dialog);
                AlertDialogHelper.showAlert(activity, "",
                        activity.getResources().getString(R.string.message_network_non),
                        R.string.dialog_button_close, null);
            }

            @Override
            public void onSuccess(Object response) {
                if (isActivityFinishing()) {
                    return;
                }
                dialog = AlertDialogHelper.dismissProgress(dialog);
                // The response is turned into text and parsed as JSON. This happens outside the
                // try block, so a parse failure propagates out of this callback.
                JsonElement element = new JsonParser().parse(response.toString());
                // A JSON object with a response key counts as a refusal: its errorMessage is shown
                // and the notice stays unused. Any other reply counts as success.
                if (element.isJsonObject() && element.getAsJsonObject().has("response")) {
                    try {
                        JsonElement errorMessage = element.getAsJsonObject().get("response").getAsJsonObject()
                                .get("errorMessage");
                        AlertDialogHelper.showAlert(activity, "", errorMessage.getAsString(),
                                R.string.dialog_button_close, null);
                    } catch (JsonParseException e) {
                        DebugLog2.logThrowable(e);
                    }
                    return;
                }
                // Flagging the notice as used and notifying makes getView rebuild the rows. The
                // loader then draws the used overlay, and OshiraseLinkClickListener no longer
                // offers the dialog for this notice.
                oshirase.setTearedFlg(1);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Static accessors let OshiraseLinkClickListener and CouponUseDialogListener reach the
     * activity and the coupon request from outside the adapter.
     */
    public static Activity getActivity(ShopItemAdapter adapter) {
        return adapter.activity;
    }

    public static void requestRead(ShopItemAdapter adapter, String shopId, Oshirase oshirase) {
        adapter.useCoupon(shopId, oshirase);
    }

    /**
     * A missing activity counts as finishing, so callbacks and loads treat it the same way.
     */
    public final boolean isActivityFinishing() {
        Activity current = activity;
        return current == null || current.isFinishing();
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Restarts a failed image load when the row's reload button is tapped, using the same views,
     * URL and coupon data as the first load.
     */
    public class ImageReloadClickListener implements View.OnClickListener {

        public ProgressBar progressBar;
        /**
         * The reload button itself, hidden while loading and shown again on failure.
         */
        public TextView textView;
        public ImageView imageView;
        public ImageView linkImage;
        public String type;
        public String url;
        public RelativeLayout layout;
        public Oshirase oshirase;
        public ImageView tearImage;
        /**
         * The movie overlay taken from the adapter's movieLinkImage when the listener was built.
         */
        public ImageView couponImage;

        public ImageReloadClickListener(
                ImageView imageView, ImageView linkImage,
                TextView textView, ProgressBar progressBar,
                String type, String url, RelativeLayout layout,
                ImageView couponImage) {
            this.progressBar = progressBar;
            this.imageView = imageView;
            this.linkImage = linkImage;
            this.textView = textView;
            this.type = type;
            this.url = url;
            this.layout = layout;
            this.couponImage = couponImage;
        }

        public void setOshirase(Oshirase oshirase) {
            this.oshirase = oshirase;
        }

        @Override
        public void onClick(View view) {
            ViewHelper.onClickEffect(view);

            textView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            try {
                // Re-tagging first makes the new task's expectedUrl match the view. Emptying the
                // cache makes loadBitmap download the image again instead of returning a cached
                // copy.
                imageView.setTag(url);
                ImageCache.clear();
                System.gc();
                ImageLoadTask _imageDownloader = new ImageLoadTask(
                        imageView, linkImage, textView, progressBar, type, layout, couponImage);
                _imageDownloader.setOshirase(oshirase);
                _imageDownloader.setTearImage(tearImage);
                _imageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } catch (Exception e) {
                // If the task cannot be started, the row returns to the failed state with the
                // reload button visible again.
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                if ("1".equals(type)) {
                    linkImage.setVisibility(View.GONE);
                }
                textView.setVisibility(View.VISIBLE);
            }
        }

        public void setTearImage(ImageView tearImage) {
            this.tearImage = tearImage;
        }
    }


    // Async ImageLoader
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * A load is refused when reqCount is above this limit. At 71 counted, for example, the
         * next task returns null and its row shows the reload button.
         */
        public int maxConcurrent = 70;
        public String type;
        public TextView textView;
        /**
         * The image view's tag at construction time. The view must already carry a tag, or
         * toString throws NullPointerException.
         */
        public String expectedUrl;
        public ProgressBar progressBar;
        public ImageView imageView;
        public ImageView linkImage;
        /**
         * One options object per task, reused first for the bounds pass and then for the real
         * decode.
         */
        public BitmapFactory.Options options = new BitmapFactory.Options();
        public RelativeLayout layout;
        public Oshirase oshirase;
        public ImageView tearImage;
        public ImageView couponImage;

        public ImageLoadTask(ImageView mImageView, ImageView mLinkImageView, TextView textView,
                      ProgressBar progressBar, String type, RelativeLayout layout,
                      ImageView couponImage) {
            imageView = mImageView;
            linkImage = mLinkImageView;
            this.textView = textView;
            this.progressBar = progressBar;
            expectedUrl = mImageView.getTag().toString();
            this.type = type;
            this.layout = layout;
            this.couponImage = couponImage;
        }

        public void setOshirase(Oshirase oshirase) {
            this.oshirase = oshirase;
        }

        public void setTearImage(ImageView tearImage) {
            this.tearImage = tearImage;
        }

        public synchronized void decrementLoading() {
            reqCount--;
        }

        public synchronized void incrementLoading() {
            reqCount++;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            // The bounds-only decode comes first so that outWidth and outHeight are known before
            // the sample size is chosen. Equal source and target densities of 120 mean no density
            // scaling happens during decode.
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inScaled = true;
            options.inDither = true;
            options.inDensity = 120;
            options.inTargetDensity = 120;
            options.inTempStorage = new byte[8192];
            options.inSampleSize = 1;

            // Past the limit the task returns null without counting itself. onPostExecute still
            // decrements, then resets the counter to zero, and shows the reload button.
            if (reqCount > maxConcurrent) {
                return null;
            }

            incrementLoading();
            return loadBitmap(params[0]);
        }

        /**
         * errorUrl is the image URL passed to execute. A cached bitmap returns at once. Otherwise
         * the whole body is downloaded into memory, decoded at a reduced sample size and cached
         * under the same URL.
         */
        public final Bitmap loadBitmap(String errorUrl) {
            if (activity == null || activity.isFinishing()) {
                return null;
            }

            // Locking on the activity runs one download and decode at a time across this adapter's
            // tasks, whatever the thread pool size.
            synchronized (activity) {

                Bitmap myBitmap;
                URL url;
                InputStream input = null;
                try {
                    myBitmap = ImageCache.getBitmap(errorUrl);
                    if (myBitmap != null) {
                        return myBitmap;
                    }
                    url = new URL(errorUrl);
                    input = HttpFactory.openConnection(url).getInputStream();

                    // Thread.interrupted reports an interrupt, such as one from cancel(true), and
                    // also clears it. An interrupted load returns null, either before or after
                    // decoding.
                    if (Thread.interrupted()) {
                        return null;
                    }
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    int len;
                    while ((len = input.read(buffer)) > 0) {
                        output.write(buffer, 0, len);
                    }
                    byte[] bytes = output.toByteArray();

                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                    int width = activity.getWindowManager().getDefaultDisplay().getWidth();
                    int height = activity.getWindowManager().getDefaultDisplay().getHeight();

                    // Integer division plus one keeps the sample size at least 1 and above the
                    // image-to-screen ratio. A 2000x1500 image on a 1080x1920 screen gives
                    // max(2000/1080+1, 1500/1920+1) = max(2, 1) = 2, so it decodes at 1000x750.
                    options.inSampleSize = Math.max(
                            options.outWidth / width + 1, options.outHeight / height + 1);

                    options.inJustDecodeBounds = false;

                    myBitmap = BitmapFactory.decodeByteArray(
                                    bytes, 0, bytes.length, options);
                    if (Thread.interrupted()) {
                        return null;
                    }
                    ImageCache.putBitmap(errorUrl, myBitmap);
                    return myBitmap;
                } catch (MalformedURLException e) {
                    // Every failure resets the shared counter to zero and falls through to return
                    // null. Out-of-memory also empties the cache and requests garbage collection.
                    reqCount = 0;
                } catch (IOException e) {
                    reqCount = 0;
                } catch (Exception e) {
                    reqCount = 0;
                } catch (OutOfMemoryError e) {
                    reqCount = 0;
                    ImageCache.clear();
                    System.gc();
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            decrementLoading();
            reqCount = 0;

            // A result whose URL is no longer on the image view's tag is dropped, so after a
            // reload or rebind only the newest image is shown.
            if (!expectedUrl.equals(imageView.getTag())) {
                return;
            }

            // A null bitmap comes from the limit, a failure or a finishing activity. It hides the
            // image, and also the link badge for Chirashi, and shows the reload button.
            if (bitmap == null) {
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                if ("1".equals(type)) {
                    linkImage.setVisibility(View.GONE);
                }
                textView.setVisibility(View.VISIBLE);

            } else {
                // The area height computed below starts from the bitmap height but is always
                // replaced by one of the two branches.
                imageView.setImageBitmap(bitmap);
                RelativeLayout.LayoutParams parentParam;
                parentParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                parentParam.width = ViewGroup.LayoutParams.MATCH_PARENT;

                LinearLayout.LayoutParams params;
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.setMargins(0, 0, 0, 0);
                params.height = bitmap.getHeight();

                // Portrait or square images get a square area as tall as the layout is wide. Wider
                // images scale to the layout width, with the ratio rounded to two places: a
                // 1000x500 bitmap in a 720-wide layout gives rate 0.72 and height 360.
                if (bitmap.getWidth() <= bitmap.getHeight()) {
                    params.height = layout.getWidth();
                } else {
                    BigDecimal widthView = new BigDecimal(layout.getWidth());
                    BigDecimal widthBitmap = new BigDecimal(bitmap.getWidth());
                    BigDecimal rate = widthView.divide(widthBitmap, 2,
                            RoundingMode.HALF_UP);
                    params.height = (int) (bitmap.getHeight() * rate.floatValue());
                }

                if (OSHIRASE.equals(type)) {
                    // A used coupon gets the used overlay. An unused one with a positive limit and
                    // no remnant gets the finished overlay. A limit of zero or less means no
                    // limit, so no overlay is drawn.
                    if (oshirase != null && oshirase.hasTear()) {
                        if (oshirase.isTeared()) {
                            showCouponOverlay(bitmap, params, R.drawable.used_coupon);
                        } else if (oshirase.getLimitNumber() > 0 && oshirase.getRemnant() <= 0) {
                            showCouponOverlay(bitmap, params, R.drawable.finished_coupon);
                        }
                    }
                }

                layout.setLayoutParams(params);
                // These params are the ones getView applies before the same URL is loaded again.
                ImageCache.putLayoutParams(expectedUrl, params);

                imageView.setAdjustViewBounds(true);
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                boolean checkImage = false;
                String tag;
                // The link badge shows for notices with a non-empty tag and for Minichira with a
                // non-empty tag other than the video marker. It always shows for Chirashi and is
                // hidden otherwise. With no tag at all, only Chirashi show it.
                if (linkImage.getTag() != null) {
                    tag = linkImage.getTag().toString();
                    if (OSHIRASE.equals(type)) {
                        checkImage = !TextUtils.isEmpty(tag);
                    } else if (MINI.equals(type)) {
                        if (!TextUtils.isEmpty(tag)) {
                            if (!"www.youtube.com".equals(tag)) {
                                checkImage = true;
                            } else {
                                // couponImage here is the movie overlay passed in as
                                // movieLinkImage. The layout listener removes itself after its
                                // first call, so the overlay is resized to the image height once,
                                // on the next layout pass of the tree.
                                couponImage.setVisibility(View.VISIBLE);
                                ViewTreeObserver obs = imageView.getViewTreeObserver();
                                obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        RelativeLayout.LayoutParams parentParam =
                                                new RelativeLayout.LayoutParams(
                                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                        parentParam.height = imageView.getHeight();
                                        couponImage.setLayoutParams(parentParam);
                                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                });
                            }
                        }
                    }
                }
                if (CHIRASHI.equals(type)) {
                    checkImage = true;
                }

                if (checkImage) {
                    linkImage.setVisibility(View.VISIBLE);
                    if (OSHIRASE.equals(type)) {
                        // Notice badges are pinned to the top right, with 20-pixel margins at the
                        // top and right.
                        RelativeLayout.LayoutParams parent =
                                new RelativeLayout.LayoutParams
                                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        linkImage.setAdjustViewBounds(true);
                        parent.setMargins(0, 20, 20, 0);
                        parent.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        linkImage.setLayoutParams(parent);
                    }
                } else {
                    linkImage.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Sizes the coupon overlay from the bitmap's width-to-height ratio. Portrait bitmaps, and
         * landscape ones narrower than the area, get a width of area height times ratio. Wider
         * ones get a height of layout width divided by ratio. A 400x800 bitmap in a 720-high area
         * gives width 360. It changes the overlay's existing params object in place, without
         * calling setLayoutParams.
         */
        public final void showCouponOverlay(Bitmap bitmap, ViewGroup.LayoutParams params, int icon) {
            ViewGroup.LayoutParams iconParams = tearImage.getLayoutParams();

            float sideRate = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());

            if (sideRate < 1) {   // 画像の方が縦長ならば、縦横比維持で縦サイズ一致
                iconParams.width = (int) (params.height * sideRate);
            } else if (sideRate < layout.getWidth() / ((float) params.height)) {
                iconParams.width = (int) (params.height * sideRate);
            } else {
                iconParams.height = (int) (layout.getWidth() / sideRate);
            }

            tearImage.setVisibility(View.VISIBLE);
            tearImage.setImageResource(icon);
        }
    }

    // Sns action
    public class SnsClickListener implements View.OnClickListener {
        public Minichira minichira;
        public ImageView imageView;

        public SnsClickListener(Minichira minichira) {
            this.minichira = minichira;
        }

        public SnsClickListener(Minichira minichira, ImageView view) {
            this.minichira = minichira;
            imageView = view;
        }

        @Override
        public void onClick(View view) {
            // The nice button sends its request through SetNiceResponseHandler, which requires the
            // activity to be a FavoriteInfoListActivity. Any other activity throws
            // ClassCastException, and it is not caught here. The other buttons show a confirmation
            // before opening a share URL.
            if (view.getId() == R.id.snsNice) {
                ViewHelper.onNiceClickEffect(view);
                try {
                    SetNiceResponseHandler responseHandler = new SetNiceResponseHandler((FavoriteInfoListActivity) activity);
                    responseHandler.requestNice(minichira.getMiniId(), shop.getId(), imageView);
                } catch (MalformedURLException | RejectedExecutionException e) {
                    e.printStackTrace();
                }
                return;
            }

            ViewHelper.onClickEffect(view);

            switch (view.getId()) {
                case R.id.snsTwitter:
                    showLinkConfirm(minichira.getTweetUrl());
                    break;
                case R.id.snsFacebook:
                    showLinkConfirm(minichira.getFacebookUrl());
                    break;
                case R.id.snsLine:
                    try {
                        // The snsLine button's URL is the shared prefix followed by the UTF-8
                        // encoded Minichira URL.
                        showLinkConfirm(AppConstants.shareUrlPrefix +
                                URLEncoder.encode(minichira.getMiniUrl(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        DebugLog2.logThrowable(e);
                    }
                    break;
                default:
                    break;
            }
        }

        public final void showLinkConfirm(final String linkUrl) {
            // The no-labelled button has no listener. Only the yes-labelled one starts the viewing
            // intent, in a new task.
            AlertDialogHelper.showTwoButtonDialog(
                    activity, "",
                    activity.getString(R.string.message_id_i_100_01),
                    activity.getString(R.string.dialog_button_no), null,
                    activity.getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        }
                    },
                    null, true);
        }
    }

    /**
     * Decodes a drawable resource and scales it by the scale code: phone is 0.75 wide by 0.8 high,
     * phone icon is 0.8 both ways, tablet is unchanged. A 100x50 source becomes 75x40 on
     * SCALE_PHONE. On out-of-memory it empties the cache, requests garbage collection and returns
     * null.
     */
    public final Bitmap loadScaledBitmap(int resource, int scale) {
        Bitmap resizedBitmap = null;
        try {
            Matrix matrix = new Matrix();
            if (scale == SCALE_PHONE) {
                matrix.postScale(0.75f, 0.8f);
            } else if (scale == SCALE_PHONE_ICON) {
                matrix.postScale(0.8f, 0.8f);
            } else if (scale == SCALE_TABLET) {
                matrix.postScale(1f, 1f);
            }

            Bitmap src = BitmapFactory.decodeResource(activity.getResources(), resource);
            resizedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            ImageCache.clear();
            System.gc();
        }

        return resizedBitmap;
    }

    /**
     * Views of one row, found once in getView and stored as the row view's tag. The notice and
     * Minichira sections are shown only for their own row kind.
     */
    public static class ViewHolder {
        public ImageView categoryIconImage;
        public TextView reacqButton;
        public ImageView selectionLine;
        public TextView titleText;
        public ImageView tickerIcon;
        public TextView publicationPeriodText;
        public ImageView chirashiImage;
        public ImageView outSideImage;
        public ImageView movieLinkImage;
        public RelativeLayout listLayout;
        public ImageView usedCouponImage;

        // minichira
        public LinearLayout minichiraLayout;
        public TextView miniCommentText;
        public ImageView snsNiceImage;
        public TextView snsNiceBalloonText;
        public ImageView snsFacebookImage;
        public ImageView snsTwitterImage;
        public ImageView snsLineImage;

        public LinearLayout shopOshiraseLayout;
        public TextView shopOshiraseCommentText;

        public View rootView;
    }

}

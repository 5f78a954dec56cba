/*
 * Shows one flyer document page by page in a ChirashiView, with a header bar, a footer bar and a
 * translucent side list of flyers, and lets the user move between pages and between flyers.
 * onCreate reads a ViewerRequest from the intent and starts the loader; onListLoaded receives all
 * flyers, sorts them newest first, finds the requested one and cuts out a block of 36 for the side
 * list. Choosing a flyer calls loader.load, and onError receives the result for both success and
 * failure, stores the document and rebuilds the screen through applyTheme. Navigation state
 * (allItems, pageBlock, selectedPosition, currentPage, navigating) is shared by all these paths.
 * An AutoHideTimer hides the bars and the side list 3000 ms after the last scheduleAutoHide call.
 */
package viewer.chirashi.chirashiviewer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.FileEntry;
import unnamed.ChirashiDocument;
import unnamed.ChirashiTileView;
import unnamed.ViewerRequest;
import unnamed.LibDrawableIds;
import unnamed.BeaconSender;
import unnamed.UserAgentProvider;
import unnamed.ChirashiListView;
import unnamed.AlertDialogHelper;
import unnamed.StringUtils;
import unnamed.BackgroundTaskHelper;
import unnamed.OnListAutoInvisibleListener;
import unnamed.OnChirashiListListener;
import unnamed.LibViewIds;
import unnamed.OnSingleTapListener;
import unnamed.OnSwipeForEndListener;
import unnamed.LibLayoutIds;
import unnamed.OnTileLoadListener;
import unnamed.OnPageTurnListener;
import unnamed.SessionInfo2;
import unnamed.StringResources;
import unnamed.ResultEntry;
import unnamed.SessionManager;
import unnamed.ChirashiView;
import unnamed.DebugLog2;
import unnamed.RequestBuilders;
import unnamed.RequestBuilders.ErrorListener;
import unnamed.RequestBuilders.ListListener;
import unnamed.RequestBuilders.RequestBuilder;

/**
 * Implements the loader, page view and side list callback interfaces, so every load result, swipe,
 * tap and list event comes back to this activity.
 */
public class ChirashiViewerActivity extends Activity implements ErrorListener, ListListener,
OnTileLoadListener, OnSwipeForEndListener, OnSingleTapListener, OnListAutoInvisibleListener,
OnPageTurnListener, OnChirashiListListener {

	/**
	 * Every flyer from onListLoaded, sorted newest first; the flyer at {block, index} sits at
	 * allItems[block * 36 + index].
	 */
	public List<SessionInfo2> allItems;
	/**
	 * Index of the 36-item block shown in the side list; it can differ from selectedPosition[0]
	 * when the list is paged without choosing a flyer.
	 */
	public int pageBlock;
	/**
	 * Block size; for example, allItems index 80 belongs to block 80 / 36 = 2 at position 80 % 36
	 * = 8.
	 */
	private static final int ITEM_COUNT = 36;
	/**
	 * Set in onCreate when the request has no listener; getSideBarTitle uses it to choose the new
	 * arrivals title.
	 */
	private static final int LIST_TYPE_NEW = 10;
	/**
	 * Built once in loadContent and reused for every list load, item load and retry.
	 */
	public RequestBuilder.RequestCallbacks loader;
    public RelativeLayout rootLayout;
    public RelativeLayout headerLayout;
    public RelativeLayout footerLayout;
    public TextView titleText;
    public ImageButton titleBarRightButton;
    public Button titleLeftButton;
    public ChirashiDocument chirashi;
    public TextView pageCounter;
    public ImageButton footerLeftButton;
    public ImageButton footerRightButton;
    public ChirashiView pageView;
    /**
     * Page index inside the current document; it is passed to each new ChirashiView and saved
     * across restarts.
     */
    public int currentPage;
    public ProgressDialog progressDialog;
    public DisplayMetrics displayMetrics;
    public Toast toast;
    public ChirashiListView sideBarList;// チラシリスト
    public Handler handler;
    public AutoHideTimer autoHideTimer;
    public List<SessionInfo2> pageItems;
    /**
     * When true, showSideList does not mark the selected row; showItem and goPrevious reset it to
     * false.
     */
    public boolean skipHighlight = false;
    /**
     * {block, index within block} of the flyer being viewed; it is replaced as a whole in showItem
     * and restored from saved state.
     */
    public int[] selectedPosition = new int[2];
    public int screenWidth;
    public int screenHeight;
    public int listType = 0;
    /**
     * Makes onTileLoaded send the beacon once per loaded flyer; it is reset whenever a new flyer
     * is loaded.
     */
    public boolean logRequested = false;
    /**
     * Total number of flyers and the index of the last block, both set in updateBlockBounds.
     */
    public int pageCount ;
    public int lastBlock ;
    public Button qrLoginButton;
    /**
     * Whether blocks exist after or before pageBlock, recomputed whenever pageItems is cut out
     * again.
     */
    public boolean hasNextBlock;
    public boolean hasPrevBlock;
    /**
     * Set by advanceNext and goPrevious so repeated swipes are ignored; cleared in attachPageView,
     * in onError on failure, and on the early-return paths.
     */
    public boolean navigating;
    public int listInitialOffset;

	public ViewerRequest viewerItem;

    /**
     * Negates the natural order of startDate, so a later start date sorts first.
     */
    public Comparator<SessionInfo2> dateComparator = new Comparator<SessionInfo2>() {
        @Override
        public int compare(SessionInfo2 obj1, SessionInfo2 obj2) {
            return -obj1.startDate.compareTo(obj2.startDate);
        }
    };

    /*
    * 詳細レイアウトを表示する
    *
    * @param selItem 選択したアイテム
    *
    * @param position 選択位置
    */
    public final void showItem(SessionInfo2 selItem, int position, boolean isSwitchBlock) {
        // Tapping the flyer that is already selected in the listed block only shows the side list
        // again and does not reload.
        if (position == selectedPosition[1] && pageBlock == selectedPosition[0]) {
            showSideList();
        } else {
            //選択中
            highlightListItem(selectedPosition[1]);
            //選択位置
            selectedPosition = new int[]{pageBlock, position};
            // チラシを読み込み
            showProgress();
            // Loads asynchronously; the document arrives in onError, which sets chirashi and
            // rebuilds the views.
            loader.load(selItem);
            logRequested = false;
            skipHighlight = false;
            // Only moves to a different block need the side list cut out and built again.
            if (isSwitchBlock) {
                refreshPages();
            }
        }
    }

    /*
    * 見開きレイアウトを表示する
    *
    * @param pageNo 表示ページ
    */
    public final void switchToPage(int pageNo) {
        // The old view is removed, released and set to null first, so attachPageView skips its own
        // teardown and builds a fresh view at pageNo; updateFooter then shows the new currentPage.
        rootLayout.removeView(pageView);
        releaseViews(pageView);
        pageView = null;
        attachPageView(pageNo);
        updateFooter();
    }

    /**
     * Jumps to a flyer in another block and makes the list follow it; for example, {2, 5} clears
     * the document, sets pageBlock to 2 and loads allItems[36 * 2 + 5] = allItems[77].
     */
    public final void moveToPosition(int[] newPosition){
        chirashi = null;
        currentPage = 0;
        pageBlock = newPosition[0];
        SessionInfo2  newItem = allItems.get(ITEM_COUNT * pageBlock + newPosition[1]);
        showItem(newItem, newPosition[1], true);
    }

    /*
     * 次のチラシ
     */
    public final boolean advanceNext() {
        // Chooses the next flyer in one of three cases: the selected flyer lies in an earlier
        // block than the listed one, in a later block, or in the same block.
        if (navigating) return false;
        showChrome();
        boolean result = true;
        navigating = true;
        int[] newPosition = new int[]{0,0};
        // Selected block is before the listed block. From the last slot, if the next block is the
        // listed one, the first listed item is selected without switching blocks; for example, {1,
        // 35} with pageBlock 2 selects {2, 0}, and the method returns false.
        if (selectedPosition[0] < pageBlock) {
            if (ITEM_COUNT == selectedPosition[1] + 1) {
                if (selectedPosition[0] + 1 == pageBlock) {
                    showItemAt(pageItems.get(0), 0);
                    navigating = false;
                    return false;
                }
                newPosition[0] = selectedPosition[0] + 1;
                newPosition[1] = 0;
            } else {
                newPosition[0] = selectedPosition[0];
                newPosition[1] = selectedPosition[1] + 1;
            }
            moveToPosition(newPosition);
        } else if (pageBlock < selectedPosition[0]) {
            if (selectedPosition[0] == lastBlock) {
                if (selectedPosition[1] + 1 > (pageCount - 1) % ITEM_COUNT) {
                    // 最後
                    navigating = false;
                    return false;
                }
                newPosition[0] = selectedPosition[0];
                newPosition[1] = selectedPosition[1] + 1;
            } else if (ITEM_COUNT == selectedPosition[1] + 1) {
                newPosition[0] = selectedPosition[0] + 1;
                newPosition[1] = 0;
            } else {
                newPosition[0] = selectedPosition[0];
                newPosition[1] = selectedPosition[1] + 1;
            }
            moveToPosition(newPosition);
        } else {
            // Same block: steps forward inside pageItems. At the block's end it jumps to
            // {pageBlock + 1, 0} only when a next block exists.
            if (pageItems.size() - 1 > selectedPosition[1]) {
                // 選択位置移動
                int newNum = selectedPosition[1] + 1;
                SessionInfo2 selItem = pageItems.get(newNum);
                showItemAt(selItem, newNum);
            } else {
                //ブロック内の最後のチラシを選択中
                //次の36枚あるか
                newPosition[0] = 0;
                newPosition[1] = 0;
                if (hasNextBlock) {
                    newPosition[0] = pageBlock + 1;
                    moveToPosition(newPosition);
                } else {
                    //最後
                    result = false;
                }
                navigating = false;
            }
        }

        //終了チェック
        checkEndOfChirashi();

        return result;
    }

	public final boolean turnToNextPage() {
        // In a reversed document the next page has the lower index; for example, currentPage 3
        // goes to page 2.
        boolean result = null != chirashi && chirashi.hasNextPage(currentPage);
        if (result) {
            //詳細表示
            showChrome();
            setChromeVisibility(View.VISIBLE);
            scheduleAutoHide();
            // チラシを見開き表示
            if (chirashi.isReverse()) {
                switchToPage(currentPage - 1);
            } else {
                switchToPage(currentPage + 1);
            }
        }
        return result;
	}

	/**
	 * Mirror of advanceNext, stepping backwards through the same three cases.
	 */
	public final boolean goPrevious() {
        if (navigating) return false;
        showChrome();
        boolean result = true;
        navigating = true;
        skipHighlight = false;
        int[] newPosition = new int[]{0,0};
        // Selected block is after the listed block. From slot 0, if the previous block is the
        // listed one, its slot 35 is selected directly; a block before another block always holds
        // 36 items.
        if (pageBlock < selectedPosition[0]) {
            if (selectedPosition[1] == 0) {
                if (selectedPosition[0] - 1 == pageBlock) {
                    showItemAt(pageItems.get(ITEM_COUNT - 1), ITEM_COUNT - 1);
                    navigating = false;
                    return false;
                }
                newPosition[0] = selectedPosition[0] - 1;
                newPosition[1] = ITEM_COUNT - 1;
            } else {
                newPosition[0] = selectedPosition[0];
                newPosition[1] = selectedPosition[1] - 1;
            }
            moveToPosition(newPosition);
        } else if (selectedPosition[0] < pageBlock) {
            // Selected block is before the listed block; {0, 0} is the very first flyer, so
            // nothing precedes it.
            if (selectedPosition[1] == 0) {
                if (selectedPosition[0] == 0) {
                    navigating = false;
                    return false;                              // 最初
                }
                newPosition[0] = selectedPosition[0] - 1;
                newPosition[1] = ITEM_COUNT-1;
            } else {
                newPosition[0] = selectedPosition[0];
                newPosition[1] = selectedPosition[1] - 1;
            }
            moveToPosition(newPosition);
        } else {
            if (selectedPosition[1] > 0) {
                int newNum = selectedPosition[1] - 1;
                SessionInfo2 newItem = pageItems.get(newNum);
                showItemAt(newItem, newNum);
            } else {
                // At the first item of the listed block, moves to slot 35 of the previous block
                // when one exists; otherwise result becomes false.
                newPosition = new int[]{lastBlock, (pageCount - 1) % ITEM_COUNT};
                if (hasPrevBlock) {
                    newPosition[0] = pageBlock - 1;
                    newPosition[1] = ITEM_COUNT - 1;
                    moveToPosition(newPosition);
                } else {
                    // 最初
                    result = false;
                }
                navigating = false;
            }
        }
        return result;
    }

	/*
	 * 前の見開きに移動する。
	 * 
	 * @return 表示を戻したならtrue、表示を戻していなければfalse。
	 */
	public final boolean turnToPreviousPage() {
        // Mirror of turnToNextPage: a reversed document goes back by raising the page index.
        boolean result = null != chirashi && chirashi.hasPreviousPage(currentPage);
        if (result) {
            // 詳細表示
            showChrome();
            setChromeVisibility(View.VISIBLE);
            scheduleAutoHide();
            // チラシを見開き表示
            if (chirashi.isReverse()) {
                switchToPage(currentPage + 1);
            } else {
                switchToPage(currentPage - 1);
            }
        }
        return result;
	}

    /**
     * Warns when the selected flyer's endDate, in the form yyyy/MM/dd HH:mm:ss, is already past.
     * With more items after it in the block, the dialog offers a next button; otherwise dismissing
     * the dialog finishes the activity.
     */
    public final void checkEndOfChirashi(){
        if (pageItems == null || pageItems.size() == 0) {
            return;
        }
        Date endTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
        try {
            // A date that cannot be parsed ends the check with no dialog.
            endTime = sdf.parse(pageItems.get(selectedPosition[1]).endDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // The parsed date and now are both taken in the device's default time zone.
        Calendar nowCalenar = Calendar.getInstance();
        Date now = nowCalenar.getTime();
        if (now.after(endTime)) {
            if (pageItems.size() - 1 > selectedPosition[1]) {
                DialogInterface.OnClickListener oncl = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChirashiViewerActivity.this.onNextChirashi();
                    }
                };
                AlertDialogHelper.showAlert(this, "",
                        StringResources.lib_v_message_chirashi_end, StringResources.lib_v_dialog_button_next,
                        oncl);
            } else {
                DialogInterface.OnDismissListener l = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        ChirashiViewerActivity.this.finish();
                    }

                };

                AlertDialogHelper.showTwoButtonDialog(this, "",
                        getResources().getString(StringResources.lib_v_message_chirashi_end),
                        getResources().getString(StringResources.lib_v_dialog_button_close), null, "",
                        null, l, true);
            }
        }
    }

	/**
	 * Walks a view tree depth first, dropping drawables, text and backgrounds so bitmaps can be
	 * reclaimed; tile views are recycled first.
	 */
	public final void releaseViews(View v) {
		if (v instanceof ChirashiTileView) {
			ChirashiTileView ctv = (ChirashiTileView) v;
			ctv.recycle();
		}

		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			if (iv.getDrawable() instanceof BitmapDrawable) {
				((BitmapDrawable) iv.getDrawable()).setCallback(null);
			}

			iv.setImageDrawable(null);
		} else if (v instanceof TextView) {
			TextView tv = (TextView) v;
			tv.setText("");
		}

		v.setBackgroundDrawable(null);

		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int nColumn = vg.getChildCount();
			for (int i = 0; i < nColumn; i++) {
				releaseViews(vg.getChildAt(i));
			}

			// AdapterView does not support removeAllViews and throws, so its children are released
			// but left in place.
			if (!(v instanceof AdapterView)) {
				vg.removeAllViews();
			}
		}
	}

	public final void cancelToast() {
		if (null != toast) {
			toast.cancel();
			toast = null;
		}
	}

	// コンテンツの読み込み開始
	public final void loadContent(String selectid) {
        // Target name and type are fixed when the loader is built; later calls with another
        // selectid reuse the first loader unchanged.
        if (null == loader) {
            loader = RequestBuilders.create(viewerItem.getAuthor(),
                    viewerItem.getTitle())
                    .setTargetName(selectid)
                    .setMimeType(viewerItem.getCategory())
                    .setSuccessListener(this).setErrorListener(this).build();
        }

        showProgress();
        // Starts the list request; the result comes back through onListLoaded.
        loader.start(this);
    }

	/**
	 * Builds a two-state background: a negative state attribute matches when not pressed. Both
	 * shapes get a 1 px stroke in the request's foreground color.
	 */
	public final StateListDrawable createButtonBackground() {
		StateListDrawable result = new StateListDrawable();

		result.addState(
				new int[] { -android.R.attr.state_pressed },
				createStrokedDrawable(LibDrawableIds.lib_v_header_button_press_off, 1f,
						viewerItem.getCount()));

		result.addState(
				new int[] { android.R.attr.state_pressed },
				createStrokedDrawable(LibDrawableIds.lib_v_header_button_press_on, 1f,
						viewerItem.getCount()));

		return result;
	}

	/**
	 * タイトル名を取得
	 * 
	 * @return
	 */
	public final String getSideBarTitle(int listType) {
		// The same-shop title is the default; only LIST_TYPE_NEW switches to the new-arrivals
		// title.
		String title = getString(StringResources.lib_v_same_shop_chirashi);
		if (listType == LIST_TYPE_NEW) {
			title = getString(StringResources.lib_v_fresh_arrival_chirashi);
		}
		return title;
	}

	// 状態をリセット
	public final void resetState() {
        // Clears block bookkeeping before the first load, so onListLoaded starts from block 0
        // unless it finds the requested flyer.
        pageItems = null;
        pageBlock = 0;
        pageCount = 0;
        lastBlock = 0;
        hasNextBlock = false;
        hasPrevBlock = false;
        loadContent(viewerItem.getUrl());
    }

    public final Drawable createStrokedDrawable(int resid, float strokeWidth, int strokeColor) {
		// The resource must be a GradientDrawable, otherwise the cast throws.
		GradientDrawable background = (GradientDrawable) getResources()
				.getDrawable(resid);
		background.setStroke((int) strokeWidth, strokeColor);
		return background;
	}

    //選択肢をオフ
    public final void highlightListItem(int targetPosition) {
        // Turns the background of the row whose view id equals targetPosition to the off state;
        // nothing happens when the list or the row does not exist.
        if (null != sideBarList) {
            ImageView v = (ImageView) sideBarList.findViewById(targetPosition);
            if (null != v) {
                v.setBackgroundResource(LibDrawableIds.lib_v_chirashi_viewer_list_off);
            }
        }
    }

    public final void attachPageView(int initialPage) {
        // Teardown here stops the old view's timer before releasing it.
        currentPage = initialPage;
        if (null != pageView) {
            pageView.stopTimer();
            rootLayout.removeView(pageView);
            releaseViews(pageView);
            pageView = null;
        }

        pageView = new ChirashiView(this, chirashi, initialPage);
        pageView.setOnChirashiSingleTapListener(this);
        pageView.setOnChirashiSwipeForEndListener(this);
        pageView.setOnChirashiTileLoadListener(this);

        // The page view is added last, so it draws over the bars until updateFooter brings them
        // back to the front.
        rootLayout.addView(pageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // A new page view is the point at which a flyer move counts as finished.
        navigating = false;
    }

    /*
	 * フッターの見た目をアップデートする。
	 */
	public final void updateFooter() {
		// The counter is 1-based; page index 0 of an 8-page document shows "1 / 8".
		pageCounter.setText(String.format("%d / %d", currentPage + 1,
				chirashi.getPageCount()));
		boolean reversePage = chirashi.isReverse();
		// Reversed documents swap arrow images, so the left button shows next and the right button
		// shows previous.
		footerLeftButton
				.setImageResource(reversePage ? LibDrawableIds.lib_v_arrow_left_next
						: LibDrawableIds.lib_v_arrow_left_previous);
		footerRightButton
				.setImageResource(reversePage ? LibDrawableIds.lib_v_arrow_right_previous
						: LibDrawableIds.lib_v_arrow_right_next);
		// Arrows are hidden, but still take their space, where no page exists in that direction.
		footerLeftButton.setVisibility(chirashi.hasPreviousPage(currentPage) ? View.VISIBLE
				: View.INVISIBLE);
		footerRightButton.setVisibility(chirashi.hasNextPage(currentPage) ? View.VISIBLE
				: View.INVISIBLE);

		// Brings the bars and the list back above the page view added by attachPageView.
		headerLayout.bringToFront();
		footerLayout.bringToFront();
		if (null != sideBarList) {
			sideBarList.bringToFront();
		}
	}

	public final void setChromeVisibility(int visibility) {
		// Covers the bars and the QR button; the side list is shown and hidden separately.
		headerLayout.setVisibility(visibility);
		footerLayout.setVisibility(visibility);
		if (null != qrLoginButton) {
			qrLoginButton.setVisibility(visibility);
		}
	}

	public final void showSideList() {
        // On the first call it creates the list, adds it hidden, fills it, then shows it. Later
        // calls move it back to the top of rootLayout, mark and scroll to the selected row.
        if (pageItems != null && pageItems.size() != 0) {
            if (null == sideBarList) {
                // The list width is a quarter of the shorter screen side, and the constructor gets
                // the longer side; for example, 1080 x 1920 gives a 270 px wide list built with
                // 1920.
                if (screenHeight > screenWidth) {
                    sideBarList = new ChirashiListView(this, screenHeight);
                    sideBarList.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.FILL_PARENT));
                } else if (screenHeight <= screenWidth) {
                    sideBarList = new ChirashiListView(this, screenWidth);
                    sideBarList.setLayoutParams(new LinearLayout.LayoutParams(screenHeight / 4, LinearLayout.LayoutParams.FILL_PARENT));
                }
                sideBarList.setOnListAutoInvisibleListener(this);
                sideBarList.setOnChirashiListListener(this);
                sideBarList.setSideBarTitle(getSideBarTitle(listType));
                sideBarList.setAlpha(0.7f);
                sideBarList.setVisibility(View.INVISIBLE);
                rootLayout.addView(sideBarList);
                try {
                    // リストビューを作成
                    int selectedItemPosition = selectedPosition[1];
                    // -1 tells populate that no row is selected, because the selected flyer lies
                    // in another block.
                    if (selectedPosition[0] != pageBlock) {
                        selectedItemPosition = -1;
                    }
                    checkEndOfChirashi();
                    sideBarList.populate(this, pageItems, hasNextBlock, hasPrevBlock, selectedItemPosition, listInitialOffset);
                } catch (NullPointerException ex) {
                    return;
                } catch (SocketException e) {
                    e.printStackTrace();
                    // A socket failure while filling the list shows the retry dialog, and the list
                    // is still made visible.
                    showNetworkError();
                }
                sideBarList.setVisibility(View.VISIBLE);
            } else {
                ((ViewGroup) sideBarList.getParent()).removeView(sideBarList);
                sideBarList.setAlpha(0.7f);
                rootLayout.addView(sideBarList);
                ImageView imageView = (ImageView) sideBarList.findViewById(selectedPosition[1]);
                if (imageView != null) {
                    if (!skipHighlight) {
                        //選択肢
                        imageView.setBackgroundResource(LibDrawableIds.lib_v_chirashi_viewer_list_on);
                    }
                    sideBarList.setVisibility(View.VISIBLE);

                    // A row's offset inside the scroll content is its own top plus the top of the
                    // row group that holds it.
                    int top = imageView.getTop();
                    LinearLayout parent = (LinearLayout) imageView.getParent();
                    int parentTop = parent.getTop();

                    //選択位置にスクロール
                    sideBarList.scrollToPage(top + parentTop);
                }
            }
            scheduleAutoHide();
        }
    }

    /**
     * リストから次ブロックへ移動
     */
    public final void goNextBlock() {
        // Moves the list to the next block and at once selects that block's first flyer, then
        // rebuilds the list for the new pageItems.
        if (pageBlock < lastBlock) {
            pageBlock++;
            selectedPosition[1] = 0;
            showItemAt(allItems.get(pageBlock * ITEM_COUNT), 0);
            refreshPages();
        }
    }

    /**
     * リストから前ブロックへ移動
     */
    public final void goPreviousBlock() {
        // Mirror of goNextBlock: selects the first flyer of the previous block.
        if (pageBlock > 0) {
            pageBlock--;
            selectedPosition[1] = 0;
            showItemAt(allItems.get(pageBlock * ITEM_COUNT), 0);
            refreshPages();
        }
    }

    public final void updateBlockBounds(int totalCount) {
        // lastBlock is (total - 1) / 36: 80 flyers give 2, 72 give 1, and 0 flyers give 0.
        pageCount = totalCount;
        lastBlock = (0 == totalCount ? 0 : (totalCount - 1) / ITEM_COUNT);
        hasPrevBlock = pageBlock > 0;
        hasNextBlock = pageBlock < lastBlock;
    }


    /** チラシビューアのドメイン変数を画面に適用する */
    public final void applyTheme() {
        // Builds the views first, then applies the request's colors: getPage colors both bars, and
        // a nonzero getCount sets the text, tint and button strokes; 0 keeps the layout defaults.
        setupViews();
        showSideList();
        headerLayout.setBackgroundColor(viewerItem.getPage());
        footerLayout.setBackgroundColor(viewerItem.getPage());
        footerLayout.findViewById(LibViewIds.lib_v_footer_search_myarea_button).setVisibility(View.GONE);
        titleBarRightButton.setVisibility(viewerItem.getListener() == null ? View.INVISIBLE : View.VISIBLE);

        if (viewerItem.getCount() != 0) {
            titleText.setTextColor(viewerItem.getCount());
            titleLeftButton.setBackgroundDrawable(createButtonBackground());

            titleLeftButton.setTextColor(viewerItem.getCount());
            if (viewerItem.getListener() != null) {
                titleBarRightButton.setBackgroundDrawable(createButtonBackground());
                titleBarRightButton.setColorFilter(viewerItem.getCount());
            }
            pageCounter.setTextColor(viewerItem.getCount());

            footerLeftButton.setColorFilter(viewerItem.getCount());
            footerRightButton.setColorFilter(viewerItem.getCount());
        }

        titleLeftButton.setOnClickListener(clickListener);
    }

    /**
     * コンテンツの読み込みが終わってからレイアウトに必要な設定を行う。
     */
    public final void setupViews() {
        // Does nothing before a document has arrived; applyTheme from onCreate can run before any
        // load finishes.
        if (null == chirashi) {
            return;
        }

        // Rebuilds the page view at the current page every time the theme is applied.
        attachPageView(currentPage);

        titleLeftButton.setOnClickListener(clickListener);
        titleBarRightButton.setOnClickListener(clickListener);

        // ヘッダ
        headerLayout.setSoundEffectsEnabled(false);
        headerLayout.setOnClickListener(clickListener);
        // タイトル
        String title = viewerItem.isEnabled() ? StringUtils.toTitle(
                chirashi.info.title) : chirashi.info.title;
        title = StringUtils.normalize(title)
                + System.getProperty("line.separator")
                + StringUtils.normalize(chirashi.info.subtitle);

        titleText.setText(title);
        // フッター
        footerLayout.setSoundEffectsEnabled(false);

        footerLayout.setOnClickListener(clickListener);

        footerLeftButton.setOnClickListener(clickListener);
        footerRightButton.setOnClickListener(clickListener);
        // フッタに見開きを反映
        updateFooter();

        //QR
        if (null != qrLoginButton) {
            // The QR button is created anew on each call, so the old one is removed first to avoid
            // stacking copies.
            rootLayout.removeView(qrLoginButton);
        }
        qrLoginButton = new Button(this);

        // Size and margin are in scaled pixels; at a scaledDensity of 2.0 the button is 464 x 100
        // px, 100 px above the bottom.
        RelativeLayout.LayoutParams qrLoginButtonLayoutParams =
                new RelativeLayout.LayoutParams(
                        (int) (232 * displayMetrics.scaledDensity),
                        (int) (50 * displayMetrics.scaledDensity)
                );
        qrLoginButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        qrLoginButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        qrLoginButtonLayoutParams.setMargins(0, 0, 0, (int) (50 * displayMetrics.scaledDensity));

        qrLoginButton.setLayoutParams(qrLoginButtonLayoutParams);
        qrLoginButton.setPadding(0, 0, 0, (int) (50 * displayMetrics.scaledDensity));

        // The button is only added to the layout when qrLogin is 1; otherwise it exists but never
        // enters the view tree.
        if (chirashi.info.qrLogin == 1) {
            rootLayout.addView(qrLoginButton);
            qrLoginButton.setVisibility(View.VISIBLE);
            qrLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    cancelToast();
                    // Opens an external view intent whose query carries the document's shop and
                    // flyer ids.
                    Uri uri = Uri.parse(String.format("https://mobile.flyer.example/sh/smartphone/login.jsp?target=qr&shopId=%s&chirashiId=%s", chirashi.info.shopId, chirashi.info.chirashiId));
                    Intent intent = new Intent();
                    intent.setData(uri);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        } else {
            qrLoginButton.setVisibility(View.INVISIBLE);
        }

        // 開始時は自動的に非表示に
        scheduleAutoHide();
    }

    // バーのクリックイベント
	public View.OnClickListener clickListener = new View.OnClickListener() {
		// Dispatches by view id. The footer arrows invert for reversed documents, so left means
		// the next index; the left title button acts as back, and taps on the bars only restart
		// the auto-hide.
		@Override
		public void onClick(View v) {
			cancelToast();
			if (v.getId() == LibViewIds.lib_v_footer_left_button && null != chirashi) {
				scheduleAutoHide();
				if (chirashi.isReverse()) {
					switchToPage(currentPage + 1);
				} else {
					switchToPage(currentPage - 1);
				}
			} else if (v.getId() == LibViewIds.lib_v_footer_right_button && null != chirashi) {
				scheduleAutoHide();
				if (chirashi.isReverse()) {
					switchToPage(currentPage - 1);
				} else {
					switchToPage(currentPage + 1);
				}
			} else if (v.getId() == LibViewIds.lib_v_title_bar_left_button) {
				// 一覧に戻るボタン
				ChirashiViewerActivity.this.onBackPressed();
			} else if (v.getId() == LibViewIds.lib_v_title_bar_rightbutton) {
                if (viewerItem.getListener() != null) {
                    viewerItem.getListener().onRightButtonClick(v, ChirashiViewerActivity.this, chirashi);
                }
			} else if (v.getId() == LibViewIds.lib_v_today_chirashi_detail_header_layout
					|| v.getId() == LibViewIds.lib_v_today_chirashi_detail_footer_layout) {
				scheduleAutoHide();
			}
		}
	};

    @Override
    public synchronized <T> void onListItemSelected(T data, int position) {
        // Only SessionInfo2 rows are handled; the sorter is told about the selection after the
        // load has started.
        if (data instanceof SessionInfo2) {
            SessionInfo2 selItem = (SessionInfo2) data;
            showItemAt(selItem, position);
            if (viewerItem != null && viewerItem.getSorter() != null) {
                viewerItem.getSorter().onSelect();
            }
        }
    }

	public final void showNetworkError() {
		// The back button finishes the activity. Retry repeats the last item load when a document
		// exists, otherwise it starts the list load again.
		AlertDialogHelper.showTwoButtonDialog(ChirashiViewerActivity.this, "",
				getResources().getString(StringResources.lib_v_message_network_non),
				getResources().getString(StringResources.lib_v_dialog_button_back),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// アプリへ戻る
						ChirashiViewerActivity.this.finish();
					}
				},
				getResources().getString(StringResources.lib_v_dialog_button_research),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (null != chirashi) {
							loader.retry();
						} else {
							loader.start(ChirashiViewerActivity.this);
						}
					}
				});
	}

    @Override
    public void onTileLoaded() {
        // Only the first tile load after each flyer load sends the beacon with the document info
        // and request.
        if (!logRequested && chirashi != null) {
            DebugLog2.logMessage("Asp Log send request");
            new BeaconSender(this, chirashi.info, viewerItem);
            logRequested = true;
        }
    }

    public final void showProgress() {
        // Creation is posted to the main thread's handler; a dialog that is already showing is
        // left alone.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog = AlertDialogHelper.showProgressDialog(ChirashiViewerActivity.this,
                        progressDialog, "",
                        StringResources.lib_v_message_get_data, StringResources.lib_v_dialog_button_cancel, null);
            }
        });
    }

    /**
     * クローム（コントロールバーと戻るボタン）を表示する。
     */
    public final void showChrome() {
        // Shows the bars and the list and restarts the 3000 ms hide countdown.
        headerLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        sideBarList.setVisibility(View.VISIBLE);
        scheduleAutoHide();
    }

    /**
     * クロームの表示を切り替える。
     */
	public final void toggleChrome() {
		// Header visibility decides both halves: a visible header hides the list, the bars and the
		// QR button and stops the timer; otherwise it shows them and restarts it.
		if (headerLayout.getVisibility() == View.VISIBLE) {
			sideBarList.setVisibility(View.INVISIBLE);
			if (null != autoHideTimer) {
				autoHideTimer.cancel();
			}
		} else {
			sideBarList.setVisibility(View.VISIBLE);
			scheduleAutoHide();
		}
		if (headerLayout.getVisibility() == View.VISIBLE) {
			// 表示されている
			cancelToast();
			setChromeVisibility(View.INVISIBLE);
			autoHideTimer.cancel();
		} else {
			// 表示されていない
			setChromeVisibility(View.VISIBLE);
			scheduleAutoHide();
		}
	}

    // チラシリストダウンロード完了
    @Override
    public void onListLoaded(List<SessionInfo2> itemList,
                             ArrayList<FileEntry> adBannerList, ArrayList<ResultEntry> resultList,
                             Exception error) {
        // On error the progress dialog is closed and the network dialog offers retry.
        if (null != error) {
            AlertDialogHelper.dismissProgress(progressDialog);
            showNetworkError();
        } else {
            if (viewerItem.getFilter() != null) {
                viewerItem.getFilter().notifyListLoaded(getApplicationContext());
            }
            //全アイテム初期化
            allItems = itemList;
            //日付逆順にソート
            Collections.sort(itemList, dateComparator);
            if (allItems.isEmpty()) {
                // チラシがない
                AlertDialogHelper.dismissProgress(progressDialog);
            } else {
                // Finds the requested content id and derives its position; for example, sorted
                // index 40 gives block 40 / 36 = 1 and index 40 % 36 = 4. The url is then cleared
                // so later loads do not jump back to it.
                if (null != viewerItem.getUrl()) {
                    // 指定されたチラシを表示
                    SessionInfo2 target;
                    for (int i = 0; i < allItems.size(); i++) {
                        target = allItems.get(i);
                        if (viewerItem.getUrl().equals(target.contentId)) {
                            int find = itemList.indexOf(target);
                            pageBlock = find / ITEM_COUNT;
                            selectedPosition[0] = pageBlock;
                            selectedPosition[1] = find % ITEM_COUNT;
                            break;
                        }
                    }
                    viewerItem.clearUrl();
                }
                //チラシページ更新
                refreshPages();
            }
        }
    }

    /**
     * リストを更新する。
     */
    public final void refreshPages() {
        //1ブロック分切出し
        updatePageItems();
        //リスト再構築
        if (null != sideBarList) {
            // The list is thrown away and rebuilt only if it already exists, so showSideList fills
            // it from the new pageItems.
            releaseViews(sideBarList);
            sideBarList = null;
            showSideList();
        }
    }

    @Override
    public void onRestartAutoHide() {
        // Restarts the countdown with its stored 3000 ms delay.
        if (null != autoHideTimer) {
            autoHideTimer.rearm();
        }
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// New sizes only affect side lists created afterwards; an existing list keeps its old
		// layout.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		if (null != pageView) {
			pageView.resetListeners();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The request is read before super.onCreate; with no listener, the side list uses the
		// new-arrivals title.
		viewerItem = (ViewerRequest) getIntent().getSerializableExtra(
				"extra_chirashi_viewer_item");

		if (viewerItem.getListener() == null) {
			listType = LIST_TYPE_NEW;
		}

		UserAgentProvider.initialize(getApplicationContext(), viewerItem.getNote());

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		// 参照の取得
		progressDialog = new ProgressDialog(this);
		handler = new Handler();

		// レイアウトIDを設定
		setContentView(LibLayoutIds.lib_v_activity_chirashi_viewer);

		rootLayout = (RelativeLayout) findViewById(LibViewIds.lib_v_today_chirashi_detail_root_layout);
		headerLayout = (RelativeLayout) findViewById(LibViewIds.lib_v_today_chirashi_detail_header_layout);
		footerLayout = (RelativeLayout) findViewById(LibViewIds.lib_v_today_chirashi_detail_footer_layout);

		titleText = (TextView) headerLayout.findViewById(LibViewIds.lib_v_title_bar_textview);
		titleLeftButton = (Button) headerLayout.findViewById(LibViewIds.lib_v_title_bar_left_button);
		titleBarRightButton = (ImageButton) headerLayout.findViewById(LibViewIds.lib_v_title_bar_rightbutton);

		pageCounter = (TextView) footerLayout
				.findViewById(LibViewIds.lib_v_footer_textview);
		footerLeftButton = (ImageButton) footerLayout
				.findViewById(LibViewIds.lib_v_footer_left_button);
		footerRightButton = (ImageButton) footerLayout
				.findViewById(LibViewIds.lib_v_footer_right_button);

		// A fresh start loads the requested flyer; a restart restores the page and position and
		// loads the saved content id.
		if (null == savedInstanceState) {
			resetState();
		} else {
			currentPage = savedInstanceState.getInt("key_selected_page");
			selectedPosition = savedInstanceState
					.getIntArray("key_selected_position");
			pageBlock = selectedPosition[0];
            loadContent(savedInstanceState.getString("key_selected_content_id"));
		}
		final BackgroundTaskHelper helper = BackgroundTaskHelper
				.getInstance(this);
		// The helper's background task runs on the thread pool, then theme, foreground task and
		// session clearing run on the UI thread.
		AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {

			@Override
			public Void doInBackground(Void... params) {
				helper.runBackgroundTask();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						applyTheme();
						helper.runForegroundTask();
						SessionManager.clearSession();
                        if (viewerItem != null && viewerItem.getSorter() != null) {
                            viewerItem.getSorter().onStart();
                        }
					}
				});
				return null;
			}
		};
		at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    /**
     * Wraps one Runnable on a Handler bound to the thread that creates the timer; scheduleAfter
     * cancels any pending run first, so at most one is queued.
     */
    public class AutoHideTimer {

        public Handler handler = new Handler();
        public Runnable action;
        public int delayMillis;

        public AutoHideTimer(Runnable action) {
            // The default delay is 3000 ms.
            this(action, 3000);
        }

        public AutoHideTimer(Runnable action, int delayMillis) {
            this.action = action;
            this.delayMillis = delayMillis;
        }

        public final void rearm() {
            scheduleAfter(delayMillis);
        }

        public final void cancel() {
            handler.removeCallbacks(action);
        }

        public final void scheduleAfter(int delayMillis) {
            cancel();
            handler.postDelayed(action, delayMillis);
        }
    }

    /*
     * *********************************************************************************************
	 * LIFE CYCLE
	 */

    @Override
    public void onPause() {
        super.onPause();
        cancelToast();
        SessionManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning without a logged-in session closes the viewer with RESULT_CANCELED.
        boolean isLogined = SessionManager.isLoggedIn();
        SessionManager.clearSession();
        if (!isLogined) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the content id used to reload on restore: before a list is loaded it is the
        // request url, otherwise the selected flyer, for example {1, 4} gives allItems[40].
        outState.putInt("key_selected_page", currentPage);
        outState.putSerializable("key_selected_position", selectedPosition);
        if(allItems == null || allItems.isEmpty()) {
            outState.putString("key_selected_content_id", viewerItem.getUrl());
        }else{
            outState.putString("key_selected_content_id", allItems.get(selectedPosition[0] * ITEM_COUNT + selectedPosition[1]).contentId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelToast();
    }

    @Override
    public void onBackPressed() {
        // Marks a normal exit, whether it comes from the back key or from the left title button.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops list loading, flags the document as cancelled and stops the page timer, then runs
        // the helper's foreground task and its background task on the pool.
        if (null != sideBarList) {
            sideBarList.stopLoading();
        }
        if (null != chirashi) {
            chirashi.cancelled = true;
        }
        if (null != pageView) {
            pageView.stopTimer();
        }
        final BackgroundTaskHelper helper = BackgroundTaskHelper.getInstance(this);
        helper.runForegroundTask();
        AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                helper.runBackgroundTask();
                return null;
            }
        };
        at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        System.gc();
        SessionManager.clearSession();
    }

    @Override
    public synchronized boolean onNextChirashi() {
        // The sorter hears of a swipe only when a next flyer was actually chosen.
        boolean isNext = advanceNext();
        if (viewerItem != null && viewerItem.getSorter() != null && isNext) {
            viewerItem.getSorter().onSwipe();
        }
        return isNext;
    }

    @Override
    public synchronized boolean onPreviousChirashi() {
        boolean isPrevious = goPrevious();
        if (viewerItem != null && viewerItem.getSorter() != null && isPrevious) {
            viewerItem.getSorter().onSwipe();
        }
        return isPrevious;
    }

    @Override
    public void onStopAutoHide() {
        if (null != autoHideTimer) {
            autoHideTimer.cancel();
        }
    }

    // シングルタップ
    @Override
    public void onSingleTap() {
        toggleChrome();
    }

    @Override
    public synchronized boolean onNextPage() {
        return turnToNextPage();
    }

    @Override
    public synchronized boolean onPreviousPage() {
        return turnToPreviousPage();
    }

    /**
     * リストから次ブロックへ移動
     */
    @Override
    public void onNextBlock() {
        goNextBlock();
    }

    /**
     * リストから前ブロックへ移動
     */
    @Override
    public void onPreviousBlock() {
        goPreviousBlock();
    }

    @Override
    public void onError(ChirashiDocument chirashiDocument, SessionInfo2 item, Exception error) {
        // Receives every item load result; the document is stored even on failure and the progress
        // dialog is closed.
        ChirashiDocument prevChirashi = chirashi;
        chirashi = chirashiDocument;
        progressDialog = AlertDialogHelper
                .dismissProgress(progressDialog);

        if (null != error) {
            navigating = false;
            DebugLog2.logThrowable(error);
            showNetworkError();
        } else {
            // 未送信なのでログ送信
            logRequested = false;
            // チラシを切り替える場合に新しいのから表示
            if (null != prevChirashi && null != chirashiDocument
                    && !prevChirashi.info.chirashiId
                    .equals(chirashiDocument.info.chirashiId)) {
                currentPage = 0;
            }
            applyTheme();
            if (viewerItem != null && viewerItem.getSorter() != null) {
                viewerItem.getSorter().onShow(item);
            }
        }
    }

    public final void showItemAt(SessionInfo2 info, int position){
        showItem(info, position, false);
    }

    public final void updatePageItems() {
        // Cuts out the current block; for example, 80 flyers in block 2 give size min(36, 80 - 72)
        // = 8, so items 72 to 79. With 36 or fewer flyers the whole list is copied.
        int pageTotal = allItems.size();
        int size = Math.min(ITEM_COUNT, pageTotal - pageBlock * ITEM_COUNT);
        if (ITEM_COUNT < pageTotal) {
            int from = pageBlock * ITEM_COUNT;
            int to = from + size;
            // subList is a view backed by allItems, not a copy.
            pageItems = allItems.subList(from, to);
        } else {
            pageItems = new ArrayList<SessionInfo2>(allItems);
        }
        updateBlockBounds(pageTotal);
    }

    // 自動で消す
    public final void scheduleAutoHide() {
        // Replaces the timer with a fresh one whose action hides the list and the bars, but only
        // once a side list exists.
        if (null != autoHideTimer) {
            autoHideTimer.cancel();
        }
        autoHideTimer = new AutoHideTimer(new Runnable() {
            @Override
            public void run() {
                if (null != sideBarList) {
                    sideBarList.setVisibility(View.INVISIBLE);
                    setChromeVisibility(View.INVISIBLE);
                }
            }
        });

        autoHideTimer.rearm();
    }
}

/*
 * Shows one or two flyer pages side by side inside a pan-and-zoom view and draws tappable hotspot
 * rectangles over them. The constructor adds one or two ChirashiTileView children, wires
 * TouchHandler and a GestureDetector feeding GestureHandler, and starts a timer that calls refresh
 * on the UI thread. Panning, pinching, double-tap zoom and fling all edit the shared matrix, which
 * dispatchDraw applies to the canvas and which getScale, getX and getY read back. onSizeChanged
 * sets matrix, minMatrix and orgMatrix, which bound pinch zoom and pick double-tap targets. Edge
 * overscroll is reported to OnSwipeForEndListener once per gesture, until edgeEnabled is re-armed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** チラシ画面 */
public class ChirashiView extends LinearLayout {

	// ==============================================================================
	// フィールド
	// ==============================================================================
	// ----------
	// 状態
	// ----------
	/** スケール */
	public boolean scaling;
	/** 画面端到達フラグ */
	public boolean edgeEnabled = true;
	// ----------
	// インスタンス管理
	// ----------
	/** 更新タイマー */
	public Timer timer;
	/**
	 * Created on the constructing thread's looper, so runnables posted here by the timer task and
	 * the fling thread run on the UI thread and may touch views.
	 */
	public Handler handler = new Handler();
	public GestureDetector gestureDetector;
	/**
	 * Called when scrolling or flinging hits one of the four clamp limits in scrollBy; its boolean
	 * result decides whether the motion bounces back or stops.
	 */
	public OnSwipeForEndListener swipeForEndListener;
	public OnSingleTapListener singleTapListener;
	/** タイル（ページ） */
	public ChirashiTileView primaryTile;
	/**
	 * Stays null unless the document reports two pages for pageIndex, so each use checks for null
	 * or tests pageCount.
	 */
	public ChirashiTileView secondaryTile;
	public Activity activity;
	// ----------
	// データ
	// ----------
	/** 表示中ページ */
	public int pageIndex;
	/**
	 * Number of pages shown together; it multiplies the page width for the spread's extent and
	 * decides whether secondary-page hotspots are drawn and hit-tested.
	 */
	public int pageCount;
	/** ズーム中画像行列 */
	public Matrix matrix;
	/**
	 * Plain scale whose x-scale is the lower bound for pinch zoom, read through getMinScale.
	 */
	public Matrix minMatrix;
	/**
	 * Fitted transform from onSizeChanged; its scale is the base for double-tap targets and for
	 * getMaxScale.
	 */
	public Matrix orgMatrix;
	/** 画像行列値収納配列 */
	public float matrixValues[] = new float[9];
	public float minMatrixValues[] = new float[9];
	public float orgMatrixValues[] = new float[9];
	/**
	 * 55% of the display width, with maxHeight below taking 55% of the height: how far the
	 * content's translation may pass the view's edge before scrollBy clamps it and reports an
	 * edge.
	 */
	public int maxWidth;
	public int maxHeight;
	public ChirashiDocument data;
	/**
	 * When null, no hotspots are drawn or hit-tested.
	 */
	public HotspotSource dataSource;

	// ==============================================================================
	// コンストラクタ
	// ==============================================================================
	/** コンストラクタ */
	public ChirashiView(Context context, ChirashiDocument data, int page) {
		super(context);

		// 初期化
		this.activity = (Activity) context;
		this.data = data;
		this.dataSource = data.getHotspotSource();
		this.pageIndex = page;
		setBackgroundColor(Color.DKGRAY);
		maxWidth = (int) (((Activity) getContext()).getWindowManager()
				.getDefaultDisplay().getWidth() * 0.55);
		maxHeight = (int) (((Activity) getContext()).getWindowManager()
				.getDefaultDisplay().getHeight() * 0.55);

		// タイルビューを追加
		primaryTile = new ChirashiTileView(getContext(), this, this.data,
				this.data.getPrimaryPage(page), true);
		// LinearLayout lays children out horizontally by default, so a second tile starts at x =
		// page width, the same offset used for secondary-page hotspots.
		addView(primaryTile, this.data.getPageWidth(), this.data.getPageHeight());
		pageCount = this.data.getPageCount(pageIndex);
		if (2 == pageCount) {
			secondaryTile = new ChirashiTileView(getContext(), this, this.data,
					this.data.getSecondaryPage(pageIndex), false);
			addView(secondaryTile, this.data.getPageWidth(), this.data.getPageHeight());
		}

		gestureDetector = new GestureDetector(getContext(),
				new GestureHandler());
		this.setOnTouchListener(new TouchHandler());

		// マトリックスを作成
		this.minMatrix = new Matrix();
		this.orgMatrix = new Matrix();
		this.matrix = new Matrix();
		matrix.setScale(1, 1);

		// タイマーを開始
		timer = new Timer();
		// Fires at once and then every 1750 ms on the Timer's own thread; the Timer keeps running
		// until stopTimer is called.
		timer.schedule(new RefreshTask(), 0, 1750);
	}

	// ==============================================================================
	// オーバーライド
	// ==============================================================================
	/** 描画 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		try {
			// Concatenating the matrix first puts children and hotspots in page coordinates, so a
			// hotspot at x=100 lands at translateX + 100 × scale on screen.
			canvas.concat(matrix);
			super.dispatchDraw(canvas);

			// Only hotspot mode 1 draws overlays; in any other mode just the pages are shown.
			if (this.data.getHotspotMode() == 1) {
				String hotspotColor = this.data.getHotspotColor();
				String attrib = hotspotColor;
				if (attrib == null)
					attrib = "0xDC2E1A";
				// Integer.decode accepts a "0x" prefix; channels are then split by masking and
				// dividing, e.g. 0x123456 gives R=0x12, G=0x34, B=0x56.
				int attribColor = Integer.decode(attrib).intValue();
				int attribR = (attribColor & 0xFF0000) / 0x10000;
				int attribG = (attribColor & 0xFF00) / 0x100;
				int attribB = attribColor & 0xFF;
				// Alpha out of 255: the fill is translucent by default, and styles "5" and "6"
				// drop it entirely.
				int fillAlpha = 60;
				if("5".equals(this.data.getHotspotStyle()) || "6".equals(this.data.getHotspotStyle()))
					fillAlpha = 0;

				// The outline reads the same color string as the fill; only the fallback used when
				// it is null differs.
				attrib = hotspotColor;
				if (attrib == null)
					attrib = "0xFF0000";
				int lineColor = Integer.decode(attrib).intValue();
				int lineR = (lineColor & 0xFF0000) / 0x10000;
				int lineG = (lineColor & 0xFF00) / 0x100;
				int lineB = lineColor & 0xFF;
				// Default outline is alpha 179 and width 1 in page units, scaled by the matrix;
				// style "5" widens it to 5, while style "6" makes it fully transparent.
				int lineAlpha = 179;
				float lineWidth = 1L;
				if("5".equals(this.data.getHotspotStyle())) {
					lineAlpha = 179;
					lineWidth = 5L;
				}
				if("6".equals(this.data.getHotspotStyle())) {
					lineAlpha = 0;
					lineWidth = 1L;
				}

				List<HashMap<String, String>> hotspots;
				if (this.dataSource != null) {
					hotspots = this.dataSource
							.getHotspots(this.data.getPrimaryPage(pageIndex));
					if (hotspots != null) {
						for (int i = 0; i < hotspots.size(); i++) {
							try {
								HashMap<String, String> hotspotMap = (HashMap<String, String>) hotspots
										.get(i);
								// Each hotspot is a string map with x, y, w and h in page
								// coordinates; a missing key or non-numeric value throws, and the
								// catches below skip just that entry.
								float rectLeft = Float
										.parseFloat((String) hotspotMap.get("x"));
								float rectTop = Float
										.parseFloat((String) hotspotMap.get("y"));
								float rectRight = rectLeft
										+ Float.parseFloat((String) hotspotMap
												.get("w"));
								float rectBottom = rectTop
										+ Float.parseFloat((String) hotspotMap
												.get("h"));

								try {
								    RectF fr = new RectF();
								    // The fill is inset half a unit on each side so it sits inside
								    // the stroke; e.g. x=10, w=20 fills 10.5 to 29.5 and strokes
								    // 10 to 30.
								    fr.set(rectLeft + 0.5f, rectTop + 0.5f, rectRight - 0.5f, rectBottom - 0.5f);
								    Paint phf = new Paint();
								    phf.setColor(Color.argb(fillAlpha, attribR, attribG, attribB));
								    phf.setStyle(Paint.Style.FILL);
									canvas.drawRect(fr, phf);

								    RectF sr = new RectF();
								    sr.set(rectLeft, rectTop, rectRight, rectBottom);
								    Paint phs = new Paint();
								    phs.setStrokeWidth(lineWidth);
								    phs.setColor(Color.argb(lineAlpha, lineR, lineG, lineB));
								    phs.setStyle(Paint.Style.STROKE);
								    canvas.drawRect(sr, phs);
								} catch (NumberFormatException e) {
								} catch (NullPointerException e) {
								}
							} catch (NumberFormatException e) {
							} catch (NullPointerException e) {
							}
						}
					}

					// Secondary-page hotspots follow the same rules but shift x by one page width,
					// because the second tile sits right of the first.
					if (2 == pageCount) {
						hotspots = this.dataSource
								.getHotspots(this.data.getSecondaryPage(pageIndex));
						if (hotspots != null) {
							for (int i = 0; i < hotspots.size(); i++) {
								try {
									HashMap<String, String> hotspotMap = (HashMap<String, String>) hotspots
											.get(i);
									float rectLeft = this.data.getPageWidth()
											+ Float.parseFloat((String) hotspotMap
													.get("x"));
									float rectTop = Float
											.parseFloat((String) hotspotMap.get("y"));
									float rectRight = rectLeft
											+ Float.parseFloat((String) hotspotMap
													.get("w"));
									float rectBottom = rectTop
											+ Float.parseFloat((String) hotspotMap
													.get("h"));

									try {
									    RectF fr = new RectF();
									    fr.set(rectLeft + 0.5f, rectTop + 0.5f, rectRight - 0.5f, rectBottom - 0.5f);
									    Paint phf = new Paint();
									    phf.setColor(Color.argb(fillAlpha, attribR, attribG, attribB));
									    phf.setStyle(Paint.Style.FILL);
										canvas.drawRect(fr, phf);

									    RectF sr = new RectF();
									    sr.set(rectLeft, rectTop, rectRight, rectBottom);
									    Paint phs = new Paint();
									    phs.setStrokeWidth(lineWidth);
									    phs.setColor(Color.argb(lineAlpha, lineR, lineG, lineB));
									    phs.setStyle(Paint.Style.STROKE);
									    canvas.drawRect(sr, phs);
									} catch (NumberFormatException e) {
									} catch (NullPointerException e) {
									}
								} catch (NumberFormatException e) {
								} catch (NullPointerException e) {
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/** サイズ変更 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		float f;
		float scale;
		// In portrait the page height fills the view and f is the scale that fits the whole
		// spread's width. In landscape the spread's width fills the view and f is the smaller of
		// the width-fit and height-fit scales, so zooming out can show everything.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			scale = (float) h / this.data.getPageHeight();
			f = (float) w / (this.data.getPageWidth() * this.data.getPageCount(pageIndex));
			if (this.data.isRightAligned()) {
				// Right-aligned documents shift the spread so its right edge meets the view's
				// right edge; setConcat(m1, m2) applies the page-unit translation first, then the
				// scale. Example: w=1080, h=1920, page 1200×1600, two pages: scale=1.2, mov=900,
				// right=-1500, mapping content 0..2400 to -1800..1080.
				float mov = w / scale;
				float right = -1 * (this.data.getPageWidth() * this.data.getPageCount(this.pageIndex)) + mov;

				Matrix m1 = new Matrix();
				m1.setScale(scale, scale);
				Matrix m2 = new Matrix();
				m2.postTranslate(right, 0);
				matrix.setConcat(m1, m2);

				// setScale replaces the copied values, so minMatrix ends as the plain scale f,
				// while orgMatrix keeps the shifted transform.
				this.minMatrix.set(this.matrix);
				this.minMatrix.setScale(f, f);
				this.orgMatrix.set(this.matrix);
	            // This branch refreshes and returns; the other paths set all three matrices to
	            // plain scales with no translation.
	            this.refresh();
				return;
			}
		} else {
			scale = (float) w / (this.data.getPageWidth() * this.data.getPageCount(pageIndex));
			f = (float) h / this.data.getPageHeight();
			if (f > scale)
				f = scale;
		}
		this.minMatrix.setScale(f, f);
		this.orgMatrix.setScale(scale, scale);
		this.matrix.setScale(scale, scale);
	}

	// ==============================================================================
	// 外部メソッド
	// ==============================================================================
	/** タイマー停止 */
	public void stopTimer() {
		// A cancelled Timer accepts no new tasks, so periodic refreshes end for the rest of this
		// view's life.
		timer.cancel();
	}

	/** リスナーセット */
	public void setOnChirashiTileLoadListener(OnTileLoadListener onTileLoadListener) {
		// Both tiles get the same listener; the second tile exists only for two-page spreads.
		if (primaryTile != null)
			primaryTile.setOnChirashiTileLoadListener(onTileLoadListener);
		if (secondaryTile != null)
			secondaryTile.setOnChirashiTileLoadListener(onTileLoadListener);
	}
	/** リスナーセット */
	public void setOnChirashiSingleTapListener(
			OnSingleTapListener onSingleTapListener) {
		this.singleTapListener = onSingleTapListener;
	}
	/** リスナーセット */
	public void setOnChirashiSwipeForEndListener(
			OnSwipeForEndListener onSwipeForEndListener) {
		this.swipeForEndListener = onSwipeForEndListener;
	}
	/** 更新 */
	public final void refresh() {

		// Redraws this view with the current matrix and hotspots, then asks each tile to refresh
		// its own content; called after every matrix change and from the timer.
		this.invalidate();

		primaryTile.refresh();
		if (secondaryTile != null)
			secondaryTile.refresh();
	}

	/**
	 * Recomputes the 55% overscroll limits from the current display size and builds a fresh
	 * GestureDetector and TouchHandler, dropping the old handlers' last point, fling velocity,
	 * pinch state and pointerDown flag.
	 */
	public void resetListeners() {
		// 再度リスナーのセット
		maxWidth = (int) (((Activity) getContext()).getWindowManager()
				.getDefaultDisplay().getWidth() * 0.55);
		maxHeight = (int) (((Activity) getContext()).getWindowManager()
				.getDefaultDisplay().getHeight() * 0.55);
		gestureDetector = null;
		this.setOnClickListener(null);
		gestureDetector = new GestureDetector(getContext(),
				new GestureHandler());
		this.setOnTouchListener(new TouchHandler());
	}

	// ==============================================================================
	// 内部メソッド
	// ==============================================================================
	/**
	 * 2ポイント間の距離を返す
	 */
	public float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so the event must carry at least two; e.g. points (0,0) and
		// (30,40) give 50.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}
	/**
	 * 2つ以上の点の中心を返す
	 */
	public final PointF midPoint(MotionEvent event) {
		// Uses only the first two pointers; any further pointer is ignored.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		return new PointF(x / 2, y / 2);
	}
	/** リンクがタップされたかどうかを調べる */
	public final boolean findTappedLink(MotionEvent e, List<HashMap<String, String>> hotspots, int offsetX) {
		float touchX = e.getX();
		float touchY = e.getY();

		if (hotspots != null) {
			for (int i = 0; i < hotspots.size(); i++) {

				try {
					HashMap<String, String> hotspotMap = (HashMap<String, String>) hotspots.get(i);
					// Hotspot rectangles are mapped from page to view coordinates with the
					// matrix's scale and translation, plus offsetX for the second page; e.g. scale
					// 2, translate -100, x=150, w=50 gives left 200, right 300.
					float rectLeft = offsetX
							+ Float.parseFloat((String) hotspotMap.get("x"));
					float rectTop = Float.parseFloat((String) hotspotMap.get("y"));
					float rectRight = rectLeft
							+ Float.parseFloat((String) hotspotMap.get("w"));
					float rectBottom = rectTop
							+ Float.parseFloat((String) hotspotMap.get("h"));
					String link = (String) hotspotMap.get("adress");

					float left = getX() + getScale() * rectLeft;
					float right = getX() + getScale() * rectRight;
					float top = getY() + getScale() * rectTop;
					float bottom = getY() + getScale() * rectBottom;
					if (left <= touchX && touchX <= right && top <= touchY
							&& touchY <= bottom) {
						String message = "";
						// A link starting with "tel" shows the phone message followed by the link
						// minus its first four characters, e.g. "tel:0123" shows "0123"; other
						// links are shown whole after the web-access message.
						if (link.startsWith("tel")) {
							String tmpTel = ((Activity) getContext())
									.getResources().getString(
											StringResources.lib_v_message_id_q_004_a_02);
							message = tmpTel + link.substring(4);
						} else {
							String tmpWeb = ((Activity) getContext())
									.getResources().getString(
											StringResources.lib_v_message_web_access);
							message = tmpWeb + link;
						}

						// The "no" button does nothing; only "yes" opens the link through
						// ACTION_VIEW.
						AlertDialogHelper.showTwoButtonDialog(activity, "", message,
										((Activity) getContext())
										.getResources()
										.getString(
												StringResources.lib_v_dialog_button_no),
												null,
												((Activity) getContext())
										.getResources()
										.getString(
												StringResources.lib_v_dialog_button_yes),
												new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface di,
											int button) {

										Uri uri = Uri.parse(link);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										activity.startActivity(intent);
									}
								}, null, true
								);

						// The first hit wins: later hotspots are not checked, and the tap is
						// consumed so the single-tap listener is not called.
						return true;
					}
				} catch (NumberFormatException e1) {
				} catch (NullPointerException e2) {
				}
			}
		}

		return false;
	}
	/** 画像移動に対する処理 */
	public class GestureHandler implements android.view.GestureDetector.OnGestureListener,
	android.view.GestureDetector.OnDoubleTapListener, Animation.AnimationListener {

		public Handler handler = new Handler();
		/**
		 * Last absolute touch point; scrollBy moves content by the difference from it, so onDown
		 * sets it before any scroll.
		 */
		public PointF lastPoint = new PointF();
		/** アニメーション終了後の行列 */
		public Matrix startMatrix = new Matrix();
		/**
		 * -1 marks no fling running; 0 on both axes means a vertical edge listener stopped the
		 * motion, which makes onFling ignore further flings in that gesture.
		 */
		public float velocityX = -1;
		public float velocityY = -1;

		public GestureHandler() {
		}

		/** ダブルタップ */
		@Override
		public boolean onDoubleTap(MotionEvent e) {

			/*
			 * ScaleAnimationをかけることでタッチ地点を中心にしてのスケール処理ができる
			 */

			// ズーム倍率を定義
			float currScale = getScale();
			// Below the fitted scale, the target is the fitted scale. Otherwise, under 1.8× fitted
			// it goes to 2× if zoom level exceeds 1, under 3.8× to 4× if zoom level exceeds 2,
			// else back to fitted. Example: fitted 0.5, current 0.5, zoom level 2 gives ratio 1,
			// target 1.0, factor 2.
			float zoomToScale = getOrgScale();
			delay = 20;
			if (!(currScale < zoomToScale)) {
				double ratio = currScale / zoomToScale;
				if (ratio < 1.8 && data.getZoomLevel() > 1) {
					zoomToScale *= 2;
				} else if (ratio < 3.8 && data.getZoomLevel() > 2) {
					zoomToScale *= 4;
				} else {
					delay = 15;
				}
			}
			// Wait before committing the zoomed matrix: 10 ms normally, 7 ms when zooming back
			// out, since 15/2 truncates.
			delay = (int) (delay / 2);

			// アニメーションの定義
			Animation anim = new ScaleAnimation(1.0f, zoomToScale / currScale, 1.0f, zoomToScale / currScale, e.getX(), e.getY());
			anim.setDuration(300);
			anim.setInterpolator(new LinearInterpolator());
			anim.setAnimationListener(this);

			// 拡大後の行列を保存。アニメーション終了時に反映する
			this.startMatrix.set(matrix);
			this.startMatrix.postScale(zoomToScale / currScale, zoomToScale / currScale, e.getX(), e.getY());
			// 実行
			startAnimation(anim);

			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// Primary-page hotspots are tested first, then secondary ones offset by one page
			// width; the single-tap listener runs only when neither hits.
			if (data.getHotspotMode() == 1
					&& dataSource != null) {
				List<HashMap<String, String>> hotspots = dataSource
						.getHotspots(data
								.getPrimaryPage(pageIndex));
				int offsetX = 0;
				if (ChirashiView.this.findTappedLink(e, hotspots, offsetX))
					return true;

				if (pageCount == 2) {
					hotspots = dataSource
							.getHotspots(data
									.getSecondaryPage(pageIndex));
					offsetX = data.getPageWidth();
					if (ChirashiView.this.findTappedLink(e, hotspots, offsetX))
						return true;
				}
			}

			if (singleTapListener != null) {
				singleTapListener.onSingleTap();
			}

			return true;
		}

		// ---------------------
		// スクロール
		// ---------------------
		@Override
		public boolean onDown(MotionEvent e) {
			// Sets the starting point so the first scroll delta is measured from touch-down, and
			// marks no fling running.
			lastPoint.set(e.getX(), e.getY());

			this.velocityX = -1;
			this.velocityY = -1;

			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Passes e2's absolute position rather than the distance arguments; scrollBy turns it
			// into a delta against lastPoint.
			MotionEvent maxE = e2;
			scrollBy(maxE.getX(), maxE.getY());
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, final float flingVelocityX, final float flingVelocityY) {
			if (this.velocityX == 0 && this.velocityY == 0)
				return true;

			// Pixels per second divided by 100 gives a per-step move; e.g. 2000 px/s becomes 20,
			// and with 0.9 decay per step it drops below 1 after 29 steps.
			this.velocityX = flingVelocityX / 100;
			this.velocityY = flingVelocityY / 100;

			// The background thread paces steps every 16 ms while each step runs on the UI thread
			// through handler; the loop reads velocities changed by those steps and by scrollBy's
			// bounce and stop logic.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (Math.abs(velocityX) > 1 || Math.abs(velocityY) > 1) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Adding the velocity to lastPoint makes scrollBy see exactly the
								// velocity as its delta.
								scrollBy(velocityX + lastPoint.x, velocityY + lastPoint.y);
								velocityX *= 0.9f;
								velocityY *= 0.9f;
							}
						});

						try {
							Thread.sleep(16);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					velocityX = -1;
					velocityY = -1;
				}
			}).start();
			// Re-arms edge reporting so the fling can fire one edge callback.
			edgeEnabled = true;

			return true;
		}
		// スクロール処理
		public final void scrollBy(float x, float y) {
			// The checks below clamp translation: x stays between maxWidth and maxWidth beyond
			// where the spread's right edge meets the view's right edge; y likewise with
			// maxHeight. E.g. view 1080, spread 2400 at scale 1, maxWidth 594: x stays within
			// -1914..594.
			float deltaX = x - lastPoint.x;
			float deltaY = y - lastPoint.y;

			// 移動座標をチェック
			if (getX() + deltaX > maxWidth && deltaX > 0) {
				deltaX = maxWidth - getX();
				// Each edge fires once until edgeEnabled is re-armed. Left and right edges ask for
				// the previous and next page, top and bottom for the previous and next chirashi. A
				// declined edge reverses that axis and halves both speeds; a handled vertical edge
				// zeroes both speeds.
				if (edgeEnabled) {
					edgeEnabled = false;
					if (null != swipeForEndListener) {
						if (swipeForEndListener.onPreviousPage()) {
							// リスナーが処理した場合は反転しない
						} else {
							velocityX *= -1;
							velocityX = velocityX / 2;
							velocityY = velocityY / 2;
						}
					}
				}
			}
			if (getX() + deltaX < (getLayoutWidth() - data.getPageWidth() * pageCount * getScale())
					- maxWidth  && deltaX < 0) {
				deltaX = (getLayoutWidth() - data.getPageWidth() * pageCount * getScale())
						- maxWidth  - getX();
				if (edgeEnabled) {
					edgeEnabled = false;
					if (null != swipeForEndListener ) {
						if (swipeForEndListener.onNextPage()) {
							// リスナーが処理した場合は反転しない
						} else {
							velocityX *= -1;
							velocityX = velocityX / 2;
							velocityY = velocityY / 2;
						}
					}
				}
			}
			if (getY() + deltaY > maxHeight && deltaY > 0) {
				deltaY = maxHeight - getY();
				if (edgeEnabled) {
					edgeEnabled = false;
					if (null != swipeForEndListener ) {
						if (swipeForEndListener.onPreviousChirashi()) {
							// リスナーが処理した場合は停止する
							velocityX = 0;
							velocityY = 0;
						} else {
							velocityY *= -1;
							velocityX = velocityX / 2;
							velocityY = velocityY / 2;
						}
					}
				}
			}
			if (getY() + deltaY < (getLayoutHeight() - data.getPageHeight() * getScale())
					- maxHeight  && deltaY < 0) {
				deltaY = (getLayoutHeight() - data.getPageHeight() * getScale())
						- maxHeight  - getY();
				if (edgeEnabled) {
					edgeEnabled = false;
					if (null != swipeForEndListener ) {
						if (swipeForEndListener.onNextChirashi()) {
							// リスナーが処理した場合は停止する
							velocityX = 0;
							velocityY = 0;
						} else {
							velocityY *= -1;
							velocityX = velocityX / 2;
							velocityY = velocityY / 2;
						}
					}
				}
			}

			// Translation is applied in screen space after any scale; lastPoint then advances so
			// the next call measures from here.
			matrix.postTranslate(deltaX, deltaY);
			lastPoint.set(x, y);
			refresh();
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
		}
		/** ScaleAnimation終了時の処理 */
		@Override
		public void onAnimationEnd(Animation animation) {

			// Commits startMatrix delay ms after the animation ends, so the real matrix replaces
			// the animated drawing.
			Runnable invalidateMatrix = new Runnable() {
				@Override
				public void run() {
					matrix.set(startMatrix);
					refresh();
				}
			};
			handler.postDelayed(invalidateMatrix, delay);
		}
		/**
		 * Set by each onDoubleTap and read when its animation ends.
		 */
		public int delay;
	}

	/** タッチ処理 */
	public class TouchHandler implements View.OnTouchListener {

		/**
		 * Midpoint of the two fingers at the last accepted step; the pivot for the next scale
		 * step.
		 */
		public PointF pinchCenter;
		public float pinchDistance;
		public boolean pointerDown;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// After a second finger goes down, events skip the GestureDetector until ACTION_UP, so
			// a pinch cannot also scroll or fling.
			if (pointerDown == false) {
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				}
			}

			// getAction is not masked; ACTION_POINTER_2_DOWN and ACTION_POINTER_2_UP are the
			// unmasked codes for pointer index 1, while other pointer indices fall to default.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE: {
				if (scaling == false) { 
					return false;
				}
				if (event.getPointerCount() < 2) { 
					return false;
				}

				// ピンチ開始からの距離の増え減りを利用し、現在の距離がスケール値
				float currDistance = spacing(event); 
				// Ratio to the last accepted distance, e.g. 200 to 220 px gives 1.1; a step that
				// would leave the min/max range is dropped without updating pinchDistance.
				float scale = currDistance / pinchDistance; 
				if (getScale() * scale < getMinScale() || getScale() * scale > getMaxScale()) {
					break;
				}

				// マトリックスに反映
				matrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y); 
				matrix.getValues(matrixValues);

				// 次の計算に現在の値を利用
				pinchDistance = currDistance; 
				pinchCenter = midPoint(event);

				refresh();
				break;
			}
			case MotionEvent.ACTION_POINTER_2_DOWN: {
				scaling = true;
				pointerDown = true;
				if (event.getPointerCount() < 2) {
					return false;
				}
				// ピンチ開始時の距離
				pinchDistance = spacing(event); 
				// ピンチ中心点
				pinchCenter = midPoint(event); 
				break;
			}
			case MotionEvent.ACTION_POINTER_2_UP: {
				scaling = false;
				break;
			}
			case MotionEvent.ACTION_UP:
				// Lifting the last finger ends the pinch, returns events to the GestureDetector
				// and re-arms edge reporting.
				scaling = false;
				pointerDown = false;
				edgeEnabled = true;
				break;
			default:
				return false;
			}
			return true;
		}
	}

	// ==============================================================================
	// タイマ～リフレッシュ
	// ==============================================================================
	public class RefreshTask extends TimerTask {

		public RefreshTask() {
		}
		@Override
		public void run() {
			// The TimerTask runs on the Timer thread; posting through handler moves refresh onto
			// the UI thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	// ==============================================================================
	// Getter/Setter
	// ==============================================================================

	public int getLayoutHeight() {
		return getHeight();
    }

	public int getLayoutWidth() {
		return getWidth();
    }
	
	public float getMinScale() {
		this.minMatrix.getValues(this.minMatrixValues);
		// The matrices here are built only from scales and translations, so the x-scale entry is
		// the uniform zoom.
		return this.minMatrixValues[Matrix.MSCALE_X];
	}
	public float getOrgScale() {
		this.orgMatrix.getValues(this.orgMatrixValues);
		return this.orgMatrixValues[Matrix.MSCALE_X];
	}
	public float getMaxScale() {
		// E.g. fitted scale 0.5 and zoom level 2 allow zoom up to 2.0.
		return getOrgScale() * (float) Math.pow(2, this.data.getZoomLevel());
	}

	public float getScale() {
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	public float getX() {
		// Returns the content translation from matrix instead of View's own position; scrollBy and
		// hotspot hit tests depend on this, and getY does the same vertically.
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MTRANS_X];
	}

	@Override
	public float getY() {
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MTRANS_Y];
	}

}

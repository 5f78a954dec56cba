/*
 * Builds the footer bar from a layout attribute and a resource array. The constructor only stores
 * styled attributes and registers a one-shot pre-draw listener. On the first draw pass,
 * assignButtons pairs array entry i with child buttonIds[i] and configures it by type.
 * applyActiveState then swaps the image and disables clicks on the current screen's button, and
 * applies badges. Finally, a context implementing FooterViewListener is told the footer is ready.
 * Button fields for types missing from the array stay null, and the getters return them unchanged.
 */
package dravivik.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.LaunchActivity;
import dravivik.ShopInfoListActivity;

import unnamed.DebugLog2;
import unnamed.FooterStateHelper;
import unnamed.LoginLogic;
import unnamed.StringUtils;

/**
 * Horizontal bar of up to six FooterButtons; attribute index 0 of R.styleable.FooterView names the
 * resource array that decides which type goes in each slot.
 */
public class FooterView extends LinearLayout {
	/**
	 * フッターView設定時に呼ばれるリスナーのインターフェース
	 *
	 */
	public interface FooterViewListener {
		/**
		 * フッターのボタンが設定された時に呼び出されます
		 *
		 * @param view FooterView
		 */
		void onAttached(FooterView view);
	}

	// TOPボタンをアクティブ表示するActivityが実装する
	public interface TopNavActivity {

	}

	// 設定ボタンをアクティブ表示するActivityが実装する
	public interface SettingNavActivity {

	}

	/**
	 * Index 0 holds the ID of the resource array that lists button types in slot order. It stays
	 * null in edit mode.
	 */
	public TypedArray attributes;
	// 設定で使用するContext
	public Context context;

	// フッターの各ボタン
	public FooterButton searchButton;
	public FooterButton oshiraseButton;
	public FooterButton favoriteButton;
	public FooterButton settingButton;
	public FooterButton topButton;
	public FooterButton custom1Button;
	public FooterButton custom2Button;

	/**
	 * Slot i of the resource array maps to the child with buttonIds[i]. The array must list at
	 * most six entries, or the loop reads past this array.
	 */
	public int[] buttonIds = { R.id.footer_button_1, R.id.footer_button_2, R.id.footer_button_3, R.id.footer_button_4, R.id.footer_button_5,
			R.id.footer_button_6, };

	public FooterView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init(context, attrs);
	}

	public final void init(final Context context, AttributeSet attrs) {
		// In layout previews, no colour, attributes or listener are set, so only the XML children
		// show.
		if (isInEditMode()) {
			return;
		}
		setBackgroundColor(ContextCompat.getColor(context, R.color.footer_color));

		attributes = context.obtainStyledAttributes(attrs, R.styleable.FooterView);

		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);

		// Viewツリーの監視をオブサーバに登録
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			// This work waits for the first pre-draw pass so the XML children exist when
			// assignButtons looks them up by ID; they are added after the constructor runs.
			@Override
			public boolean onPreDraw() {
				if (attributes == null || FooterView.this.context == null) {
					DebugLog2.logMessage("mArray=" + attributes);
					DebugLog2.logMessage("mContext=" + FooterView.this.context);
					// Returning true lets drawing continue. The listener stays registered and
					// retries on the next pass.
					return true;
				}

				assignButtons();
				applyActiveState();

				if (FooterView.this.context instanceof FooterViewListener) {
					FooterViewListener listener = (FooterViewListener) FooterView.this.context;
					listener.onAttached(FooterView.this);
				}
				// オブサーバの監視を解除
				getViewTreeObserver().removeOnPreDrawListener(this);
				// The listener is removed just above, so buttons are assigned and
				// FooterViewListener is called once per view.
				return true;
			}
		});

	}

    /**
     * ボタンの初期設定をします。
     *
     * @param button     ボタン
     * @param buttonName ボタン定数ID
     * @param drawableId 画像のリソースID
     */
    public final void setupButton(final FooterButton button, final int buttonName, final int drawableId) {
        // A null button means the slot's view was not found. The type is logged and the slot is
        // skipped.
        if (button == null) {
            DebugLog2.logMessage("存在しないbuttonTypeId: " + buttonName);
            return;
        }
        // Only slots named in the array are made visible here; other slots keep their layout
        // visibility.
        button.setVisibility(VISIBLE);
        button.setDrawableImage(drawableId);
        button.setFooterOnClickListener(buttonName);
        DebugLog2.logMessage("設定されたフッターボタンは" + getResources().getString(buttonName));
    }

	/**
	 * フッターの各ボタンのリソースとActivityとの紐付けを行います。
	 */
	public final void assignButtons() {
		// The layout must set this attribute. A missing value gives 0, which obtainTypedArray
		// cannot resolve.
		int buttonsResId = attributes.getResourceId(0, 0);
		// フッターボタンの配列の取得
		TypedArray buttonsTypedArray = getResources().obtainTypedArray(buttonsResId);
		for (int i = 0; i < buttonsTypedArray.length(); i++) {
			// findViewById returns null for a missing ID; setupButton handles that case.
			final FooterButton button = (FooterButton) findViewById(buttonIds[i]);
			final int buttonTypeId = buttonsTypedArray.getResourceId(i, 0);
			// For the array {footer_top, footer_search}, slot 1 becomes topButton, slot 2 becomes
			// searchButton, and slots 3 to 6 are left untouched.
			switch (buttonTypeId) {
				case R.string.footer_search: // 検索
					searchButton = button;
                    setupButton(button, buttonTypeId, R.drawable.ft_button_selecter_0);
					break;
				case R.string.footer_top: // トップページ表示
					topButton = button;
                    setupButton(button, buttonTypeId, FooterStateHelper.getTopIcon());
                    break;
				case R.string.footer_oshirase: // お知らせ表示
                    oshiraseButton = button;
                    // お知らせボタンのアイコンを変更
                    setupButton(button, buttonTypeId, LoginLogic.getInstance().getNoticeButtonIcon());
                    break;
				case R.string.footer_favorite: // お気に入り表示
					favoriteButton = button;
                    setupButton(button, buttonTypeId, LoginLogic.getInstance().getChirashiOffIcon());
                    break;
				case R.string.footer_setting: // 設定表示
                    settingButton = button;
                    // 設定ボタン画像取得
                    setupButton(button, buttonTypeId, LoginLogic.getInstance().getNavButtonIcon());
					break;
				case R.string.footer_custom1: // カスタムボタン1
                    if (StringUtils.isNotEmpty("https://asp.vendor.example/t/aspapp/v3/client/logic/wv2/endPoint.php?action_web2_card_payment=true")) {
                        custom1Button = button;
                        setupButton(button, buttonTypeId, FooterStateHelper.getCustom1Icon());
                    }
					break;
				case R.string.footer_custom2: // カスタムボタン2
                    if (StringUtils.isNotEmpty("https://asp.vendor.example/t/aspapp/v3/client/logic/wv2/endPoint.php?action_web2_coupon_top=true")) {
                        custom2Button = button;
                        setupButton(button, buttonTypeId, FooterStateHelper.getCustom2Icon());
                    }
					break;
			}
		}
	}

	/**
	 * ボタンの画像を置き換えて、クリックを無効にする。
	 */
	public final void setButtonImage(FooterButton button, int id) {
		// The button is null when its type was not in the array, and then nothing changes.
		if (button == null) {
			return;
		}
		button.setDrawableImage(id);
		button.setClickable(false);
	}

	/**
	 * フッターウィジェットに含まれているActivityに応じて、アクティブ状態を修正する。
	 */
	public final void applyActiveState() {
		// context is stored from the constructor and must be an Activity here.
		Activity activity = (Activity) context;

		// 各ボタンに対して判定
		if (activity instanceof TopNavActivity) {
            // A TopNavActivity gets an active state only when it is LaunchActivity. The plain top
            // "on" image is used only when FooterStateHelper reports it applied no custom state.
            if (activity instanceof LaunchActivity) {
                if (!FooterStateHelper.applyCustomActiveState(activity, topButton, custom1Button, custom2Button)) {
                    setButtonImage(topButton, R.drawable.asp_nav_top_on);
                }
			}
		} else if (activity instanceof SettingNavActivity) {
			setButtonImage(settingButton, LoginLogic.getInstance().getNavOtherIcon());
		}else if (activity instanceof ShopInfoListActivity) {
            setButtonImage(searchButton, R.drawable.asp_nav_search_on);
		}

		// Badges are applied on every branch, including when the Activity matches none of the
		// checks above.
		FooterStateHelper.applyBadges(activity, favoriteButton, oshiraseButton);
	}

	public FooterButton getCustom1Button() {
		return custom1Button;
	}

	public FooterButton getCustom2Button() {
		return custom2Button;
	}

	public FooterButton getFavoriteButton() {
		return favoriteButton;
	}

	public FooterButton getmOshiraseButton() {
		return oshiraseButton;
	}

	public FooterButton getSearchButton() {
		return searchButton;
	}

	public FooterButton getSettingButton() {
		return settingButton;
	}

	public FooterButton getTopButton() {
		return topButton;
	}
}

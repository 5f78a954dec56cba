/*
 * Shows the stored favorite shops in a drag-sortable list where each row can be deleted, with the
 * header back button and the back key closing the screen as cancelled. onCreate loads the list
 * from FavoriteStore, wraps a copy of it in a FavoriteAdapter, and on tablets centers the content
 * in a column sized from the display; onConfigurationChanged repeats that sizing. The adapter and
 * the activity share adapterItems: each adapter constructor points it at the list it wraps, so a
 * drag reorders that list and onDragEnd writes the new order to the store. A delete first sends a
 * request through FavoriteTask, removes the local entry only if that request finishes without an
 * exception, and then rebuilds the adapter from the store.
 */
package dravivik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.view.component.FooterView;

import unnamed.PermissionUtils;
import unnamed.FavoriteTask;
import unnamed.FavoriteStore;
import unnamed.FavoriteShop;
import unnamed.AlertDialogHelper;
import unnamed.ScreenTransition;
import unnamed.AppLifecycle;

public class FavoriteActivity extends ShufooBaseListActivity implements FooterView.SettingNavActivity {
    public Context context = this;
	/**
	 * Row tints used by getView: half white marks the row a drag started from, half orange the row
	 * it hovers over, or the picked row while it has not moved.
	 */
	public static final int colorHalfWhite = Color.argb(128, 255, 255, 255);
	public static final int colorHalfOrange = Color.argb(128, 255, 102, 0);
	public int sourceType;
	/**
	 * Copy of the store's list given to the drag list in onCreate; the adapter constructor makes
	 * adapterItems refer to this same list.
	 */
	public ArrayList<FavoriteShop> favorites;
	/**
	 * Latest list read from FavoriteStore, refreshed by onCreate and reloadList.
	 */
	public List<FavoriteShop> loadedFavorites;
	/**
	 * The list wrapped by the most recently built FavoriteAdapter; getView and onDragEnd read it,
	 * so building a new adapter in reloadList retargets both.
	 */
	public List<FavoriteShop> adapterItems;
	public DragnDropListView dragListView;
	public ProgressDialog progressDialog;
	public FavoriteAdapter adapter = null;
	public Display display;
    public int squareSize;
    public int displayHeight;

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView shopNameText;
		public TextView shopIdText;
		public TextView deleteButton;
		public ImageView moveButton;
	}

	/**
	 * Delete handler for one row, bound to the shop id read from that row's id text.
	 */
	public class DeleteClickListener implements View.OnClickListener {

		public String shopId;

		public DeleteClickListener(String shopId,String value3) {
			this.shopId = shopId;
		}

		@Override
		public void onClick(View v) {
			// The progress dialog opens before the request and is dismissed on each path: in
			// onFinished once the result arrives, or in the catch block if starting the request
			// throws.
			progressDialog = AlertDialogHelper.showProgressDialog(
					FavoriteActivity.this,
					progressDialog,
					getResources().getString(R.string.message_favorite_delete),
					"");
			try {
				new FavoriteTask() {
					@Override
					public void onFinished(Exception e) {
						// Only a successful request removes the favorite locally; on failure the
						// store is unchanged and an alert is shown, but the list is reloaded in
						// both cases.
						if (e == null) {
							FavoriteStore.deleteFavorite(shopId);
						} else {
							showDeleteNotice();
						}
						progressDialog = AlertDialogHelper
								.dismissProgress(progressDialog);
						// Rebuilding the adapter from the store drops the deleted row and repoints
						// adapterItems at the fresh list.
						reloadList();
					}
				}.sendFavoriteRequest(context, shopId, 2);
			} catch (Exception e) {
				// Reached when sendFavoriteRequest throws while starting; the dialog closes and
				// the failure alert shows, without a reload.
				progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
				showDeleteNotice();
			}
		}

		public final void showDeleteNotice() {
			AlertDialogHelper.showAlert(context, "",
					R.string.message_favorite_delete_non,
					R.string.dialog_button_close, null);
		}
	}

	/**
	 * Shared exit for the back button and the back key: it reports RESULT_CANCELED and calls
	 * ScreenTransition.apply before finish().
	 */
	public final void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		ScreenTransition.apply(FavoriteActivity.this);
		finish();
	}

	/**
	 * Hides the soft keyboard for whichever header button was tapped; only the back button id
	 * triggers an action.
	 */
	public void onButton(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService( 
				Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		int id = view.getId();
		if (id == R.id.button_back) {
			cancelAndFinish();
		}
	}

	public void reloadList() {
		loadedFavorites = FavoriteStore.getFavorites();
		// An empty store reveals the empty-state view, and the adapter is still replaced with the
		// empty list.
		if (loadedFavorites.size() == 0) {
			ScrollView noFavoriteLayout = (ScrollView) findViewById(R.id.favoriteEditEmpty);
			noFavoriteLayout.setVisibility(View.VISIBLE);
		}
		// setListAdapter hands the new adapter to the list-activity base; its constructor also
		// reassigns adapterItems, which onDragEnd later renumbers.
		setListAdapter(new FavoriteAdapter(this, loadedFavorites));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Results without an Intent are ignored. When the extras carry poptoroot=true, this screen
	    // returns the same Intent with RESULT_OK and finishes, so the unwinding continues to the
	    // screen that opened it; otherwise it stays open.
	    if (data == null) {
	        return;
	    }
	    Bundle bundle = data.getExtras();
		boolean popOnRoot = false;
		if (bundle != null) {
			popOnRoot = bundle.getBoolean("poptoroot", false);
		}		
	    if (popOnRoot == true) {
            setResult(RESULT_OK, data);
            finish();
        }
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayHeight = display.getHeight();
        // The column is as wide as the shorter display side and as tall as the display, centered
        // in its parent: a 1280x800 display gives 800x800, an 800x1280 one gives 800x1280.
        squareSize = Math.min(display.getWidth(), displayHeight);  
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(squareSize, displayHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);        
        View myView = findViewById(R.id.favoriteContentsLayout);
        myView.setLayoutParams(lp);
	}
		
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_favorite_edit);
		ShufooAspApp shufooApp = ShufooAspApp.getInstance();
		// Records this class as the current screen; onStart compares against it before marking the
		// app as in the foreground.
		shufooApp.activityClass = FavoriteActivity.class;
	    RelativeLayout root = (RelativeLayout) findViewById(R.id.favoriteEditRootLayout);
        // Phones are locked to portrait; tablets instead get the centered column, recomputed by
        // onConfigurationChanged.
        if (!PermissionUtils.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            displayHeight = display.getHeight();
            squareSize = Math.min(display.getWidth(), displayHeight);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(squareSize, displayHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            View myView = findViewById(R.id.favoriteContentsLayout);
            myView.setLayoutParams(lp);
        }
		Intent intent;
		intent = getIntent();
		// Read from the launching Intent's extra keyed "1", 0 when absent.
		sourceType = intent.getIntExtra("1", 0);
	    ConstraintLayout menuLayout = (ConstraintLayout) root.findViewById(R.id.favoriteEditHeader);
		TextView menuTitle = (TextView) menuLayout.findViewById(R.id.headTitle);
		menuTitle.setVisibility(View.VISIBLE);
		menuTitle.setText(getResources().getString(R.string.setting_menu_title_favorite_management));
		ImageButton backButton = (ImageButton) menuLayout
				.findViewById(R.id.button_back);
		backButton.setBackgroundResource(R.drawable.izumi_go_back);
		loadedFavorites = FavoriteStore.getFavorites();

		shufooApp.trackScreenById(R.string.screen_setting_manage_favorite);
		
		// A null result shows the empty-state view on a white background and builds no adapter;
		// any non-null list, even an empty one, gets the drag list in sort mode.
		if (loadedFavorites != null) {
			// The ArrayList constructor copies the elements into a new list, so dragging reorders
			// favorites while loadedFavorites keeps the store's order.
			favorites = new ArrayList<FavoriteShop>(loadedFavorites);
			this.adapter = new FavoriteAdapter(this, favorites);
			dragListView = (DragnDropListView) this.findViewById(android.R.id.list);
			dragListView.setAdapter(adapter);
			dragListView.setSortMode(true);
		} else {
			ScrollView noFavoriteLayout = (ScrollView) findViewById(R.id.favoriteEditEmpty);
			noFavoriteLayout.setVisibility(View.VISIBLE);
			noFavoriteLayout.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
    public void onStart() {
        super.onStart();
	    try {
        // Marks the app as in the foreground only when this activity is still the one registered
        // in onCreate; any exception, such as a null activityClass, finishes the screen instead.
        if (getClass().getName().equals(ShufooAspApp.getInstance().activityClass.getName())) {
        	AppLifecycle.setForeground(ShufooAspApp.getInstance(), true);
        } } catch (Exception e) {finish();}
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
		PermissionUtils.recycleView(findViewById(R.id.favoriteEditRootLayout));
    }
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	public class FavoriteAdapter extends ArrayAdapter<FavoriteShop> implements
			DragnDropListView.DragAdapter {

		/**
		 * Positions where the drag started and where it hovers; -1 means none. The setters call
		 * notifyDataSetChanged only when a position actually changes, which limits redraws.
		 */
		public int dragFromPosition = -1;
		public int dragToPosition = -1;
		public LayoutInflater inflater;

		public FavoriteAdapter(Context context, List<FavoriteShop> objects) {
			super(context, R.layout.favorite_item, objects);
			adapterItems = objects;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void setDragPosition(int position) {
			if (dragFromPosition != position) {
				dragFromPosition = position;
				notifyDataSetChanged();
			}
		}

		@Override
		public void setHoverPosition(int position) {
			if (dragToPosition != position) {
				dragToPosition = position;
				notifyDataSetChanged();
			}
		}

		@Override
		public void onDragEnd() {
			// Renumbering runs only while the list reports that a drag is in progress.
			if (dragListView.isDragging()) {
				// Renumber from the top (highest first) and persist each favorite's order
				int len = adapterItems.size();
				for (int i = 0; i < adapterItems.size(); i++) {
					// Sort order counts down from the list size, so with three items the top gets
					// "3", the next "2" and the bottom "1"; each value is written to the store by
					// favorite id.
					adapterItems.get(i).setSortOrder(String.valueOf(len));
					FavoriteStore.updateSortOrder(adapterItems.get(i).getFavoriteId(),
							adapterItems.get(i).getSortOrder());
					len = len - 1;
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			FavoriteShop item = adapterItems.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.favorite_item, null);
				holder = new ViewHolder();
				holder.shopIdText = (TextView) convertView
						.findViewById(R.id.valueFavoriteShopId);
				holder.shopNameText = (TextView) convertView
						.findViewById(R.id.textViewFavoriteShopName);
				holder.deleteButton = (TextView) convertView
						.findViewById(R.id.buttonFavoriteDelete);
				holder.moveButton = (ImageView) convertView
						.findViewById(R.id.buttonFavoriteMove);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Equal positions mean no drag (both -1, matching no row) or a drag that has not left
			// its start row, which alone is tinted orange. Otherwise the start row is half white
			// and the hover row half orange. Every other row gets the default selector, which also
			// clears tints left on recycled views.
			if (dragFromPosition == dragToPosition) {
				if (position == dragFromPosition) {
					convertView.setBackgroundColor(colorHalfOrange);
				} else {
					convertView.setBackgroundResource(android.R.drawable.list_selector_background);
				}
			} else {
				if (position == dragFromPosition) {
					convertView.setBackgroundColor(colorHalfWhite);
				} else if (position == dragToPosition) {
					convertView.setBackgroundColor(colorHalfOrange);
				} else {
					convertView.setBackgroundResource(android.R.drawable.list_selector_background);
				}
			}
			holder.shopIdText.setText(item.getShopId());
			holder.shopNameText.setText(item.getShopName());
			// A new listener is attached on each bind, so a recycled row deletes the shop it now
			// shows, read back from the id text set just above.
			DeleteClickListener listener = new DeleteClickListener(
					holder.shopIdText.getText().toString(),holder.shopNameText.getText().toString());
			holder.deleteButton.setOnClickListener(listener);
			return convertView;
		}
	}
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key finishes the screen as cancelled and still passes the event on to the
		// superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			cancelAndFinish();
		}

		return super.onKeyDown(keyCode, event);
	}
}

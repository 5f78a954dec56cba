/*
 * Shows the bundled licence page in a WebView when started with WEB_ACCESS_KEY equal to
 * ACCESS_LICENCE; any other value, or a missing extra (read as 0), finishes the screen at once.
 */
package dravivik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import jp.co.izumi.app.chirashi.android.R;

/**
 * 設定画面から開くWebページ画面。WEB_ACCESS_KEYで表示するページを選ぶ。
 */
public class WebControllerActivity extends Activity {
	/** オープンソースライセンス */
	public static final int ACCESS_LICENCE = 2;

	/** ライセンスページ */
	public static final String licenceUrl = "file:///android_res/raw/web_licenses.html";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getIntExtra("WEB_ACCESS_KEY", 0) != ACCESS_LICENCE) {
			// 表示するページが無い
			finish();
			// The return keeps setContentView and the view lookups from running on a screen that
			// is already finishing.
			return;
		}

		setContentView(R.layout.web_controller);
		((TextView) findViewById(R.id.webControllerTitle)).setText(R.string.web_controller_title_licence);
		findViewById(R.id.webControllerBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button only finishes the screen; it does not step back through WebView
				// history.
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.webControllerView);
		webView.loadUrl(licenceUrl);
	}
}

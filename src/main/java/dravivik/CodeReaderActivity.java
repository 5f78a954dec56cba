/*
 * Hosts a ZXing CompoundBarcodeView and sets it up either for product barcodes (EAN-8 and EAN-13,
 * with the barcodeFrame guide) or for QR codes (with a qrFrame guide sized to the screen). The
 * mode comes from the ReaderType intent extra. Each mode decodes continuously and passes results
 * to ScanResultHandler, dropping any result that comes within one second of the last one that was
 * passed on. The scanner view is resumed in onResume and paused in onPause. onCreate records this
 * class as the app's activityClass, and onStart marks the app as foreground only when that record
 * matches.
 */
package dravivik;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;

import jp.co.izumi.app.chirashi.android.R;

import unnamed.DebugLog;
import unnamed.ScanResultHandler;
import unnamed.AppLifecycle;

public class CodeReaderActivity extends ShufooBaseActivity {

    /**
     * Assigned only inside startProductScan or startQrScan; onResume and onPause use it after
     * onCreate has chosen a mode.
     */
    public CompoundBarcodeView barcodeView;

    /**
     * Has the single-View signature of a click handler. It returns RESULT_CANCELED to the caller
     * and closes the scanner.
     */
    public void onButton(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String reader = null ;
        Intent myIntent = getIntent() ;
        reader =  myIntent.getStringExtra( "ReaderType" ) ;
        // Without a ReaderType extra the screen uses product-barcode mode.
        if( reader == null ) reader = "izumisearchjan://" ;

        setContentView(R.layout.activity_code_read);
        ShufooAspApp app = ShufooAspApp.getInstance();
        // onStart compares against this value to decide whether to mark the app as foreground.
        app.activityClass = CodeReaderActivity.class;

        // Called before either scan mode starts, because every decoded result is passed to
        // ScanResultHandler.
        ScanResultHandler.setup(CodeReaderActivity.this);

        // The two checks are separate, so a ReaderType that matches neither string starts no scan.
        if (reader.equals("izumisearchjan://")) {
            startProductScan();
        }

        if (reader.equals("izumimpm://"))  {
            startQrScan();
        }

        Window window = getWindow();
        View decor = getWindow().getDecorView();
        // 文字を黒くする
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.WHITE);

    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // If activityClass is null, calling getName throws. That exception, like any other
            // here, is caught and the screen closes instead of running on.
            if (this.getClass().getName().equals(ShufooAspApp.getInstance().activityClass.getName())) {
                AppLifecycle.setForeground(ShufooAspApp.getInstance(), true);
            }
        } catch (Exception ignore) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with pause in onPause, so the camera preview and decoding run only while the
        // screen is in front.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void startProductScan() {

        ImageView barcodeFrame = (ImageView) findViewById(R.id.barcodeFrame);
        barcodeFrame.setVisibility(View.VISIBLE);

        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcodeView);
        barcodeView.setStatusText("");

        // Only EAN-8 and EAN-13 are decoded; other symbols in view produce no callback.
        final List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.EAN_8, BarcodeFormat.EAN_13);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // The library's viewfinder overlay is hidden; the barcodeFrame image shown above acts as
        // the visible guide.
        barcodeView.getViewFinder().setVisibility(View.INVISIBLE);

        barcodeView.decodeContinuous( new BarcodeCallback() {

            // Starts at 0, so the first result always passes. With results at 10000, 10600 and
            // 11000 ms, the 10600 result is dropped (600 < 1000). The 11000 result passes, because
            // a dropped result does not move the timestamp and 1000 is not below 1000.
            private long lastScanTime;

            @Override
            public void barcodeResult(final BarcodeResult result) {
                final long now = System.currentTimeMillis();
                // 連続読み取りを1秒間抑止する
                if (now - lastScanTime < 1000) {
                    return;
                }
                lastScanTime = now;
                ScanResultHandler.handleProductResult( CodeReaderActivity.this, result);
            }

            @Override
            public void possibleResultPoints(final List<ResultPoint> resultPoints) {
                // Candidate points are only logged; they do not affect the scan.
                DebugLog.logDebug("");
            }
        });
    }


    public final void startQrScan() {

        ImageView qrFrame = (ImageView) findViewById(R.id.qrFrame);

        // Resources.getSystem gives the whole display's metrics, not ones tied to this activity's
        // window.
        Resources resources = Resources.getSystem();
        double kLength = 0.8;
        int marginSide = resources.getDisplayMetrics().widthPixels;
        // The compound multiply with a double truncates back to int: 1080 px gives 864, and 1081
        // px gives 864.8, stored as 864.
        marginSide *= kLength;
        qrFrame.getLayoutParams().width = marginSide;
        qrFrame.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        qrFrame.setVisibility(View.VISIBLE);

        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcodeView);
        barcodeView.setStatusText("");

        // Only QR codes are decoded in this mode. Barcodes go unreported.
        final List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.getViewFinder().setVisibility(View.INVISIBLE);

        barcodeView.decodeContinuous( new BarcodeCallback() {

            private long lastScanTime;

            @Override
            public void barcodeResult(final BarcodeResult result) {
                final long now = System.currentTimeMillis();
                // 連続読み取りを1秒間抑止する
                if (now - lastScanTime < 1000) {
                    return;
                }
                lastScanTime = now;
                ScanResultHandler.handleQrResult(CodeReaderActivity.this, result);
            }

            @Override
            public void possibleResultPoints(final List<ResultPoint> resultPoints) {
                DebugLog.logDebug("");
            }
        });
    }

}

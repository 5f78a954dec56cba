/*
 * Robolectric tests of CodeReaderActivity that never open a camera. scan builds the activity with
 * an optional ReaderType extra, pulls the private callback field out of its inner BarcodeView by
 * reflection, and feeds that callback a decoded result. The tests then read the result code and
 * result intent the activity set, and check that it is finishing. A JAN scan comes back under
 * IZUMI_SEARCH_JAN. A QR scan started with a ReaderType comes back under IZUMI_QR_READ. The close
 * bar, found as the last child of the content root's layout, cancels.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.lang.reflect.Field;

import jp.co.izumi.app.chirashi.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CodeReaderActivityTest {

    /** No camera here: the barcode view's own callback is fed a decoded result. */
    static CodeReaderActivity scan(String readerType, String text, BarcodeFormat format) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeReaderActivity.class);
        // A null readerType leaves the extra out entirely, which is how janScanReturnsTheCode
        // starts the reader.
        if (readerType != null) {
            intent.putExtra("ReaderType", readerType);
        }
        CodeReaderActivity activity = Robolectric.buildActivity(CodeReaderActivity.class, intent).setup().get();
        // The field is declared on BarcodeView, so it is looked up there and made accessible, then
        // read from the inner view that activity.barcodeView wraps.
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        // This is read only after setup(), so it holds the callback the activity left on its view
        // during its lifecycle.
        BarcodeCallback callback = (BarcodeCallback) field.get(activity.barcodeView.getBarcodeView());
        // Only the text and format are supplied; the raw bytes, result points and source image are
        // null, so the path under test must work from those two values alone.
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, format), null));
        return activity;
    }

    @Test
    public void janScanReturnsTheCode() throws Exception {
        CodeReaderActivity activity = scan(null, "4901234567894", BarcodeFormat.EAN_13);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("4901234567894", shadow.getResultIntent().getStringExtra("IZUMI_SEARCH_JAN"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qrScanReturnsTheText() throws Exception {
        CodeReaderActivity activity = scan("izumimpm://", "https://pay.example/qr/1", BarcodeFormat.QR_CODE);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("https://pay.example/qr/1", shadow.getResultIntent().getStringExtra("IZUMI_QR_READ"));
        assertTrue(activity.isFinishing());
    }

    /** The close bar cancels the scan. */
    @Test
    public void closeCancelsTheScan() {
        CodeReaderActivity activity = Robolectric.buildActivity(CodeReaderActivity.class).setup().get();
        // The close bar is found by position: the content frame's first child is the activity's
        // root layout, and the close TextView is taken as that layout's last child.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView close = (TextView) screen.getChildAt(screen.getChildCount() - 1);
        // Checking the label guards the positional lookup above: if the layout order changes and
        // another view is last, this fails before the click.
        assertEquals(activity.getString(R.string.close), close.getText().toString());

        // A click on the close bar should set RESULT_CANCELED with no scan ever delivered, and
        // finish the activity.
        close.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

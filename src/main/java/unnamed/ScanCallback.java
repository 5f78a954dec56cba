/*
 * Receives ZXing result points and decoded barcode results from a scanner.
 */
package unnamed;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

public interface ScanCallback {
  public abstract void onResultPoints(List<ResultPoint> resultPoints);

  public abstract void onResult(BarcodeResult barcodeResult);
}

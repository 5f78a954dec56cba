/*
 * Decodes barcodes printed light-on-dark by inverting the luminance before hybrid binarization and
 * then decoding with the wrapped reader.
 */
package unnamed;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.Decoder;

public class HybridBinaryReader extends Decoder {
    public HybridBinaryReader(Reader reader) {
        super(reader);
    }

    @Override
    public BinaryBitmap toBitmap(LuminanceSource source) {
        // Inverting before thresholding turns light bars dark, so inverted codes can be read.
        return new BinaryBitmap(new HybridBinarizer(source.invert()));
    }
}

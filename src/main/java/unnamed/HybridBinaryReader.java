package unnamed;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;

public class HybridBinaryReader extends BinarizingReaderBase {
    public HybridBinaryReader(Reader reader) {
        super(reader);
    }

    /**
     * Inverts luminance before hybrid binarization, so light-on-dark codes read as dark-on-light.
     */
    @Override
    public BinaryBitmap createBinaryBitmap(LuminanceSource source) {
        return new BinaryBitmap(new HybridBinarizer(source.invert()));
    }
}

package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

public class ImageDecoderPair implements ResourceDecoderFactory<ImageSource, ImageResult> {

    public final ResourceDecoder<File, ImageResult> fileDecoder;
    public final ResourceDecoder<ImageSource, ImageResult> sourceDecoder;
    public final ResourceEncoder<ImageResult> encoder;
    public final CacheKeyEncoder<ImageSource> sourceKeyEncoder;

    /**
     * Bitmap and GIF source decoders are merged into one CompositeDecoder that shares bitmapPool.
     * The encoder combines both encoders, while the source cache key comes from the bitmap config
     * alone.
     */
    public ImageDecoderPair(ResourceDecoderFactory<ImageSource, Bitmap> bitmapConfig,
            ResourceDecoderFactory<InputStream, GifDrawable> gifConfig, BitmapPool bitmapPool) {
        final CompositeDecoder compositeDecoder = new CompositeDecoder(bitmapConfig.getSourceDecoder(),
                gifConfig.getSourceDecoder(), bitmapPool);
        // The file decoder wraps the same composite instance used for sourceDecoder, so both paths
        // decode alike.
        fileDecoder = new CachingDecoder<File, ImageResult>(new ResultAdapter(compositeDecoder));
        sourceDecoder = compositeDecoder;
        encoder = new ResultEncoder(bitmapConfig.getEncoder(), gifConfig.getEncoder());
        sourceKeyEncoder = bitmapConfig.getSourceKeyEncoder();
    }

    @Override
    public CacheKeyEncoder<ImageSource> getSourceKeyEncoder() {
        return sourceKeyEncoder;
    }

    @Override
    public ResourceEncoder<ImageResult> getEncoder() {
        return encoder;
    }

    @Override
    public ResourceDecoder<ImageSource, ImageResult> getSourceDecoder() {
        return sourceDecoder;
    }

    @Override
    public ResourceDecoder<File, ImageResult> getFileDecoder() {
        return fileDecoder;
    }
}

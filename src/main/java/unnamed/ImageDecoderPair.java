/*
 * Glide load provider for sources that may decode to either a bitmap or a GIF. It builds its
 * decoders and encoder from a bitmap provider and a GIF provider and returns them through the
 * DataLoadProvider getters. All four are created once in the constructor, so each getter returns
 * the same instance on every call.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResourceDecoder;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResourceEncoder;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperStreamResourceDecoder;
import com.bumptech.glide.provider.DataLoadProvider;

import java.io.File;
import java.io.InputStream;

public class ImageDecoderPair implements DataLoadProvider<ImageVideoWrapper, GifBitmapWrapper> {

    /**
     * Decodes cached files through the same composite decoder used for fresh source data.
     */
    public final ResourceDecoder<File, GifBitmapWrapper> fileDecoder;
    /**
     * The same composite object that fileDecoder wraps.
     */
    public final ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> sourceDecoder;
    /**
     * Writes a decoded result with the bitmap encoder or the GIF encoder taken from the two
     * providers.
     */
    public final ResourceEncoder<GifBitmapWrapper> encoder;
    public final Encoder<ImageVideoWrapper> sourceKeyEncoder;

    /**
     * Bitmap and GIF source decoders are merged into one composite decoder that shares bitmapPool.
     * The encoder combines both encoders, while the source cache key comes from the bitmap config
     * alone.
     */
    public ImageDecoderPair(DataLoadProvider<ImageVideoWrapper, Bitmap> bitmapConfig,
            DataLoadProvider<InputStream, GifDrawable> gifConfig, BitmapPool bitmapPool) {
        final GifBitmapWrapperResourceDecoder compositeDecoder = new GifBitmapWrapperResourceDecoder(bitmapConfig.getSourceDecoder(),
                gifConfig.getSourceDecoder(), bitmapPool);
        // FileToStreamDecoder opens the cached file as an InputStream, and the stream decoder
        // hands it to the composite decoder, so cache reads get the same bitmap-or-GIF decoding as
        // source reads.
        fileDecoder = new FileToStreamDecoder<GifBitmapWrapper>(new GifBitmapWrapperStreamResourceDecoder(compositeDecoder));
        sourceDecoder = compositeDecoder;
        encoder = new GifBitmapWrapperResourceEncoder(bitmapConfig.getEncoder(), gifConfig.getEncoder());
        sourceKeyEncoder = bitmapConfig.getSourceEncoder();
    }

    @Override
    public Encoder<ImageVideoWrapper> getSourceEncoder() {
        return sourceKeyEncoder;
    }

    @Override
    public ResourceEncoder<GifBitmapWrapper> getEncoder() {
        return encoder;
    }

    @Override
    public ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> getSourceDecoder() {
        return sourceDecoder;
    }

    /**
     * Cache reads use fileDecoder rather than sourceDecoder.
     */
    @Override
    public ResourceDecoder<File, GifBitmapWrapper> getCacheDecoder() {
        return fileDecoder;
    }
}

/*
 * Opens an HTTP connection through HttpFactory and decodes the whole response body into a Bitmap
 * on the calling thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 画像をダウンロードしてBitmapにする。呼び出したスレッドで通信するので、UIスレッドからは呼ばない。
 */
public class BitmapLoader {

    /**
     * 画像として読めなければ null。
     */
    public static Bitmap load(String url) throws IOException {
        HttpURLConnection connection = HttpFactory.openConnection(new URL(url));
        // 30-second limits apply to connecting and to each read; going past either throws
        // SocketTimeoutException, which is an IOException.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        InputStream in = connection.getInputStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
    }
}

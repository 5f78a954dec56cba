/*
 * Holds process-wide static caches of bitmaps and linear-layout parameters, keyed by string and
 * shared by every caller; a missing key yields null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import java.util.HashMap;

public class ImageCache {

    public static HashMap<String,Bitmap> bitmaps=new HashMap<>();
    public static HashMap<String,LinearLayout.LayoutParams> layoutParams=new HashMap<>();

    /**
     * Replaces only the bitmap map, so cached layout parameters survive a clear.
     */
    public static void clear(){
        bitmaps=null;
        bitmaps=new HashMap<>();
    }

    /**
     * Returns null both for an absent key and for a key stored with a null bitmap.
     */
    public static Bitmap getBitmap(String key){
        if (bitmaps.containsKey(key)) {
            return bitmaps.get(key);
        }else{
            return null;
        }
    }

    public static LinearLayout.LayoutParams getLayoutParams(String key) {
        return layoutParams.get(key);
    }

    public static void putLayoutParams(String key,LinearLayout.LayoutParams value){
        layoutParams.put(key,value);
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key,bitmap);
    }
}

/*
 * create returns null for every type, which Gson reads as not handled, so Gson falls through to
 * its other factories and ends in reflection over field names.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * APIのモデル用のTypeAdapterFactory。モデルはフィールド名どおりに読むので、専用のアダプタは持たず、
 * どの型にもnullを返してGson標準の変換に任せる。
 */
public class GsonTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return null;
    }
}

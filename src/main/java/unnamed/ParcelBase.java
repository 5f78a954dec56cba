package unnamed;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Base of a versioned parcel: fields are written under int keys, and reads skip to a key.
 * The maps cache the reflective read and write methods and the parcelizer classes.
 */
public abstract class ParcelBase {
    public final ArrayMap<String, Method> getMap;
    public final ArrayMap<String, Method> putMap;
    public final ArrayMap<String, Class> typeMap;

    public ParcelBase(ArrayMap<String, Method> getMap, ArrayMap<String, Method> putMap,
            ArrayMap<String, Class> typeMap) {
        this.getMap = getMap;
        this.putMap = putMap;
        this.typeMap = typeMap;
    }

    public abstract ParcelBase createSubParcel();

    public abstract boolean readBoolean();

    public abstract CharSequence readCharSequence();

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    public abstract byte[] readBytes();

    public abstract void writeBoolean(boolean val);

    public abstract void writeBytes(byte[] b);

    public abstract void writeCharSequence(CharSequence val);

    public abstract void writeInt(int val);

    public abstract void writeParcelable(Parcelable p);

    public abstract void writeString(String s);

    public abstract void writeKey(int key);

    public abstract void patchLength();

    public abstract boolean hasKey(int key);
}

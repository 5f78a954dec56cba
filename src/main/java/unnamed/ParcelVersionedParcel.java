/*
 * Reads and writes values in an Android Parcel and adds keyed fields. Each field starts with an
 * int length placeholder and an int key. The length is backfilled by patchLength when the next key
 * is written. For reading, hasKey walks a window between start and end field by field, using the
 * stored lengths to jump. createSubParcel gives a nested view over the same parcel and method/type
 * maps, indented two more spaces.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelVersionedParcel extends ParcelBase {
    public final Parcel parcel;
    public final int start;
    public final int end;
    public final String indent;
    /**
     * Maps each written key to the parcel position of its length placeholder.
     */
    public final SparseIntArray offsets;
    /**
     * Read cursor inside the window: where the next field header is read, starting at start.
     */
    public int position;
    /**
     * Key of the field currently being written; -1 means none has been started.
     */
    public int pendingKey;
    /**
     * Key of the field header most recently read by hasKey, or -1 before any.
     */
    public int nextKey;

    /**
     * The window runs from the parcel's current data position to its data size, with fresh, empty
     * method and type maps.
     */
    public ParcelVersionedParcel(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "",
                new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(),
                new ArrayMap<String, Class>());
    }

    public ParcelVersionedParcel(Parcel p, int start, int end, String indent,
                                    ArrayMap<String, Method> getMap,
                                    ArrayMap<String, Method> putMap,
                                    ArrayMap<String, Class> typeMap) {
        super(getMap, putMap, typeMap);
        this.offsets = new SparseIntArray();
        this.pendingKey = -1;
        this.nextKey = -1;
        this.parcel = p;
        this.start = start;
        this.end = end;
        this.position = start;
        this.indent = indent;
    }

    @Override
    public ParcelBase createSubParcel() {
        // The sub-parcel starts at the parcel's current data position. It ends at the parent's end
        // if the parent has not moved its cursor yet, and otherwise at the parent's cursor.
        return new ParcelVersionedParcel(this.parcel, this.parcel.dataPosition(), this.position == this.start ? this.end : this.position, this.indent + "  ", this.getMap, this.putMap, this.typeMap);
    }

    @Override
    public boolean readBoolean() {
        // Booleans are stored as ints, so any non-zero value reads as true.
        return this.parcel.readInt() != 0;
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    @Override
    public int readInt() {
        return this.parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return this.parcel.readParcelable(getClass().getClassLoader());
    }

    @Override
    public String readString() {
        return this.parcel.readString();
    }

    @Override
    public void writeBoolean(boolean val) {
        this.parcel.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeBytes(byte[] b) {
        // A null array is written as length -1, which readBytes turns back into null.
        if (b != null) {
            this.parcel.writeInt(b.length);
            this.parcel.writeByteArray(b);
            return;
        }
        this.parcel.writeInt(-1);
    }

    @Override
    public void writeCharSequence(CharSequence val) {
        TextUtils.writeToParcel(val, this.parcel, 0);
    }

    @Override
    public void writeInt(int val) {
        this.parcel.writeInt(val);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        this.parcel.writeParcelable(p, 0);
    }

    @Override
    public void writeString(String s) {
        this.parcel.writeString(s);
    }

    // Writes a placeholder length and the key; the length is filled in by patchLength().
    @Override
    public void writeKey(int key) {
        // Example: at position 100, writeKey(1) records 100, then writes 0 and 1, reaching 108.
        // After a 4-byte int the position is 112. The next writeKey then backfills 12 at 100, so
        // the length covers the header and the payload.
        patchLength();
        this.pendingKey = key;
        this.offsets.put(key, this.parcel.dataPosition());
        writeInt(0);
        writeInt(key);
    }

    // Writes the size of the last started field back into its placeholder.
    @Override
    public void patchLength() {
        // Nothing to patch until a key is written. The last field keeps its zero length unless
        // patchLength is called after its payload.
        if (this.pendingKey >= 0) {
            int oldPos = this.offsets.get(this.pendingKey);
            int pos = this.parcel.dataPosition();
            this.parcel.setDataPosition(oldPos);
            this.parcel.writeInt(pos - oldPos);
            this.parcel.setDataPosition(pos);
        }
    }

    @Override
    public byte[] readBytes() {
        // A negative length marks null, as written by writeBytes.
        int len = this.parcel.readInt();
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        this.parcel.readByteArray(bytes);
        return bytes;
    }

    // Skips forward field by field until the key is found or has been passed.
    @Override
    public boolean hasKey(int key) {
        // After each header is read, the parcel sits just past the key, so a match leaves the next
        // reads on that field's payload. Keys are ordered by their decimal text, so key 10 counts
        // as before key 9. The search stops as soon as a later key is seen.
        while (this.position < this.end) {
            if (this.nextKey == key) {
                return true;
            }
            if (String.valueOf(this.nextKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            this.parcel.setDataPosition(this.position);
            int size = this.parcel.readInt();
            this.nextKey = this.parcel.readInt();
            this.position += size;
        }
        // Reached once the window is exhausted; a match is still possible with the last header
        // read.
        return this.nextKey != key ? false : true;

    }
}

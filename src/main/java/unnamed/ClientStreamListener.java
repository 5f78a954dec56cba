package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Headers of a call, kept in order as alternating name and value bytes.
 */
public final class ClientStreamListener {
    public final ArrayList<byte[]> namesAndValues = new ArrayList<byte[]>();

    /**
     * Removes every entry with the key's name.
     */
    public void remove(GrpcHeaderNames.Key key) {
        byte[] name = key.name().getBytes(StandardCharsets.US_ASCII);
        for (int i = namesAndValues.size() - 2; i >= 0; i -= 2) {
            if (Arrays.equals(namesAndValues.get(i), name)) {
                namesAndValues.remove(i + 1);
                namesAndValues.remove(i);
            }
        }
    }
}

/*
 * A string map keyed by element name; get returns null for any name the entry lacks.
 */
package unnamed;

import java.util.HashMap;

/**
 * チラシリストの1件。リストの chirashi 要素の子要素を、要素名をキーにして持つ。
 */
public class FileEntry {
    public HashMap<String, String> values = new HashMap<String, String>();

    public String get(String key) {
        return values.get(key);
    }
}

// Stand-in for Play services' CollectionUtils (host library not here).
package com.google.android.gms.common.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}

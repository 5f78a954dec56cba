/*
 * Immutable-style request settings with shared default instances. withEnabled returns a modified
 * copy and leaves the receiver as it was.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public class RequestOptions {
    /**
     * DEFAULT has enabled and cache off, name "content" and no extras. DEFAULT_ENABLED differs
     * only in having enabled on.
     */
    public static final RequestOptions DEFAULT;
    public static final RequestOptions DEFAULT_ENABLED;
    public boolean enabled;
    public String name = "content";
    public boolean cache;
    public Map<String, ResponseField<?>> extras;

    static {
        DEFAULT = new RequestOptions();
        DEFAULT_ENABLED = new RequestOptions().withEnabled(true);
    }

    public RequestOptions() {
        this.enabled = false;
        this.cache = false;
        this.extras = Collections.emptyMap();
    }

    public RequestOptions(boolean enabled, String name, boolean cache, Map<String, ResponseField<?>> extras) {
        this.enabled = enabled;
        this.name = name;
        this.cache = cache;
        // Collections.unmodifiableMap wraps without copying and throws NullPointerException for a
        // null map. Later changes to the passed map show through, but callers cannot change it via
        // this object.
        this.extras = Collections.unmodifiableMap(extras);
    }

    /**
     * Copies through clone and sets only the flag on the copy.
     */
    public RequestOptions withEnabled(boolean enabled) {
        RequestOptions clone = clone();
        clone.enabled = enabled;
        return clone;
    }

    public Map<String, ResponseField<?>> getExtras() {
        return this.extras;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public String getName() {
        return this.name;
    }

    public boolean getCache() {
        return this.cache;
    }

    @Override
    public RequestOptions clone() {
        return new RequestOptions(this.enabled, this.name, this.cache, this.extras);
    }
}

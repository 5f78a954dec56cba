/*
 * Shared header-name constants, each wrapped in a Key that holds only its name string, readable
 * through the field or through name().
 */
package unnamed;

/**
 * Names of the headers every request sets itself.
 */
public final class GrpcHeaderNames {
    public static final Key CONTENT_TYPE_KEY = new Key("content-type");
    public static final Key TE_KEY = new Key("te");
    public static final Key USER_AGENT_KEY = new Key("user-agent");

    public static final class Key {
        public final String name;

        public Key(String name) {
            this.name = name;
        }

        public String name() {
            return name;
        }
    }
}

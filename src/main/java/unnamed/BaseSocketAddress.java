/*
 * Abstract SocketAddress base that adds nothing but a fixed serial version for its subclasses.
 */
package unnamed;

import java.net.SocketAddress;

public abstract class BaseSocketAddress extends SocketAddress {

    private static final long serialVersionUID = 0;
}

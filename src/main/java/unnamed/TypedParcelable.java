/*
 * A generic interface extending ParcelMarker that declares no members of its own.
 */
package unnamed;

public interface TypedParcelable<T> extends ParcelMarker {
}

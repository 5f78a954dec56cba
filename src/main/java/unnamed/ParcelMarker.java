package unnamed;

/**
 * Marks a type that can be written to a parcel.
 */
public interface ParcelMarker {
}

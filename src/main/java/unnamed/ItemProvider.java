/*
 * Supplies an Item for an integer index through its single method.
 */
package unnamed;

public interface ItemProvider {
    Item getItem(int index);
}

/*
 * Declares no members beyond those of BaseValueCallback for type V.
 */
package unnamed;

public interface ValueCallback2<V> extends BaseValueCallback<V> {

}

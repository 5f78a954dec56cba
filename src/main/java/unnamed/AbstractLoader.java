/*
 * An empty abstract subclass of BaseLoader that adds no members of its own.
 */
package unnamed;

public abstract class AbstractLoader
  extends BaseLoader
{
}

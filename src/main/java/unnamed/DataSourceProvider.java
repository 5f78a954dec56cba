/*
 * Single-method interface for any object that can hand out a DataSource.
 */
package unnamed;

public interface DataSourceProvider {
	public DataSource getSource();
}

/*
 * Groups a Minichiras object with the Property for the same result; both stay null until set.
 */
package dravivik.model.minichira;

public class Data {
	private Minichiras minichiras;
	private Property property;

	public Minichiras getMinichiras() {
		return minichiras;
	}

	public Property getProperty() {
		return property;
	}

	public void setMinichiras(Minichiras minichiras) {
		this.minichiras = minichiras;
	}

	public void setProperty(Property property) {
		this.property = property;
	}
}

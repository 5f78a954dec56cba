/*
 * Top-level settings holder that carries a ShufooAppasp and a ShufooSetting. Each one is null
 * until its setter runs.
 */
package dravivik.model.settings;

public class SettingsData {
	private ShufooAppasp shufooAppasp;

	private ShufooSetting shufooSetting;

	public ShufooAppasp getShufooAppasp() {
		return shufooAppasp;
	}

	public ShufooSetting getShufooSetting() {
		return shufooSetting;
	}

	public void setShufooAppasp(ShufooAppasp shufooAppasp) {
		this.shufooAppasp = shufooAppasp;
	}

	public void setShufooSetting(ShufooSetting shufooSetting) {
		this.shufooSetting = shufooSetting;
	}
}

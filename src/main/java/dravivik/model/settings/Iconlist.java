/*
 * Holds the Icon entries; getIcon() returns the stored list, which may be null.
 */
package dravivik.model.settings;

import java.util.List;

/**
 * グループごとのアイコンの一覧。
 */
public class Iconlist {

	private List<Icon> icon;

	public List<Icon> getIcon() {
		return icon;
	}
}

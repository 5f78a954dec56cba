/*
 * Holds one icon entry: its id, its path as a String and a GroupidList reference.
 */
package dravivik.model.settings;

public class Icon {
	/**
	 * This stays null until set.
	 */
	private GroupidList groupidList;
	// アイコンのId
	private String iconId;
	// パス
	private String path;
	public GroupidList getGroupidList() {
		return groupidList;
	}
	public String getIconId() {
		return iconId;
	}
	public String getPath() {
		return path;
	}
	public void setGroupidList(GroupidList groupidList) {
		this.groupidList = groupidList;
	}
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	public void setPath(String path) {
		this.path = path;
	}
}

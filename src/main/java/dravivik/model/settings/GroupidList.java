/*
 * Holds group IDs as Integer values, unlike AspGroupList, which keeps them as strings.
 */
package dravivik.model.settings;

import java.util.List;

/**
 * アイコンを使うグループIDの一覧。
 */
public class GroupidList {

	private List<Integer> group;

	public List<Integer> getGroup() {
		return group;
	}
}

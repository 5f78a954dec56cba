/*
 * Holds group IDs as strings, unlike GroupidList, which keeps them as Integer values.
 */
package dravivik.model.settings;

import java.util.List;

/**
 * 表示するグループIDの一覧。
 */
public class AspGroupList {

	private List<String> group;

	public List<String> getGroup() {
		return group;
	}
}

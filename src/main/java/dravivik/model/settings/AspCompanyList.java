/*
 * Holds company IDs as strings; getCompany() returns the stored list, not a copy.
 */
package dravivik.model.settings;

import java.util.List;

/**
 * 表示する企業IDの一覧。
 */
public class AspCompanyList {

	private List<String> company;

	public List<String> getCompany() {
		return company;
	}
}

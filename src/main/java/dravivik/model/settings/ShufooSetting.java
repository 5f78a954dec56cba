/*
 * Gathers four settings parts (the company list, the group list, the icon list and the Update)
 * into one object. Each one stays null until set.
 */
package dravivik.model.settings;

public class ShufooSetting {
	private AspCompanyList aspCompanyList;
	private AspGroupList aspGroupList;
	private Iconlist iconlist;
	private Update update;

	public AspCompanyList getAspCompanyList() {
		return aspCompanyList;
	}

	public AspGroupList getAspGroupList() {
		return aspGroupList;
	}

	public Iconlist getIconlist() {
		return iconlist;
	}

	public Update getUpdate() {
		return update;
	}

	public void setAspCompanyList(AspCompanyList aspCompanyList) {
		this.aspCompanyList = aspCompanyList;
	}

	/**
	 * Like the other setters, this stores the given reference without copying it, so later changes
	 * to the passed object show up here.
	 */
	public void setAspGroupList(AspGroupList aspGroupList){
		this.aspGroupList = aspGroupList;
	}

	public void setIconlist(Iconlist iconlist) {
		this.iconlist = iconlist;
	}

	public void setUpdate(Update update) {
		this.update = update;
	}
}

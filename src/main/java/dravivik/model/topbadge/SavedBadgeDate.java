/*
 * Holds two comparison date strings, one for all oshirase and one for favourites, as unparsed
 * text; both start null and are read and written directly.
 */
package dravivik.model.topbadge;

public class SavedBadgeDate {
    private String mCompareAllOshiraseDateStr;
    private String mCompareFavDateStr;

    public String getCompareAllOshiraseDateStr() {
        return mCompareAllOshiraseDateStr;
    }

    public String getCompareFavDateStr() {
        return mCompareFavDateStr;
    }

    public void setCompareAllOshiraseDateStr(String compareAllOshiraseDateStr) {
        mCompareAllOshiraseDateStr = compareAllOshiraseDateStr;
    }

    public void setCompareFavDateStr(String compareFavDateStr) {
        mCompareFavDateStr = compareFavDateStr;
    }
}

/*
 * Carries four string values, one for all oshirase and three for favourites, with two flags that
 * mark whether the all-oshirase badge and the favourite badge should be added; unlike the shop
 * models it is not Serializable.
 */
package dravivik.model.topbadge;

public class BadgeInfo {
    private String allOshirase;
    private String favChirashi;
    private String favMinichira;
    private String favOshirase;

    /**
     * Both flags start false and change only through their setters; nothing here derives them from
     * the strings, so callers keep the two in step.
     */
    private boolean mShouldAddAllOshiraseBadge;
    private boolean mShouldAddFavBadge;

    public String getAllOshirase() {
        return allOshirase;
    }

    public String getFavChirashi() {
        return favChirashi;
    }

    public String getFavMinichira() {
        return favMinichira;
    }

    public String getFavOshirase() {
        return favOshirase;
    }

    public boolean isShouldAddAllOshiraseBadge() {
        return mShouldAddAllOshiraseBadge;
    }

    public boolean isShouldAddFavBadge() {
        return mShouldAddFavBadge;
    }

    public void setAllOshirase(String allOshirase) {
        this.allOshirase = allOshirase;
    }

    public void setFavChirashi(String favChirashi) {
        this.favChirashi = favChirashi;
    }

    public void setFavMinichira(String favMinichira) {
        this.favMinichira = favMinichira;
    }

    public void setFavOshirase(String favOshirase) {
        this.favOshirase = favOshirase;
    }

    public void setShouldAddAllOshiraseBadge(boolean shouldAddAllOshiraseBadge) {
        mShouldAddAllOshiraseBadge = shouldAddAllOshiraseBadge;
    }

    public void setShouldAddFavBadge(boolean shouldAddFavBadge) {
        mShouldAddFavBadge = shouldAddFavBadge;
    }
}

/*
 * Holds the single BadgeInfo object; getBadgeInfo() returns it as stored.
 */
package dravivik.model.topbadge;

/**
 * トップのバッジ情報APIのルート。キーはbadge_info。
 */
public class TopBadgeInfoData {

    private BadgeInfo badgeInfo;

    public BadgeInfo getBadgeInfo() {
        return badgeInfo;
    }
}

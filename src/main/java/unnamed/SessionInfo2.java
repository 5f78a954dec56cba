/*
 * Holds one flyer's fields for the viewer, filled by copying FileEntry values by key in
 * fromFileEntry, which returns this so it can be chained after the constructor.
 */
package unnamed;

/**
 * ビューアで開く1枚のチラシの情報
 */
public class SessionInfo2 {
    /** チラシのファイル名（コンテンツID） */
    public String name;
    public String contentId;
    public String chirashiId;
    public String shopId;
    public String title;
    public String subtitle;
    /** チラシのファイルの置き場所。ページ画像、link.xml、サムネイルはこの下にある */
    public String baseUrl;
    /** ビーコンに載せるID */
    public String clientId;
    public String sessionId;
    /** 掲載期間 "yyyy/MM/dd HH:mm:ss"。文字列のまま日付順に並ぶ */
    public String startDate;
    public String endDate;
    /** 1: QRログインボタンを表示する */
    public int qrLogin;

    public SessionInfo2() {
    }

    /**
     * リストの1件から値を取り込む。
     */
    public SessionInfo2 fromFileEntry(FileEntry entry) {
        name = entry.get("name");
        // contentId always mirrors name; no separate key is read for it.
        contentId = name;
        chirashiId = entry.get("chirashiId");
        shopId = entry.get("shopId");
        title = entry.get("title");
        subtitle = entry.get("subtitle");
        baseUrl = entry.get("baseUrl");
        clientId = entry.get("clientId");
        sessionId = entry.get("sessionId");
        startDate = entry.get("startDate");
        endDate = entry.get("endDate");
        // Only the exact string "1" gives 1; "0", " 1" or a missing value all give 0.
        qrLogin = "1".equals(entry.get("qrLogin")) ? 1 : 0;
        return this;
    }
}

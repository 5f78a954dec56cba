/*
 * Opens the flyer viewer activity for one shop. launch packs the list folder URL, list file name,
 * content id, user agent, background color, suid, shop id, beacon template and client id into a
 * ViewerRequest. It then starts the viewer for a result with REQUEST_CODE_VIEWER.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;

import dravivik.AspChirashiViewerActivity;

/**
 * 店舗のチラシをビューアで開く。
 */
public class ChirashiLauncher {
    /** ビューアの requestCode。戻りで呼び出し元が画面を更新する */
    public static final int REQUEST_CODE_VIEWER = 4;

    /** 店舗のチラシリストのフォルダ */
    public static final String LIST_URL = "https://mobile.flyer.example/sh/smartphone/viewer/%s/";
    public static final String LIST_FILE = "chirashi_list.xml";
    /** チラシ表示のビーコン。時刻付きの suid、店舗ID、クライアントID、セッションID、アプリのバージョンが入る */
    public static final String BEACON_URL = "https://act.flyer-service.example/log/asp_viewer.gif?id=%s&shopid=%s&cid=%s&sid=%s&widgetId=%s";

    /**
     * 店舗のチラシリストを開き、contentId のチラシを表示する。
     */
    public static void launch(Activity activity, String shopId, String contentId) {
        // The shop id fills the single %s of LIST_URL, so shop "123" gives a folder ending in
        // "/viewer/123/".
        ViewerRequest request = ViewerRequest.createBuilder()
                .withAuthor(String.format(LIST_URL, shopId))
                .withTitle(LIST_FILE)
                .withCategory("text/xml")
                .withUrl(contentId)
                .withNote(NetworkUtils.buildUserAgent())
                .withPage(Color.argb(204, 0, 0, 0))
                .withCaption(MenuHelper.getSuid(activity))
                .withLabel(shopId)
                .withFooter(BEACON_URL)
                .withHeader(AppState.getInstance().getCoid())
                .build();
        // The caller's onActivityResult sees REQUEST_CODE_VIEWER (4) when the viewer returns.
        AspChirashiViewerActivity.launch(activity, REQUEST_CODE_VIEWER, request);
    }
}

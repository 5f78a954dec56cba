/*
 * Compares FavoriteTask's last registered id string with the current ids joined by commas. While
 * that string is null the result is true, even with no favorites.
 */
package unnamed;

import android.text.TextUtils;

/**
 * お気に入りをサーバへ登録し直す必要があるか判定する。
 */
public class FavoriteSyncChecker {

	/**
	 * このプロセスで最後に登録できたお気に入りと現在のお気に入りが違う場合はtrue
	 */
	public static boolean needsSync() {
		return !TextUtils.equals(FavoriteTask.syncedShopIds, TextUtils.join(",", FavoriteStore.getShopIds()));
	}
}

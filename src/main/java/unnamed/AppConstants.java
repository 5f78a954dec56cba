/*
 * Holds shared string values: a default time, a header name, a share-link prefix, broadcast action
 * names and a key. All of them are public static and non-final, so any code can reassign them.
 */
package unnamed;

public class AppConstants {

    public static String defaultTime = "01:00:00";
    public static String dateHeader = "Date";
    public static String shareUrlPrefix = "http://line.me/R/msg/text/?";
    public static String browserLauncherAction = "exampleco.browser_app_launcher";
    public static String browserUnavailableAction = "exampleco.browser_unavailable";
    public static String registPushUserAction = "regist_push_user";
    public static String footerChirashiDateKey = "footer_chirashi_date";
    /** URLのフラグメントに含まれるとWeb画面の「ブラウザで開く」ボタンを隠す */
    public static String hideFragment = "hideaction";

}

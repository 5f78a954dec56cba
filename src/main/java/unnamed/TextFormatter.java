package unnamed;

/**
 * ビューアのタイトルバーの文字列を整える。
 */
public class TextFormatter {

    /** 改行を空白にして1行にする */
    public static String convertTitle(String title) {
        return formatTitle(title).replaceAll("[\\r\\n]+", " ");
    }

    public static String formatTitle(String title) {
        return title == null ? "" : title.trim();
    }

    public static String formatSubtitle(String subtitle) {
        return subtitle == null ? "" : subtitle.trim();
    }
}

package unnamed;

/**
 * アプリの設定値。
 */
public class AppConfig {
	/** デバッグ出力を行うか（リリース版は false） */
	public static boolean DEBUG = false;
}

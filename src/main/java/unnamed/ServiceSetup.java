package unnamed;

/**
 * 共通初期化で、ログイン処理の初期化後に呼ばれる処理。
 */
public class ServiceSetup {

	/**
	 * サービスの設定を行う（プッシュSDKの設定は LoginLogic が行うため、ここで行う処理はない）。
	 */
	public static void run() {
	}
}

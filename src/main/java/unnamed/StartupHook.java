package unnamed;

/**
 * アプリ起動の最初に呼ばれる処理。
 */
public class StartupHook {

	/**
	 * 起動時の処理を行う（このアプリでは行う処理はない）。
	 */
	public static void run() {
	}
}

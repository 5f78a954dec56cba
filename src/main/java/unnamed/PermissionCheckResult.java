/*
 * A changeable pair of flags from a permission check: whether to show a rationale, and whether to
 * request the permission. Both are set in the constructor and can be changed later through the
 * setters.
 */
package unnamed;

/**
 * 権限チェックの結果（根拠の表示が必要か、権限の要求が必要か）。
 */
public class PermissionCheckResult {

	private boolean mShouldShowRationale;
	private boolean mShouldRequest;

	public PermissionCheckResult(boolean shouldShowRationale, boolean shouldRequest) {
		mShouldShowRationale = shouldShowRationale;
		mShouldRequest = shouldRequest;
	}

	public boolean shouldShowRationale() {
		return mShouldShowRationale;
	}

	public void setShouldShowRationale(boolean shouldShowRationale) {
		mShouldShowRationale = shouldShowRationale;
	}

	public boolean shouldRequest() {
		return mShouldRequest;
	}

	public void setShouldRequest(boolean shouldRequest) {
		mShouldRequest = shouldRequest;
	}
}

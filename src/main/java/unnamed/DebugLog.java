/*
 * Formats caller tags, exceptions and messages as text; logThrowable, logDebug and logVerbose
 * return at once unless the static enabled flag, false by default, has been set.
 */
package unnamed;

public class DebugLog {

    /* デバッグログのOn/Off */
    public static boolean enabled;

    /**
     * The frame four entries down the current thread's stack trace is taken as the caller, so
     * adding or removing a call layer between this and the logging method changes which frame is
     * reported.
     */
    public static String currentCallerTag() {
        /* 固定値：呼び出し元に戻すための段数 */
        int STACE_LEVEL = 4;
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        return formatStackElement(stackTraces[STACE_LEVEL]);
    }


    public static String formatStackElement(StackTraceElement ste) {
        String clzName = ste.getClassName();
        String fullClzName = clzName.substring(clzName.lastIndexOf(".") + 1);
        String methodName = ste.getMethodName();
        int lineNo = ste.getLineNumber();
        return "[" + fullClzName + "#" + methodName + ":" + lineNo + "]";
    }

    public static void logThrowable(Throwable th) {
        if (!enabled) {
            return;
        }
        // Only the throwable and its direct cause are described; deeper causes are not followed.
        describeThrowable(th);
        if (th.getCause() != null) {
            describeThrowable(th.getCause());
        }
    }

    public static void describeThrowable(Throwable th) {
        String clzName = th.getClass().getName();
        String message = th.getMessage();
        StringBuilder sb = new StringBuilder();
        sb.append(clzName).append(": ").append(message);
        StackTraceElement[] stack = th.getStackTrace();
        for (StackTraceElement ste: stack) {
            sb = new StringBuilder();
            sb.append("  at ").append(formatStackElement(ste));
        }
    }

    public static String orNullText(String message) {
        // Gives the text (null) instead of the plain null that StringBuilder.append would add for
        // a null string.
        return (message != null) ? message : "(null)";
    }

    public static void logDebug(String message) {
        if (!enabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(currentCallerTag()).append(orNullText(message));
    }

    public static void logVerbose(String message) {
        if (!enabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(currentCallerTag()).append(orNullText(message));
    }
}

/*
 * Debug helpers that format messages, caller tags and exception traces. Work happens only when
 * AppConfig.DEBUG is set.
 */
package unnamed;

public class DebugLog2 {
  public static void logMessage(String message) {
    if (AppConfig.DEBUG) {
      new StringBuilder().append(DebugLog2.callerTag()).append(DebugLog2.nullSafe(message));
    }
  }

  public static void logThrowable(Throwable e) {
    if (e == null)
      return;
    if (AppConfig.DEBUG) {
      DebugLog2.logStackTrace(e);
      // Only the direct cause is formatted. Deeper causes in the chain are not followed.
      if (e.getCause() != null)
        DebugLog2.logStackTrace(e.getCause());
    }
  }

  /**
   * Turns null into the text "(null)" and returns any other message unchanged.
   */
  public static String nullSafe(String message) {
    if (message == null)
      return "(null)";
    return message;
  }

  public static String callerTag() {
    // skip the frames of the stack trace call and of this class
    StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
    return DebugLog2.formatElement(caller);
  }

  public static String formatElement(StackTraceElement caller) {
    String className = caller.getClassName();
    className = className.substring(className.lastIndexOf(".") + 1);
    return "[" + className + "#" + caller.getMethodName() + ":" + caller.getLineNumber() + "]";
  }

  public static void logStackTrace(Throwable e) {
    new StringBuilder().append(e.getClass().getName())
       .append(": ")
       .append(e.getMessage());
    for (StackTraceElement elem : e.getStackTrace()) {
      new StringBuilder().append("  at ")
         .append(DebugLog2.formatElement(elem));
    }
  }

}

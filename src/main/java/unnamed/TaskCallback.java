/*
 * Callbacks a task calls with Engagement values and uses to check for cancellation.
 */
package unnamed;

public interface TaskCallback {
  void onFinished(Engagement engagement);
  boolean isCanceled();
  boolean accept(Engagement engagement);
  boolean remove(Engagement engagement);
}

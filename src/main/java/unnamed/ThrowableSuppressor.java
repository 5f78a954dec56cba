/*
 * Records the second throwable as suppressed on the first via addSuppressed.
 */
package unnamed;

public class ThrowableSuppressor extends SuppressionStrategy {
   @Override
   public void suppress(final Throwable originalException, final Throwable suppressedException) {
      originalException.addSuppressed(suppressedException);
   }
}

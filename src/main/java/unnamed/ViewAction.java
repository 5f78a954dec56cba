/*
 * Declares one callback that acts on a View with an argument object. The argument classes B
 * through H add nothing to a base that holds a public Bundle, which stays null until setBundle
 * assigns it.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public interface ViewAction {
    boolean perform(View view, ViewActionBase viewActionBase);

    public abstract class ViewActionBase {
        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        public Bundle bundle;
    }

    final class ViewActionB extends ViewActionBase {
    }

    final class ViewActionC extends ViewActionBase {
    }

    final class ViewActionD extends ViewActionBase {
    }

    final class ViewActionE extends ViewActionBase {
    }

    final class ViewActionF extends ViewActionBase {
    }

    final class ViewActionG extends ViewActionBase {
    }

    final class ViewActionH extends ViewActionBase {
    }
}

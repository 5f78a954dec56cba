/*
 * Wraps rich content committed by a keyboard (a content URI, a clip description and a link URI)
 * behind one API across Android versions. Every call forwards to a delegate chosen once. On API 25
 * and later, a platform InputContentInfo holds the data. Below that, a plain holder keeps the
 * three values. The platform object can be wrapped with wrap() and read back with
 * getInputContentInfo().
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoCompat {
    /**
     * Picks the delegate from the running SDK level, so the same arguments become a platform
     * object on API 25+ and plain fields below it.
     */
    public InputContentInfoCompat(Uri contentUri,
                                  ClipDescription description, Uri linkUri) {
        if (Build.VERSION.SDK_INT >= 25) {
            impl = new ApiV25Impl(contentUri, description, linkUri);
        } else {
            impl = new LegacyImpl(contentUri, description, linkUri);
        }
    }

    /**
     * Uses the given delegate as is; wrap() goes through here with an ApiV25Impl.
     */
    public InputContentInfoCompat(ContentInfoDelegate impl) {
        this.impl = impl;
    }

    public Uri getContentUri() {
        return impl.getContentUri();
    }

    public ClipDescription getDescription2() {
        return impl.getDescription();
    }

    public Uri getLinkUri() {
        return impl.getLinkUri();
    }

    public void requestPermission() {
        impl.requestPermission();
    }

    public Object getInputContentInfo() {
        return impl.getInputContentInfo();
    }

    /**
     * Gives null for a null argument and on devices below API 25, where no platform object exists;
     * otherwise the argument must be an InputContentInfo, or the delegate's cast throws.
     */
    public static InputContentInfoCompat wrap(Object inputContentInfo) {
        if (inputContentInfo == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < 25) {
            return null;
        }
        return new InputContentInfoCompat(new ApiV25Impl(inputContentInfo));
    }

    public interface ContentInfoDelegate {
        Uri getContentUri();

        ClipDescription getDescription();

        Uri getLinkUri();

        void requestPermission();

        Object getInputContentInfo();
    }

    public static final class ApiV25Impl implements ContentInfoDelegate {
        public final InputContentInfo inputContentInfo;

        /**
         * Casts without checking, so a non-InputContentInfo argument fails here with
         * ClassCastException.
         */
        public ApiV25Impl(Object inputContentInfo) {
            this.inputContentInfo = (InputContentInfo) inputContentInfo;
        }

        public ApiV25Impl(Uri contentUri, ClipDescription description, Uri linkUri) {
            inputContentInfo = new InputContentInfo(contentUri, description, linkUri);
        }

        @Override
        public Uri getContentUri() {
            return inputContentInfo.getContentUri();
        }

        @Override
        public void requestPermission() {
            inputContentInfo.requestPermission();
        }

        @Override
        public Uri getLinkUri() {
            return inputContentInfo.getLinkUri();
        }

        @Override
        public Object getInputContentInfo() {
            return inputContentInfo;
        }

        @Override
        public ClipDescription getDescription() {
            return inputContentInfo.getDescription();
        }
    }

    /**
     * Used below API 25; it only stores the three values, so permission requests do nothing and no
     * platform object is returned.
     */
    public static final class LegacyImpl implements ContentInfoDelegate {
        public final Uri contentUri;
        public final ClipDescription description;
        public final Uri linkUri;

        public LegacyImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.contentUri = contentUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        @Override
        public Uri getContentUri() {
            return contentUri;
        }

        @Override
        public ClipDescription getDescription() {
            return description;
        }

        @Override
        public Uri getLinkUri() {
            return linkUri;
        }

        @Override
        public void requestPermission() {
            // Nothing to request below API 25.
        }

        @Override
        public Object getInputContentInfo() {
            return null;
        }
    }

    /**
     * Set once by a constructor; every public method delegates to it.
     */
    public final ContentInfoDelegate impl;
}

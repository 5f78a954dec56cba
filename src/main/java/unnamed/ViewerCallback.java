/*
 * Callbacks for page selection, thumbnail clicks and the viewer being hidden.
 */
package unnamed;

public interface ViewerCallback {
    void onPageSelected(LayoutNode node);
    void onThumbnailClicked(LayoutEvent id);
    void onHidden();
}

package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Node list whose child array grows as children are added.
 */
public class NodeList extends LayoutNode
        implements ViewerCallback
{
    /**
     * Starts with room for 4 children; onPageSelected doubles it when full, so 4, 8, 16 and so on.
     */
    public LayoutNode[] children = new LayoutNode[4];
    /**
     * Only slots below childCount hold children; slots from childCount up are null.
     */
    public int         childCount = 0;

    /**
     * Add child node if it is a valid non-nil node and
     * is not a reference to this object.
     * @param node The view to add
     */
    @Override
    public void onPageSelected(LayoutNode node) {
        // Null and this node itself are ignored. The same node added twice is stored twice.
        if (node == this || node == null) {
            return;
        }

        if ((childCount + 1) > children.length) {
            children = Arrays.copyOf(children, children.length * 2);
        }

        children[childCount] = node;
        ++childCount;
    }

    /**
     * Passes every child to the callback, then dispatches each child
     * with the given indentation level.
     * @param allNodes list handed on to each child dispatch
     * @param indentLevel text layout indentation level of the children
     * @param callback visit callback
     */
    public void dispatchToChildren(ArrayList<LayoutVisitor> allNodes,
            int indentLevel, LayoutVisitor callback)
    {
        int i;

        // Every child is visited before any child is dispatched. Merging the two loops would
        // change that order.
        for (i = 0; i < childCount; ++i) {
            callback.visit(children[i]);
        }

        for (i = 0; i < childCount; ++i) {
            LayoutUtils.dispatchToChild(children[i], indentLevel, allNodes, callback);
        }
    }

    /**
     * Event handler for the clear operation. Delete references to all
     * child nodes.
     */
    @Override
    public void onHidden() {
        childCount = 0;
        // Nulling the slots releases the old children. The array keeps its grown length.
        Arrays.fill(children, null);
    }

    @Override
    public void onThumbnailClicked(LayoutEvent zoomEvent) {
        // do nothing
    }

    /**
     * Returns the first start (0) or end (1) anchor set on a child, or -1.
     */
    public int getAnchorOffset(int anchorId) {
        LayoutNode node;
        int i;

        // The scan stops at the first child in add order whose requested anchor is not -1.
        for (i = 0; i < childCount; ++i) {
            node = children[i];

            if (anchorId == 0 &&
                    node.startAnchor != -1) {
                return node.startAnchor;
            }
            if (anchorId == 1 &&
                    node.endAnchor != -1) {
                return node.endAnchor;
            }
        }
        // Also returned for an anchorId other than 0 or 1.
        return -1;
    }
}

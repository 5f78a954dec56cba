/*
 * Moves a walk one level deeper when the node is a NodeList. Any other node is left alone.
 */
package unnamed;

import java.util.ArrayList;

public final class LayoutUtils {

    /**
     * 子ノードが子を持つノードリストなら、その子を一段深いレベルで走査する
     */
    public static void dispatchToChild(LayoutNode node, int indentLevel, ArrayList<LayoutVisitor> allNodes, LayoutVisitor callback) {
        // Only a NodeList has children to pass on, so every other node stops here.
        if (node instanceof NodeList) {
            ((NodeList) node).dispatchToChildren(allNodes, indentLevel + 1, callback);
        }
    }
}

/*
 * Callback that receives a node during a walk over the layout nodes.
 */
package unnamed;

/**
 * ノードごとに呼ばれる処理
 */
public interface LayoutVisitor {
    void visit(LayoutNode node);
}

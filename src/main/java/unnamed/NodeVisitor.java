/*
 * Operation applied to a node. LayoutNode.accept passes itself in.
 */
package unnamed;

/**
 * ノードを走査する処理
 */
public interface NodeVisitor {
    void visit(LayoutNode node);
}

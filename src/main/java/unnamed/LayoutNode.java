/*
 * A tree node that links to its parent and holds start and end anchors, which stay -1 until set.
 * It hands itself to a visitor through accept.
 */
package unnamed;

/**
 * ノードのクラス
 */
public class LayoutNode {
    // 親ノード
    public LayoutNode parent;
    // 先頭・末尾のアンカー (-1 は未設定)
    public int startAnchor = -1;
    public int endAnchor = -1;

    public LayoutNode getParent() {
        return parent;
    }

    public void setParent(LayoutNode parent) {
        this.parent = parent;
    }

    /**
     * 保持している要素を解除する
     */
    public void release() {
        // Only the parent link is cleared here. The anchors keep their values.
        parent = null;
    }

    /**
     * 自身に処理を行う
     * @param visitor ノードビジター
     */
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}

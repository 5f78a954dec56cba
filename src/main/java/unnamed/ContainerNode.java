/*
 * Tree node that holds an ordered list of LayoutNode children, points each child's parent link
 * back at itself, and passes visitors down through the tree before the children are reached in
 * order.
 */
package unnamed;

import java.util.ArrayList;

/**
 * ノードに対して子ノードを持つノードのクラス
 */
public class ContainerNode extends LayoutNode{
    // 保持する子ノード
    public ArrayList<LayoutNode> children = new ArrayList<>();

    /**
     * 指定した子ノードを追加する
     */
    public void addChild(LayoutNode node){
        // 子ノードを保持
        children.add(node);
        // 既に親ノードがあれば、そこから外す
        if (node.getParent() != null){
            ((ContainerNode)node.getParent()).getChildren().remove(node);
        }
        // 子ノードの親ノードへ自分を設定
        node.setParent(this);
    }

    /**
     * 保持する子ノードを更新する
     */
    public void updateAllChildren(){
        // The list is a public field, so it can have been set to null from outside.
        if (children == null){
            return;
        }

        // Recursion goes only into ContainerNode children; leaf nodes get no call here.
        for (int i = 0, count = children.size(); i < count; i++) {
            LayoutNode child = children.get(i);
            if (child instanceof ContainerNode){
                ((ContainerNode)child).updateAllChildren();
            }
        }
    }

    /**
     * 指定した子ノードを解除する
     */
    public void removeChild(LayoutNode node){
        // The node is released even if it was not in this list.
        children.remove(node);
        node.release();
    }

    /**
     * 保持している要素を解除する
     */
    @Override
    public void release() {
        // Children are dropped from the list without their own release being called, unlike
        // removeChild.
        children.clear();
        super.release();
    }

    /**
     * 自身と子ノードに同じ処理を行う
     * @param visitor ノードビジター
     */
    @Override
    public void accept(NodeVisitor visitor){
        // Pre-order: this node is visited before its children. The size is read once, so the list
        // must not change while visiting.
        super.accept(visitor);

        // 子ノードも走査させる
        for (int i = 0, count = children.size(); i < count; i++) {
            children.get(i).accept(visitor);
        }
    }

    /**
     * 子ノードを取得する
     * @return 子ノードのリスト
     */
    public ArrayList<LayoutNode> getChildren()
    {
        // Returns the live list, not a copy; edits made through it skip the parent links that
        // addChild keeps.
        return children;
    }

    /**
     * 子ノードを解除する
     */
    public void clearChildren()
    {
        children.clear();
    }
}

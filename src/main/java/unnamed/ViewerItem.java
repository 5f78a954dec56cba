package unnamed;

/**
 * ビューアの階層の要素（ViewerState の親と子）
 */
public class ViewerItem {
}

package unnamed;

/**
 * ビューアのイベント
 */
public class LayoutEvent {
}

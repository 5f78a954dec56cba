package unnamed;

/**
 * 状態を表す値の型（有効状態など）。
 */
public interface State {
}

/*
 * Singleton state value for "active", identified by its toString text.
 */
package unnamed;

/**
 * 有効状態を表す値。
 */
public final class ActiveState implements State {

    /**
     * Shared single instance; the class declares no state, so any instance behaves the same.
     */
    public static final ActiveState instance = new ActiveState();

    /** 有効状態の文字列表現を返す。 */
    @Override
    public String toString() {
        return "Active";
    }
}

package unnamed;

/**
 * 乱数値の生成元
 */
public abstract class RandomSource {

    /**
     * 乱数値を生成
     *
     * @return 乱数値
     */
    public abstract int nextValue();
}

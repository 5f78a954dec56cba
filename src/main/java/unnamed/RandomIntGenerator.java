package unnamed;

import java.util.Random;

abstract public class RandomIntGenerator extends RandomSource {

    /**
     * 乱数値を生成
     *
     * @return 乱数値
     */
    @Override
    public int nextValue() {
        // Covers the full int range, negatives included, drawn from the subclass's Random.
        return getRandom().nextInt();
    }

    /**
     * Random取得
     *
     * @return Random オブジェクト
     */
    abstract public Random getRandom();

}

package unnamed;

/**
 * チラシリストの取得結果の要素
 */
public class ResultEntry {
}

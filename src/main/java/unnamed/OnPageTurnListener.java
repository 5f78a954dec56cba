package unnamed;

/**
 * 見開きの移動リスナー。next は画面の右方向、previous は左方向への移動で、逆綴じのチラシでは
 * ページ番号と逆向きになる。移動したなら true を返す。
 */
public interface OnPageTurnListener {
    boolean onNextPage();
    boolean onPreviousPage();
}

package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * {@link MessageDigest#update(byte[])} により指定出来る内容を提供する機能
 * <p>
 * このインタフェースを実装したオブジェクトの {@link #hashCode} {@link #equals(Object)} は、
 * {@link #update(MessageDigest)} が同じ場合、同じ値を返さなければなりません。
 * </p>
 */
public interface DigestUpdatable {

    /**
     * メッセージダイジェストに自身の内容を反映します。
     *
     * @param messageDigest メッセージダイジェスト
     * @throws UnsupportedEncodingException 文字コード変換に失敗した場合
     */
    void update(MessageDigest messageDigest) throws UnsupportedEncodingException;

    /**
     * These are redeclared to attach the contract above. Object's versions still satisfy the
     * compiler, so implementers must override both themselves.
     */
    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();

}

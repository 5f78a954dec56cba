package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * 値を JSON フォーマットのテキストデータのリクエストボディに変換する
 */
public final class GsonRequestBodyConverter<T> implements if_<T, ij0> {
  /**
   * Declares UTF-8 to match the charset the writer encodes with below.
   */
  public static final q60 MEDIA_TYPE = q60.d ("application/json; charset=UTF-8");
  public static final Charset UTF_8 = Charset.forName ("UTF-8");

  public final Gson gson;
  public final TypeAdapter<T> adapter;

  public GsonRequestBodyConverter (Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public ij0 convert (T value) throws IOException {
    d7 buffer = new d7();
    OutputStreamWriter writer = new OutputStreamWriter (buffer.c0 (), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter (writer);
    adapter.write (jsonWriter, value);
    // Closing flushes the JSON writer and the underlying stream writer, so the body built after it
    // holds the full text.
    jsonWriter.close ();
    return ij0.c (MEDIA_TYPE, buffer.e0 ());
  }
}

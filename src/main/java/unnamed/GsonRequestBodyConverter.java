/*
 * Serializes a value to JSON with the given Gson adapter and wraps the UTF-8 bytes as a request
 * body typed application/json.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * 値を JSON フォーマットのテキストデータのリクエストボディに変換する
 */
public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
  public static final MediaType MEDIA_TYPE = MediaType.get ("application/json; charset=UTF-8");
  public static final Charset UTF_8 = Charset.forName ("UTF-8");

  public final Gson gson;
  public final TypeAdapter<T> adapter;

  public GsonRequestBodyConverter (Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public RequestBody convert (T value) throws IOException {
    Buffer buffer = new Buffer();
    OutputStreamWriter writer = new OutputStreamWriter (buffer.outputStream (), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter (writer);
    adapter.write (jsonWriter, value);
    // Closing flushes the writer chain into the buffer; reading the bytes before this could miss
    // buffered output.
    jsonWriter.close ();
    // readByteString drains the buffer into an immutable byte string that the body keeps, so each
    // conversion uses its own buffer.
    return RequestBody.create (MEDIA_TYPE, buffer.readByteString ());
  }
}

package retrofit2.a.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class b<T> implements Converter {
    private static final MediaType a = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset b = Charset.forName("UTF-8");

    private final Gson c;
    private final TypeAdapter<T> d;

    @Override
    public Object convert(Object value) throws IOException {
        return b((T) value);
    }

    b(Gson gson, TypeAdapter<T> adapter) {
        this.c = gson;
        this.d = adapter;
    }

    public RequestBody b(T value) throws IOException {
        okio.Buffer buffer = new okio.Buffer();
        // Text is encoded as UTF-8, which matches the charset declared in the content type
        // constant.
        Writer writer = new OutputStreamWriter(buffer.outputStream(), b);
        JsonWriter jsonWriter = c.newJsonWriter(writer);
        d.write(jsonWriter, value);
        // Closing the JSON writer flushes the encoded text into buffer. Reading buffer before this
        // point could miss characters still held by the writers.
        jsonWriter.close();
        return RequestBody.create(a, buffer.readByteString());
    }
}

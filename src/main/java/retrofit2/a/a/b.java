package retrofit2.a.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.aa;
import okhttp3.v;

import retrofit2.e;

final class b<T> implements e {
    private static final v a = v.a("application/json; charset=UTF-8");
    private static final Charset b = Charset.forName("UTF-8");

    private final Gson c;
    private final TypeAdapter<T> d;

    @Override
    public Object a(Object value) throws IOException {
        return b((T) value);
    }

    b(Gson gson, TypeAdapter<T> adapter) {
        this.c = gson;
        this.d = adapter;
    }

    public aa b(T value) throws IOException {
        okio.c buffer = new okio.c();
        // Text is encoded as UTF-8, which matches the charset declared in the content type
        // constant.
        Writer writer = new OutputStreamWriter(buffer.d(), b);
        JsonWriter jsonWriter = c.newJsonWriter(writer);
        d.write(jsonWriter, value);
        // Closing the JSON writer flushes the encoded text into buffer. Reading buffer before this
        // point could miss characters still held by the writers.
        jsonWriter.close();
        return aa.a(a, buffer.p());
    }
}

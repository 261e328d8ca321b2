package retrofit2.a.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A {@linkplain retrofit2.Converter.Factory converter} which uses GSON to serialize instances of class to JSON,
 * and deserialize instances of class from JSON.
 */
public final class a_2 extends Converter.Factory {
    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON will use UTF-8.
     */
    public static a_2 a(Gson gson) {
        return new a_2(gson);
    }

    private final Gson a;

    /**
     * The constructor is private, so instances come only from the factory method. A null Gson
     * fails here rather than on the first conversion.
     */
    private a_2(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.a = gson;
    }

    /**
     * The Gson adapter is looked up once per call here, and the returned converter reuses it for
     * every body it reads.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = a.getAdapter(TypeToken.get(type));
        return new c<>(a, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = a.getAdapter(TypeToken.get(type));
        return new b<>(a, adapter);
    }
}

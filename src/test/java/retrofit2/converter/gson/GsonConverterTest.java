package retrofit2.converter.gson;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import standin.Reply;
import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class GsonConverterTest {
    static class Gift {
        String name;
        int count;
    }

    static class Envelope {
        int errno;
        Gift data;
    }

    interface GiftApi {
        @POST("/test/gift")
        Call<Envelope> send(@Body Gift gift);
    }

    @Test
    public void bodiesGoOutAndComeBackAsJson() throws Exception {
        WebServer.start().route("api.m.live.example", "/test/gift", req -> {
            JSONObject sent = new JSONObject(req.text());
            return Reply.ok(sent.put("count", sent.getInt("count") * 2));
        });
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.m.live.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson())).build();
        Gift gift = new Gift();
        // A non-ASCII name checks that the text survives the UTF-8 round trip in both directions.
        gift.name = "花";
        gift.count = 3;
        Envelope reply = retrofit.create(GiftApi.class).send(gift).execute().body();
        assertEquals(0, reply.errno);
        assertEquals("花", reply.data.name);
        assertEquals(6, reply.data.count);
        assertEquals("application/json; charset=UTF-8",
                WebServer.start().requestsTo("/test/gift").get(0).header("Content-Type"));
    }
}

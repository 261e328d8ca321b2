/*
 * Declares the single Retrofit endpoint for the anchor guide, chosen by the method query parameter
 * in its path.
 */
package tv.panda.live.biz2.anchorguide;

import retrofit2.Call;
import retrofit2.http.GET;

import tv.panda.live.biz2.model.anchorguide.AnchorGuideModel;

public interface AnchorGuideService {

    @GET("/index.php?method=anchor.hostguide")
    Call<AnchorGuideModel> getHostGuide();

}

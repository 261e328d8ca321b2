/*
 * Carries a Weibo share's image URL and text between Android components as a Parcelable, writing
 * and reading the two strings in the same order.
 */
package tv.panda.live.broadcast.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a Weibo share carries: its text and the URL of its image (may be empty).
 */
public class ShareWeiBoBean implements Parcelable {
    public String imageUrl;
    public String content;

    public ShareWeiBoBean(String imageUrl, String content) {
        this.imageUrl = imageUrl;
        this.content = content;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, imageUrl first; swapping either side
     * would put each string in the other field.
     */
    protected ShareWeiBoBean(Parcel in) {
        imageUrl = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareWeiBoBean> CREATOR = new Creator<ShareWeiBoBean>() {
        @Override
        public ShareWeiBoBean createFromParcel(Parcel in) {
            return new ShareWeiBoBean(in);
        }

        @Override
        public ShareWeiBoBean[] newArray(int size) {
            return new ShareWeiBoBean[size];
        }
    };
}

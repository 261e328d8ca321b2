package tv.panda.live.detail.data;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.sticker.Sticker;

/**
 * The anchor's profile as last loaded; the profile and edit screens show it from here.
 */
public class DetailConstants {
    public static String avatarUrl;
    public static String nickname;
    public static String maobi;
    public static String bamboo;
    /** The top contributors, best first; each one's imageUrl is the avatar. */
    public static List<Sticker> contributors = new ArrayList<>();
    public static long fans;
    public static long height;
    public static int anchorLevel;
    public static double anchorLevelExp;
    public static double anchorLevelMax;
    public static String userLevel;
    public static double userLevelExp;
    public static double userLevelMax;
    public static String roomId;
    public static String roomName;
    public static String email;
}

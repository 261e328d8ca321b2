/*
 * Renders a gift row: level icon, guard badge images, then either a fixed icon with a dedicated
 * nick color for "person" specials or a role icon with the normal nick color. Next come medal
 * images and the nick with a colon. Then comes the combo count and gift name in a fixed color, and
 * finally the gift's chat image. The gift image is looked up by giftId in the list supplied
 * through setGifts, so that list must be set before binding or the image is omitted. Taps report
 * the holder's position and this adapter to the item listener.
 */
package tv.panda.live.xy.xydanmu.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import tv.panda.live.biz.bean.gift.GiftImageBean;
import tv.panda.live.image.ImageUrlUtil;
import tv.panda.live.push.message.BaseMessage;
import tv.panda.live.push.message.GiftMessage;
import tv.panda.live.xy.R;
import tv.panda.live.xy.guard.GuardIconUtil;
import tv.panda.live.xy.xyRoom.RoomRoleUtils;
import tv.panda.live.xy.xyRoom.XYRoomLevelUtils;
import tv.panda.live.xy.xydanmu.DanMuMessageAdapter;

public class GiftViewAdapter extends BaseDanmuAdapter {
    /**
     * Null until setGifts is called; getGiftImageUrl treats null or empty as no match.
     */
    private List<GiftImageBean> gifts;

    public GiftViewAdapter(BaseMessage message) {
        super(message);
    }

    @Override
    public void bindView(Context context, DanMuMessageAdapter.MessageViewHolder holder) {
        GiftMessage giftMessage = (GiftMessage) message;

        SpannableStringBuilder spanString = new SpannableStringBuilder("");
        appendLevelIcon(context, spanString, giftMessage.from.levelIcon, giftMessage.from.levelNow);
        String imgUrl = "";
        // Badges are handled in list order. The two guard groups map to URLs with different icon
        // sizes, any other badge string is ignored, and a repeated badge is appended once per
        // occurrence.
        if(giftMessage.badges != null && !giftMessage.badges.isEmpty()) {
            for(String type : giftMessage.badges) {
                switch (type) {
                    case "guardsection1":
                    case "guard_badge_1":
                    case "guarduser1":
                        imgUrl = GuardIconUtil.resolveLevelUrl(context, type);
                        appendUrlIcon(context, spanString, imgUrl, GuardIconUtil.iconSize1, GuardIconUtil.iconSize2);
                        break;
                    case "guardsection2":
                    case "guard_badge_2":
                    case "guarduser2":
                        imgUrl = GuardIconUtil.resolveLevelUrl(context, type);
                        appendUrlIcon(context, spanString, imgUrl, GuardIconUtil.iconSizeLarge, GuardIconUtil.iconSize3);
                        break;
                }
            }
        }
        // Only the exact value "person" takes this branch; it uses a fixed icon and its own nick
        // color instead of the role icon.
        if(!TextUtils.isEmpty(giftMessage.special) && giftMessage.special.equals("person")) {
            appendIcon(context, spanString, R.drawable.pl_libxy_xy_xiaozhang_icon);
            if(giftMessage.medal != null && !giftMessage.medal.isEmpty()) {
                for(String s : giftMessage.medal) {
                    String netWorkImg = XYRoomLevelUtils.getLevelImageUrl(context,s);
                    if (netWorkImg != null && !netWorkImg.equals("")) {
                        appendUrlIcon(context, spanString, netWorkImg, 22, 14);
                    }
                }
            }
            appendColoredText(spanString,
                    (TextUtils.isEmpty(giftMessage.from.nick) ? ":" : (giftMessage.from.nick + ":")),
                    ContextCompat.getColor(
                            context,
                            R.color.pl_libutil_dan_mu_xiao_zhang_color
                    )
            );
        }else {
            // A role icon appears only when RoomRoleUtils.isRoleLoadable accepts the role. Role 20
            // is drawn 15dp tall instead of the default 14dp.
            int role = giftMessage.from.roleVal;
            if (RoomRoleUtils.isRoleLoadable(role)) {
                if (role == 20) {
                    appendIconScaled(context, spanString, RoomRoleUtils.getRoleIcon(role), 15);
                } else {
                    appendIcon(context, spanString, RoomRoleUtils.getRoleIcon(role));
                }
            }
            if(giftMessage.medal != null && !giftMessage.medal.isEmpty()) {
                for(String s : giftMessage.medal) {
                    // Medal entries whose resolved URL is null or empty are skipped without adding
                    // any space.
                    String netWorkImg = XYRoomLevelUtils.getLevelImageUrl(context,s);
                    if (netWorkImg != null && !netWorkImg.equals("")) {
                        appendUrlIcon(context, spanString, netWorkImg, 22, 14);
                    }
                }
            }
            // An empty or null nick still yields a lone ":", so the gift text never runs directly
            // into the icons.
            appendColoredText(spanString,
                    (TextUtils.isEmpty(giftMessage.from.nick) ? ":" : (giftMessage.from.nick + ":")),
                    ContextCompat.getColor(
                            context,
                            R.color.pl_libutil_dan_mu_nick_name_color
                    )
            );
        }

        // Combo is concatenated as is; for example, combo 3 with gift name "Rose" yields the fixed
        // prefix, "3", the fixed suffix and a space, then "Rose". An empty gift name leaves the
        // trailing space.
        String count = "送了" + giftMessage.combo + "个 ";
        if(!TextUtils.isEmpty(giftMessage.giftName)){
            count = count + giftMessage.giftName;
        }
        appendColoredText(spanString,
                count,
                ContextCompat.getColor(
                        context,
                        R.color.pl_libutil_color_ffda81
                )
        );

        // The image is appended only for a non-empty URL that passes isImageUrl, at 27x18 dp.
        String giftImageUrl = getGiftImageUrl(giftMessage.giftId);
        if(!TextUtils.isEmpty(giftImageUrl) && ImageUrlUtil.isImageUrl(giftImageUrl)){
            appendUrlIcon(context, spanString, giftImageUrl, 27, 18);
        }
        holder.nickName.setText(spanString);

        if(itemListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than bind time, so it stays
                    // correct after items shift.
                    int position = holder.getLayoutPosition();
                    itemListener.onItemClick(holder.itemView,position,GiftViewAdapter.this);
                }
            });
        }
    }

    @Override
    public String getText() {
        GiftMessage giftMessage = (GiftMessage) message;
        // Returns the sender's rid; from must be non-null.
        return  giftMessage.from.rid;
    }
    /**
     * Scans the whole list without stopping, so when several entries share the id the last one's
     * "chat" icon wins. Returns null for an empty giftId, a null or empty list, or no match.
     */
    private String getGiftImageUrl(String giftId){
        if (!(TextUtils.isEmpty(giftId) || gifts == null || gifts.isEmpty())) {
            String imageUrl = null;
            for (GiftImageBean gift:gifts) {
                if(giftId.equals(gift.id)){
                    imageUrl = gift.icons.get("chat");
                }
            }
            return imageUrl;
        }
        return null;
    }
    /**
     * Stored by reference and read on each bindView.
     */
    public void setGifts(List<GiftImageBean> gifts) {
        this.gifts = gifts;
    }
}

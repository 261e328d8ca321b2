/*
 * Shows a ten-place ranking board fetched for the current user's rid. onCreateView inflates the
 * layout, bindViews stores every slot view in a field, and loadRank asks XYBiz for the list. The
 * callback hides the board on failure or when fewer than ten entries come back; otherwise it makes
 * the board visible and hands the list to showRank. showRank fills slots by list index. The first
 * three entries get an avatar, nickname and score, and entries four to ten get a small avatar,
 * level badge, name and score. bindViews and showRank share the fields, so binding must finish
 * before any rank result arrives.
 */
package tv.panda.live.xy.xylove;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import tv.panda.session.AppSession;
import tv.panda.live.biz.bean.ranking.RankInfo;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.view.BaseFragment;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;

public class XYLoveListFragment extends BaseFragment {

    /**
     * Container for the whole board; each rank callback sets it to VISIBLE or GONE.
     */
    View rankList;
    /**
     * Podium avatars for list indexes 0, 1 and 2; index 0 is loaded at 70dp and the other two at
     * 52dp.
     */
    SimpleDraweeView avatar1;
    SimpleDraweeView avatar2;
    SimpleDraweeView avatar3;
    /**
     * Placeholder badges on the podium, hidden as soon as the matching entry is filled.
     */
    View rankBadge1;
    View rankBadge2;
    View rankBadge3;
    /**
     * Nickname and score holders for the podium, made visible when the matching entry is filled.
     */
    View textContainer1;
    View textContainer2;
    View textContainer3;
    TextView nickname1;
    TextView nickname2;
    TextView nickname3;
    TextView score1;
    TextView score2;
    TextView score3;
    /**
     * Avatar slots for list indexes 3 to 9, that is places four to ten, each loaded at 34dp.
     */
    SimpleDraweeView icon4;
    SimpleDraweeView icon5;
    SimpleDraweeView icon6;
    SimpleDraweeView icon7;
    SimpleDraweeView icon8;
    SimpleDraweeView icon9;
    SimpleDraweeView icon10;

    /**
     * Name labels for places four to ten, in the same order as the icon fields.
     */
    TextView name4;
    TextView name5;
    TextView name6;
    TextView name7;
    TextView name8;
    TextView name9;
    TextView name10;

    /**
     * Score labels for places four to ten.
     */
    TextView score4;
    TextView score5;
    TextView score6;
    TextView score7;
    TextView score8;
    TextView score9;
    TextView score10;

    /**
     * Level badge views for places four to ten, filled through LevelBadges from each entry's icon
     * and level.
     */
    SimpleDraweeView  levelIcon4;
    SimpleDraweeView  levelIcon5;
    SimpleDraweeView  levelIcon6;
    SimpleDraweeView  levelIcon7;
    SimpleDraweeView  levelIcon8;
    SimpleDraweeView  levelIcon9;
    SimpleDraweeView  levelIcon10;

    /**
     * Creates the fragment with no arguments, so nothing is read from a Bundle later.
     */
    public static XYLoveListFragment newInstance() {
        XYLoveListFragment fragment = new XYLoveListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews must run before loadRank, because the rank callback writes straight into the
        // bound fields and would meet null references otherwise.
        View rootView = inflater.inflate(R.layout.pl_libxy_xy_lovetask_list_layout, container, false);
        bindViews(rootView);
        loadRank();
        return rootView;
    }

    /**
     * Looks up each slot once and keeps it in a field for showRank to reuse. A view id absent from
     * the layout leaves its field null, and that only fails when showRank or a callback touches
     * it.
     */
    private void bindViews(View rootView) {
        rankList = rootView.findViewById(R.id.xy_love_task_rank_list);
        avatar1 = (SimpleDraweeView) rootView.findViewById(R.id.xy_love_avatar_n1);
        avatar2 = (SimpleDraweeView) rootView.findViewById(R.id.xy_love_avatar_n2);
        avatar3 = (SimpleDraweeView) rootView.findViewById(R.id.xy_love_avatar_n3);
        rankBadge1 = rootView.findViewById(R.id.xy_love_rank_n1);
        rankBadge2 = rootView.findViewById(R.id.xy_love_rank_n2);
        rankBadge3 = rootView.findViewById(R.id.xy_love_rank_n3);
        textContainer1 = rootView.findViewById(R.id.xy_love_text_n1);
        textContainer2 = rootView.findViewById(R.id.xy_love_text_n2);
        textContainer3 = rootView.findViewById(R.id.xy_love_text_n3);
        nickname1 = (TextView) rootView.findViewById(R.id.xy_love_nickname_n1);
        nickname2 = (TextView) rootView.findViewById(R.id.xy_love_nickname_n2);
        nickname3 = (TextView) rootView.findViewById(R.id.xy_love_nickname_n3);
        score1 = (TextView) rootView.findViewById(R.id.xy_love_score_n1);
        score2 = (TextView) rootView.findViewById(R.id.xy_love_score_n2);
        score3 = (TextView) rootView.findViewById(R.id.xy_love_score_n3);
        icon4 = (SimpleDraweeView) rootView.findViewById(R.id.xy_love_icon_n4);
        icon5 = (SimpleDraweeView) rootView.findViewById(R.id.xy_love_icon_n5);
        icon6 = (SimpleDraweeView) rootView.findViewById(R.id.xy_love_icon_n6);
        icon7 = (SimpleDraweeView) rootView.findViewById(R.id.xy_love_icon_n7);
        icon8 = (SimpleDraweeView) rootView.findViewById(R.id.xy_love_icon_n8);
        icon9 = (SimpleDraweeView) rootView.findViewById(R.id.xy_love_icon_n9);
        icon10 = (SimpleDraweeView) rootView.findViewById(R.id.xy_love_icon_n10);
        name4 = (TextView) rootView.findViewById(R.id.xy_love_name_n4);
        name5 = (TextView) rootView.findViewById(R.id.xy_love_name_n5);
        name6 = (TextView) rootView.findViewById(R.id.xy_love_name_n6);
        name7 = (TextView) rootView.findViewById(R.id.xy_love_name_n7);
        name8 = (TextView) rootView.findViewById(R.id.xy_love_name_n8);
        name9 = (TextView) rootView.findViewById(R.id.xy_love_name_n9);
        name10 = (TextView) rootView.findViewById(R.id.xy_love_name_n10);
        score4 = (TextView) rootView.findViewById(R.id.xy_love_score_n4);
        score5 = (TextView) rootView.findViewById(R.id.xy_love_score_n5);
        score6 = (TextView) rootView.findViewById(R.id.xy_love_score_n6);
        score7 = (TextView) rootView.findViewById(R.id.xy_love_score_n7);
        score8 = (TextView) rootView.findViewById(R.id.xy_love_score_n8);
        score9 = (TextView) rootView.findViewById(R.id.xy_love_score_n9);
        score10 = (TextView) rootView.findViewById(R.id.xy_love_score_n10);
        levelIcon4 = (SimpleDraweeView) rootView.findViewById(R.id.xy_level_score_n4);
        levelIcon5 = (SimpleDraweeView) rootView.findViewById(R.id.xy_level_score_n5);
        levelIcon6 = (SimpleDraweeView) rootView.findViewById(R.id.xy_level_score_n6);
        levelIcon7 = (SimpleDraweeView) rootView.findViewById(R.id.xy_level_score_n7);
        levelIcon8 = (SimpleDraweeView) rootView.findViewById(R.id.xy_level_score_n8);
        levelIcon9 = (SimpleDraweeView) rootView.findViewById(R.id.xy_level_score_n9);
        levelIcon10 = (SimpleDraweeView) rootView.findViewById(R.id.xy_level_score_n10);
    }

    /**
     * Requests the ranking for the logged-in user's rid, and the callback then hides the board or
     * fills it. Calling it again refreshes the board, but only after bindViews has run, and it
     * dereferences AppSession's user info directly.
     */
    public void loadRank() {
        XYBiz.getInstance().getLoveRank(getContext(), "getLoveTaskRank", AppSession.getInstance().getUserInfo().rid,new XYBiz.LoveRankCallback() {
            @Override
            public void onSuccess(List<RankInfo> info) {
                // the rank board is only shown once it has ten entries
                if(info.size() >= 10){
                    // The board is shown before filling, so slots update in place. With exactly
                    // ten entries every slot gets data; a longer list still fills only the first
                    // ten.
                    rankList.setVisibility(View.VISIBLE);
                    showRank(info);
                }else{
                    // With nine entries, for example, the whole board is hidden and no slot is
                    // touched.
                    rankList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // Any error code hides the board; the code and message are not shown.
                rankList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps list index to slot through the switch, so placement follows list order and nothing here
     * sorts. Indexes above 9 reach the default branch and are dropped; for example, a 12-entry
     * list fills ten slots and ignores the last two. Each score is shown as the number followed by
     * a fixed suffix, so 1500 becomes "1500" plus that suffix.
     */
    public void showRank(List<RankInfo> info){
        RankInfo xyLoveRankInfo;
        for(int i=0; i<info.size(); i++){
            xyLoveRankInfo = info.get(i);
            switch (i){
                // Top place gets the 70dp avatar, and its placeholder badge is swapped for the
                // nickname and score block.
                case  0 :
                    ImageLoader.loadResized(avatar1,R.dimen.pl_libutil_common_dimen_70dp,R.dimen.pl_libutil_common_dimen_70dp,xyLoveRankInfo.avatar);
                    rankBadge1.setVisibility(View.GONE);
                    textContainer1.setVisibility(View.VISIBLE);
                    nickname1.setText(xyLoveRankInfo.nickName);
                    score1.setText(xyLoveRankInfo.score+"星值");
                    break;
                // Places two and three repeat the podium steps at 52dp.
                case 1 :
                    ImageLoader.loadResized(avatar2,R.dimen.pl_libutil_common_dimen_52dp,R.dimen.pl_libutil_common_dimen_52dp,xyLoveRankInfo.avatar);
                    rankBadge2.setVisibility(View.GONE);
                    textContainer2.setVisibility(View.VISIBLE);
                    nickname2.setText(xyLoveRankInfo.nickName);
                    score2.setText(xyLoveRankInfo.score+"星值");
                    break;
                case 2 :
                    ImageLoader.loadResized(avatar3,R.dimen.pl_libutil_common_dimen_52dp,R.dimen.pl_libutil_common_dimen_52dp,xyLoveRankInfo.avatar);
                    rankBadge3.setVisibility(View.GONE);
                    textContainer3.setVisibility(View.VISIBLE);
                    nickname3.setText(xyLoveRankInfo.nickName);
                    score3.setText(xyLoveRankInfo.score+"星值");
                    break;
                // From place four on, each row gets a 34dp avatar plus a level badge built from
                // the entry's icon and level, with getContext passed for loading; the podium has
                // no level badge.
                case 3 :
                    ImageLoader.loadResized(icon4,R.dimen.pl_libutil_common_dimen_34dp,R.dimen.pl_libutil_common_dimen_34dp,xyLoveRankInfo.avatar);
                    LevelBadges.loadUserLevelIcon(levelIcon4,xyLoveRankInfo.icon,xyLoveRankInfo.level,getContext());
                    name4.setText(xyLoveRankInfo.nickName);
                    score4.setText(xyLoveRankInfo.score+"星值");
                    break;
                case 4 :
                    ImageLoader.loadResized(icon5,R.dimen.pl_libutil_common_dimen_34dp,R.dimen.pl_libutil_common_dimen_34dp,xyLoveRankInfo.avatar);
                    LevelBadges.loadUserLevelIcon(levelIcon5,xyLoveRankInfo.icon,xyLoveRankInfo.level,getContext());
                    name5.setText(xyLoveRankInfo.nickName);
                    score5.setText(xyLoveRankInfo.score+"星值");
                    break;
                case 5 :
                    ImageLoader.loadResized(icon6,R.dimen.pl_libutil_common_dimen_34dp,R.dimen.pl_libutil_common_dimen_34dp,xyLoveRankInfo.avatar);
                    LevelBadges.loadUserLevelIcon(levelIcon6,xyLoveRankInfo.icon,xyLoveRankInfo.level,getContext());
                    name6.setText(xyLoveRankInfo.nickName);
                    score6.setText(xyLoveRankInfo.score+"星值");
                    break;
                case 6 :
                    ImageLoader.loadResized(icon7,R.dimen.pl_libutil_common_dimen_34dp,R.dimen.pl_libutil_common_dimen_34dp,xyLoveRankInfo.avatar);
                    LevelBadges.loadUserLevelIcon(levelIcon7,xyLoveRankInfo.icon,xyLoveRankInfo.level,getContext());
                    name7.setText(xyLoveRankInfo.nickName);
                    score7.setText(xyLoveRankInfo.score+"星值");
                    break;
                case 7 :
                    ImageLoader.loadResized(icon8,R.dimen.pl_libutil_common_dimen_34dp,R.dimen.pl_libutil_common_dimen_34dp,xyLoveRankInfo.avatar);
                    LevelBadges.loadUserLevelIcon(levelIcon8,xyLoveRankInfo.icon,xyLoveRankInfo.level,getContext());
                    name8.setText(xyLoveRankInfo.nickName);
                    score8.setText(xyLoveRankInfo.score+"星值");
                    break;
                case 8 :
                    ImageLoader.loadResized(icon9,R.dimen.pl_libutil_common_dimen_34dp,R.dimen.pl_libutil_common_dimen_34dp,xyLoveRankInfo.avatar);
                    LevelBadges.loadUserLevelIcon(levelIcon9,xyLoveRankInfo.icon,xyLoveRankInfo.level,getContext());
                    name9.setText(xyLoveRankInfo.nickName);
                    score9.setText(xyLoveRankInfo.score+"星值");
                    break;
                case 9 :
                    ImageLoader.loadResized(icon10,R.dimen.pl_libutil_common_dimen_34dp,R.dimen.pl_libutil_common_dimen_34dp,xyLoveRankInfo.avatar);
                    LevelBadges.loadUserLevelIcon(levelIcon10,xyLoveRankInfo.icon,xyLoveRankInfo.level,getContext());
                    name10.setText(xyLoveRankInfo.nickName);
                    score10.setText(xyLoveRankInfo.score+"星值");
                    break;
                // Entries past the tenth have no slot.
                default:
                    break;
            }
        }
    }
}

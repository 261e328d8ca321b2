/*
 * Feeds one page of guard entries to the guard grid. GuardView calls setPage with a page it built,
 * then notifyDataSetChanged, and getView binds each cell through a recycled holder. Placeholder
 * items, which GuardPopWindow appends to fill the last page, draw a stock image and a waiting text
 * instead of a user. Real items draw the avatar in a bordered circle with nickname and days. The
 * pageData kept from setPage is read in getView to tell the first page from the rest.
 */
package tv.panda.live.xy.guard.guardlist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;

class GuardListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * A separate list holding the current page's items, so a later change to the page's own list
     * does not alter the grid until setPage runs again.
     */
    private List<XYBiz.GuardItem> guards = new ArrayList<>();
    /**
     * Kept for its totalCount, which GuardView fills with the 1-based page number.
     */
    private GuardListData pageData;

    GuardListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Does not notify the grid, so the caller must call notifyDataSetChanged afterwards. pageData
     * and its guards list must be non-null.
     */
    public void setPage(GuardListData pageData) {
        guards.clear();
        this.pageData = pageData;
        this.guards.addAll(pageData.guards);
    }

    @Override
    public int getCount() {
        return guards.size();
    }

    @Override
    public Object getItem(int i) {
        return guards.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so ids are only unique within one page.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GuardItemHolder holder;

        // Each cell is inflated once and then reused; the holder kept in the tag spares repeated
        // findViewById calls.
        if (view == null) {

            holder = new GuardItemHolder();
            view = inflater.inflate(R.layout.pl_libxy_guard_item, null);
            view.setTag(holder);

            holder.icon = (SimpleDraweeView) view.findViewById(R.id.iconSDV);
            holder.nickName = (TextView) view.findViewById(R.id.nickName);
            holder.daysLayout = (LinearLayout) view.findViewById(R.id.daysLayout);
            holder.daysText = (TextView) view.findViewById(R.id.daysTxt);
            holder.overlayView = view.findViewById(R.id.overlayView);

        } else {
            holder = (GuardItemHolder) view.getTag();
        }

        XYBiz.GuardItem guard = guards.get(i);
        // The same fixed size is passed to ImageLoader for every cell, avatar or placeholder.
        float fixWidth = 37;
        float fixHeight = 37;

        // Placeholders hide the days row and the overlay. Rounding, text and colour are set again
        // in each branch because a recycled cell may still hold the other kind's values.
        if (guard.placeholder) {
            holder.overlayView.setVisibility(View.INVISIBLE);
            holder.daysLayout.setVisibility(View.INVISIBLE);
            // Reached only when page 1 begins with a placeholder, which happens when there are no
            // real guards at all.
            if (i == 0 && pageData.totalCount == 1) {
                ImageLoader.getInstance().loadResource(holder.icon, fixWidth, fixHeight, R.drawable.pl_libxy_guard_item_liang);
                applyPlainRounding(holder);
                // Lifts the single-line, 58dp limit that a recycled real-guard cell may have left,
                // so this text can wrap.
                holder.nickName.setSingleLine(false);
                holder.nickName.setMaxWidth(Integer.MAX_VALUE);
                holder.nickName.setText(R.string.pl_libxy_ying_jie);
                holder.nickName.setTextColor(Color.parseColor("#6FFFD27A"));
            } else {
                ImageLoader.getInstance().loadResource(holder.icon, fixWidth, fixHeight, R.drawable.pl_libxy_guard_item_an);
                applyPlainRounding(holder);
                holder.nickName.setText(R.string.pl_libxy_guard_dengdai);
                holder.nickName.setTextColor(Color.parseColor("#6F3F3F3F"));
            }
        } else {
            // An empty or null avatar falls back to the bundled default head image.
            if (TextUtils.isEmpty(guard.avatar)) {
                ImageLoader.getInstance().loadResource(holder.icon, fixWidth, fixHeight, R.drawable.pl_libres_xy_default_head_img);
            } else{
                ImageLoader.getInstance().loadUrl(holder.icon, fixWidth, fixHeight, guard.avatar);
            }
            applyBorderRounding(holder);
            // Status 1 hides the overlay and uses the brighter name colour; any other status shows
            // the overlay with the darker colour.
            holder.overlayView.setVisibility(guard.status==1?View.GONE:View.VISIBLE);
            holder.nickName.setSingleLine();
            holder.nickName.setEllipsize(TextUtils.TruncateAt.END);
            // Caps names at 58dp on one line with a trailing ellipsis.
            holder.nickName.setMaxWidth(DisplayUtil.dpToPx(context, 58));
            holder.nickName.setText(guard.nickName);
            holder.nickName.setTextColor(guard.status==1?Color.parseColor("#6FFFD27A"):Color.parseColor("#6F78643B"));
            holder.daysLayout.setVisibility(View.VISIBLE);
            holder.daysText.setText(guard.days);
        }

        return view;

    }

    /**
     * Square corners and no circle, used for the placeholder images.
     */
    private void applyPlainRounding(GuardItemHolder holder) {
        RoundingParams roundParams = RoundingParams.fromCornersRadius(0);
        roundParams.setRoundAsCircle(false);
        holder.icon.getHierarchy().setRoundingParams(roundParams);
    }

    /**
     * Circle crop with a 2dp border in the platform holo orange light colour, used for avatars.
     */
    private void applyBorderRounding(GuardItemHolder holder) {
        float borderSize = DisplayUtil.dpToPx(context, 2);
        RoundingParams roundParams = RoundingParams.asCircle();
        roundParams.setBorderWidth(borderSize);
        roundParams.setBorderColor(context.getResources().getColor(android.R.color.holo_orange_light));
        holder.icon.getHierarchy().setRoundingParams(roundParams);
    }

    private static class GuardItemHolder {
        LinearLayout daysLayout;
        SimpleDraweeView icon;
        TextView nickName;
        TextView daysText;
        View overlayView;
    }

    /**
     * Implemented by GuardPopWindow. GuardView calls it when a grid cell is tapped, passing the
     * item at that position, placeholders included.
     */
    interface GuardClickListener {
        void onClick(XYBiz.GuardItem guard);
    }
}

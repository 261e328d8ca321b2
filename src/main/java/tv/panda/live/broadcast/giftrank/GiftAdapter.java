/*
 * Binds a list of RankBean entries into RecyclerView rows that show an avatar, a rank badge, a
 * level icon and a name. addData swaps in a whole new list and refreshes. onCreateViewHolder picks
 * a row layout by the type of the hosting context. onBindViewHolder draws either a listed user or
 * an empty-slot placeholder, then sets the rank badge from the row position through GiftRankUtils.
 * Binding casts mContext to Activity for every image load, so this adapter must be built with an
 * Activity.
 */
package tv.panda.live.broadcast.giftrank;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.g_2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.LevelImageManager;
import tv.panda.live.broadcast.activity.BroadcastActivity;
import tv.panda.live.broadcast.util.DensityUtils;
import tv.panda.live.broadcast.util.ImageLoader2;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.MyViewHolder>{

	private LayoutInflater mInflater;
	private Context mContext;
	private List<RankBean> mData;

	public GiftAdapter(Context context){
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	/**
	 * Replaces the list rather than appending: it is created on the first call and cleared on
	 * later ones, so callers pass the full ranking each time.
	 */
	public void addData(List<RankBean> datas){
		if(mData == null){
			mData = new ArrayList<RankBean>();
		}else{
			mData.clear();
		}
		mData.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;

		// Only a BroadcastActivity host gets the compact row_gift_rank layout; every other host,
		// including a non-Activity context, gets the full-screen row.
		if (mContext != null && mContext instanceof Activity) {
			Activity MyActivity = (Activity) mContext;
			if (MyActivity instanceof GiftListBoardActivity) {
				view = mInflater.inflate(R.layout.row_gift_rank_full_screen, parent, false);
			} else if (MyActivity instanceof BroadcastActivity){
				view = mInflater.inflate(R.layout.row_gift_rank, parent, false);
			} else {
				view = mInflater.inflate(R.layout.row_gift_rank_full_screen, parent, false);
			}
		} else {
			view = mInflater.inflate(R.layout.row_gift_rank_full_screen, parent, false);
		}
		MyViewHolder myViewHolder = new MyViewHolder(view);
		// The holder fields are filled here, not in the holder constructor, so both row layouts
		// must define these four ids.
		myViewHolder.ivAvatar = (RoundedImageView)view.findViewById(R.id.iv_avatar);
		myViewHolder.ivRank = (ImageView)view.findViewById(R.id.iv_rank);
		myViewHolder.ivLevel = (ImageView)view.findViewById(R.id.iv_level);
		myViewHolder.tvName = (TextView)view.findViewById(R.id.tv_name);
		return myViewHolder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		// A uid above 0 marks a listed user; the RankBean default of 0 renders the empty-slot
		// placeholder.
		RankBean bean = mData.get(position);
		// 已上榜
		if (bean.uid > 0) {

			ImageLoader2.loadImage((Activity)mContext, holder.ivAvatar, R.drawable.liveroom_icon_user, R.drawable.liveroom_icon_user, bean.avatar);

			holder.ivLevel.setVisibility(View.VISIBLE);

			// Level images are indexed from zero, so level 1 maps to index 0; a non-empty path
			// wins over the resource id.
			ImagePath mPath = LevelImageManager.getInstance().getLevelImagePath(bean.level - 1);
			if (!TextUtils.isEmpty(mPath.path)) {
				g_2.a((Activity)mContext)
						.a(mPath.path).h().a(holder.ivLevel);
			} else {
				g_2.a((Activity)mContext)
						.a(Integer.valueOf(mPath.resId)).h().a(holder.ivLevel);
			}

			// Rows are recycled, so each branch sets border, oval shape, text colour and level
			// visibility explicitly; otherwise a placeholder row could keep a previous user's
			// styling.
			holder.ivAvatar.setBorderWidth(DensityUtils.dip2px(mContext, 2.0F));
			holder.ivAvatar.setBorderColor(ContextCompat.getColor(mContext, R.color.round_image_corner_color));
			holder.ivAvatar.setOval(true);

			holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.gift_list_board_item_text_color));
			holder.tvName.setText(bean.nickname);

		} else {
			// 未上榜

			holder.ivLevel.setVisibility(View.GONE);

			g_2.a((Activity)mContext)
					.a(Integer.valueOf(R.drawable.gift_rank_default)).h().a(holder.ivAvatar);

			holder.ivAvatar.setBorderWidth(0.0F);
			holder.ivAvatar.setBorderColor(ContextCompat.getColor(mContext, R.color.transparent_color));
			holder.ivAvatar.setOval(false);

			holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.gift_list_text_color));
			holder.tvName.setText(R.string.rank_empty);

		}

		// The badge depends only on position: positions 0 to 9 get badges 01 to 10, and later
		// positions get resource id 0.
		g_2.a((Activity)mContext)
				.a(Integer.valueOf(GiftRankUtils.getIndexImg(position))).h().a(holder.ivRank);
	}

	@Override
	public int getItemCount() {
		// Reports 0 rows until addData has been called once.
		return mData != null ? mData.size() : 0;
	}

	static class MyViewHolder extends RecyclerView.ViewHolder{

		RoundedImageView ivAvatar;
		ImageView        ivRank;
		ImageView        ivLevel;
		TextView         tvName;

		public MyViewHolder(View itemView) {
			super(itemView);

		}
	}
}

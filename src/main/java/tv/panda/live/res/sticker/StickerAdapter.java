/*
 * Shows Sticker items as grid cells a quarter of the screen wide, loading each image and showing
 * download progress and a selected background. setData fills the list, and bindHolder draws each
 * cell. On click, a cell records its position in layoutPosition, rebinds every cell so the
 * highlight moves, then calls the click listener. The highlight depends on state shared across
 * binds: layoutPosition, isShow (set through setItemShow) and counts, which rises on each
 * non-highlighted bind. A click listener must be set before binding, or non-placeholder cells get
 * no click handling, background or progress state.
 */
package tv.panda.live.res.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.sticker.Sticker;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.log.Logger;
import tv.panda.live.res.R;
import tv.panda.live.server.download.DMState;
import tv.panda.live.util.DisplayUtil;

public class StickerAdapter extends RecyclerView.Adapter {

	public static final String TAG = StickerAdapter.class.getSimpleName();

	private List<Sticker> items;
	private LayoutInflater inflater;
	private OnItemClickListener listener;

	private Context context;
	/**
	 * Grows by one for every non-highlighted bind; the highlight needs it at two or more.
	 */
	private long counts;
	private boolean isOne = true;
    private boolean isShow = false;

	private int layoutPosition;


	public StickerAdapter(Context context) {

		this.inflater = LayoutInflater.from(context);

		this.context = context;

	}


    /**
     * isShow is one flag for all cells, but only this position is rebound; other cells pick up the
     * new value when they are next bound.
     */
    public void setItemShow(int position, boolean isShow) {

        this.isShow = isShow;
        notifyItemChanged(position);

    }


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createHolder(parent, viewType);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		bindHolder((StickerViewHolder) holder, position);

	}


	public StickerViewHolder createHolder(ViewGroup parent, int viewType) {


		// Inflated without a parent; the cell size is set on root in bindHolder instead.
		View convertView = inflater.inflate(R.layout.pl_libres_sticker_item_layout, null);
		StickerViewHolder holder = new StickerViewHolder(convertView);
		return holder;

	}

	public void bindHolder(final StickerViewHolder holder, final int position) {

		// On a 1080 px screen this gives 270 px wide cells and a 189 x 189 image request below.
		int width = (int) (DisplayUtil.getScreenWidth(context) * 1.0f / 4);
		int heigh = DisplayUtil.dpToPx(context, 89.7f);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, heigh);
		holder.root.setLayoutParams(layoutParams);

		int wxh = (int) (width * 0.7);
		int hwh = (int) (width * 0.7);

		Sticker bean = items.get(position);

		// Recycled holders may keep a listener from an earlier bind, so placeholders clear it.
		if (bean.placeholder) {

			holder.image.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			holder.root.setBackgroundResource(R.drawable.pl_libres_xy_sticker_normal_bg);
			holder.itemView.setOnClickListener(null);

		} else {

			holder.image.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(holder.image, wxh, hwh, items.get(position).imageUrl);

			if (listener != null) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the position at click time, since the position captured at bind
						// time can be stale after the list changes.
						layoutPosition = holder.getLayoutPosition();
						notifyDataSetChanged();
						listener.onItemClick(holder.itemView, layoutPosition);
					}
				});

				Logger.log(TAG, "position:" + position);
				Logger.log(TAG, "layoutPosition:" + layoutPosition);

				// Only the clicked cell is highlighted, and only while isShow is on.
				if (position == layoutPosition && counts >= 2 && isShow) {

					Logger.log(TAG, "counts:" + counts);

					holder.root.setBackgroundResource(R.drawable.pl_libres_xy_sticker_selected_bg);

				} else {

					holder.root.setBackgroundResource(R.drawable.pl_libres_xy_sticker_normal_bg);
					isOne = false;
					counts++;
				}

				if (bean.downloadTask == null) {
					holder.progress.setVisibility(View.GONE);

					Logger.log(TAG, bean.toString() + "bean.downloadInfo == null");
				} else {
					// Progress shows only for WAITING, DOWNLOADING and PAUSE; every other state
					// hides it.
					DMState state = bean.downloadTask.getState();
					switch (state) {
						case NONE:

							holder.progress.setVisibility(View.GONE);

							Logger.log(TAG, bean.toString() + "DownStatus NONE");

							break;

						case WAITING:

							holder.progress.setVisibility(View.VISIBLE);

							Logger.log(TAG, bean.toString() + "DownStatus WAITING");

							break;


						case DOWNLOADING:

							holder.progress.setVisibility(View.VISIBLE);

							Logger.log(TAG, bean.toString() + "DownStatus  DOWNLOADING");

							break;


						case PAUSE:

							holder.progress.setVisibility(View.VISIBLE);


							Logger.log(TAG, bean.toString() + "DownStatus PAUSE");

							break;


						case FINISH:

							holder.progress.setVisibility(View.GONE);


							Logger.log(TAG, bean.toString() + "DownStatus FINISH");

							break;


						case ERROR:

							holder.progress.setVisibility(View.GONE);

							Logger.log(TAG, bean.toString() + "DownStatus ERROR");

							break;

						default:

							holder.progress.setVisibility(View.GONE);

							Logger.log(TAG, bean.toString() + "default");

							break;
					}
				}
			}

		}

	}


	@Override
	public int getItemCount() {

		// Zero until setData or getData creates the list.
		return items != null ? items.size() : 0;

	}

	/**
	 * Copies the given list into an adapter-owned list; a null argument throws from addAll.
	 */
	public void setData(List<Sticker> items) {

		if (this.items == null) {
			this.items = new ArrayList<>();
		} else {
			this.items.clear();
		}
		this.items.addAll(items);
		notifyDataSetChanged();

	}

	/**
	 * Returns the live list, so changes made through it need a notify call before they show.
	 */
	public List<Sticker> getData() {

		if (this.items == null) {
			this.items = new ArrayList<>();
		}
		return items;

	}


	class StickerViewHolder extends RecyclerView.ViewHolder {

		ProgressBar progress;
		SimpleDraweeView image;
		FrameLayout root;


		StickerViewHolder(View convertView) {

			super(convertView);
			image = (SimpleDraweeView) convertView.findViewById(R.id.iv_stickers_item);
			progress = (ProgressBar) convertView.findViewById(R.id.pb_stickers_item);
			root = (FrameLayout) convertView.findViewById(R.id.root_tie_zhi_item_fl_layout);

		}


    }


		public interface OnItemClickListener {
			void onItemClick(View view, int position);
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}

	}

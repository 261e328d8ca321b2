/*
 * Feeds a list of SimpleUser items into a recycling pager, one image per page, and can repeat them
 * endlessly. getCount decides how many pages exist, and toRealPosition maps a pager position back
 * to a list index. getView binds the image and a click handler that reports the item's levelIcon
 * and rid to the registered OnItemListener. setInfiniteLoop returns the adapter so it can be
 * chained after construction.
 */
package tv.panda.live.xy.xyAdView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import tv.panda.live.biz.bean.user.SimpleUser;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.xy.R;

public class AdPagerAdapter extends RecyclingPagerAdapter{
    private Context context;
    private List<SimpleUser> imageList;
    /**
     * Captured once in the constructor. The loop-mode count and the modulo in toRealPosition use
     * this value, not the list's current size.
     */
    private int size;
    private boolean isInfiniteLoop;
    public OnItemListener listener;
    /**
     * Pixel sizes read from dimension resources and passed to the image loader for every page.
     */
    private int imageW;
    private int imageH;
    /**
     * 设置item点击事件的监听
     */
    public void setOnItemListener(OnItemListener onItemListener){
        this.listener = onItemListener;
    }
    /**
     * 监听图片的点击事件
     */
    public interface OnItemListener{
        void onItemClick(int position,String levelIcon,String rid);
    }
    public AdPagerAdapter(Context mContext, List<SimpleUser> mImageList){
        this.context = mContext;
        this.imageList = mImageList;
        this.size = mImageList == null ? 0 : mImageList.size();
        this.isInfiniteLoop = false;
        imageW = (int)mContext.getApplicationContext().getResources().getDimension(R.dimen.pl_libxy_image_width_ad_view_img);
        imageH = (int)mContext.getApplicationContext().getResources().getDimension(R.dimen.pl_libxy_image_height_ad_view_img);
    }

    @Override
    public int getCount() {
        // In loop mode a non-empty list reports Integer.MAX_VALUE pages, so scrolling practically
        // never ends. An empty list reports 0, which also keeps toRealPosition from dividing by
        // zero.
        return isInfiniteLoop ? (size == 0 ? 0 : Integer.MAX_VALUE) : imageList == null ? 0 :imageList.size();
    }
    /**
     * get real position
     */
    private int toRealPosition(int position) {
        // Example: with size 3 in loop mode, pager position 7 maps to 7 % 3 = 1, the second item.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.pl_libxy_xy_ad_item, container, false);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_xy_ad_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The loader gets the item's nickName field as its image source, sized to imageW by
        // imageH.
        ImageLoader.getInstance().displayImage(holder.image,imageW,imageH,imageList.get(toRealPosition(position)).nickName);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageList == null || imageList.size() == 0){
                    return;
                }
                // Resolved again at click time, so the index is checked against the list as it is
                // when tapped.
                int realPosition = toRealPosition(position);
                if(realPosition >= imageList.size()){
                    return;
                }
                SimpleUser bean = imageList.get(realPosition);
                // Clicks are dropped unless the item exists and its levelIcon is an http or https
                // URL.
                if(bean == null || TextUtils.isEmpty(bean.levelIcon) || !(URLUtil.isHttpUrl(bean.levelIcon) || URLUtil.isHttpsUrl(bean.levelIcon))){
                  return;
                }
                if(AdPagerAdapter.this.listener != null){
                    AdPagerAdapter.this.listener.onItemClick(realPosition,bean.levelIcon,bean.rid);
                }
            }
        });
        return convertView;
    }
    public AdPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
    private static class ViewHolder {

        SimpleDraweeView image;
    }

}

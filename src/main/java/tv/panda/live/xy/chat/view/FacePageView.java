/*
 * Emoticon picker that splits the faces from EmoticonRepository into pages of 17. Each page is a
 * 6-column GridView with a FaceGridAdapter, and the pages go into a ViewPager through
 * FacePagerAdapter. A row of dots marks the current page. Grid taps go to the operation listener:
 * the cell at FaceGridAdapter.pageSize - 1 deletes, and a cell holding a face inserts that face's
 * key. Taps do nothing until setOperationListener supplies a listener.
 */
package tv.panda.live.xy.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.emoji.listener.EmoticonOperationListener;
import tv.panda.live.res.emoticon.EmoticonRepository;
import tv.panda.live.res.model.FaceItem;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.chat.adapter.FaceGridAdapter;
import tv.panda.live.xy.chat.adapter.FacePagerAdapter;

public class FacePageView extends LinearLayout {
  private ViewPager pager;
  private List<FaceItem> faces;

  private List<View> pageViews;
  private List<ImageView> pointViews;
  private LinearLayout pointLayout;

  private EmoticonOperationListener operationListener;
  private Context context;

  public FacePageView(Context context) {
    super(context);
    init(context);
  }

  public FacePageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public FacePageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * faces must be loaded before buildPages, because the page count and every page's contents are
   * computed from it.
   */
  private void init(Context context) {
    this.context = context;
    this.faces = EmoticonRepository.getFaces();
    buildPages();
  }

  /**
   * Inflates face_view directly into this LinearLayout and then fills the pager and dot row it
   * contains.
   */
  public void buildPages() {
    pageViews = new ArrayList<View>();
    pointViews = new ArrayList<ImageView>();
    View view = LayoutInflater.from(context).inflate(R.layout.face_view, this);
    pager = (ViewPager) view.findViewById(R.id.faceViewPager);
    pointLayout = (LinearLayout) view.findViewById(R.id.pagePointLayout);
    // 17 faces per page
    int pageCount = faces.size() % 17 == 0 ? faces.size() / 17 : faces.size() / 17 + 1;
    for (int i = 0; i < pageCount; i ++) {
      GridView gridView = new GridView(context);
      // Takes 17 faces starting at i * 17, capped at the list size, e.g. page 2 of 40 faces covers
      // 34 to 40. The adapter gets a copy, while the click listener reads the subList view
      // directly.
      final List<FaceItem> pageFaces = faces.subList(i * 17, (i + 1) * 17 > faces.size() ? faces.size() : (i + 1) * 17);
      gridView.setAdapter(new FaceGridAdapter(context, new ArrayList<FaceItem>(pageFaces)));
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          if (operationListener != null) {
            // The delete cell sits at a fixed position taken from FaceGridAdapter.pageSize, not
            // after the last face. The position < pageFaces.size() check ignores empty cells on a
            // short last page.
            if (position == FaceGridAdapter.pageSize - 1) {
              operationListener.deleteEmoticon();
            } else if (position < pageFaces.size()) {
                operationListener.insertEmoticon(pageFaces.get(position).key);
            }
          }
        }
      });
      gridView.setNumColumns(6);
      gridView.setBackgroundColor(Color.TRANSPARENT);
      gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
      gridView.setCacheColorHint(0);
      // A 6 dp inset on both sides, converted to pixels for the current screen density.
      int padding = (int) DisplayUtil.dpToPx(context, 6);
      gridView.setPadding(padding, 0, padding, 0);
      gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
      gridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
      gridView.setGravity(Gravity.CENTER);
      pageViews.add(gridView);

      ImageView imageView = new ImageView(context);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      // The first dot starts selected, matching the pager's initial page 0.
      imageView.setBackgroundResource(i == 0 ? R.drawable.point_selected : R.drawable.point_normal);
      if (i > 0) {
        lp.leftMargin = (int) DisplayUtil.dpToPx(context, 5);
      }
      // Each dot is 6 dp square, and every dot after the first sits 5 dp from the previous one.
      lp.width = lp.height = (int) DisplayUtil.dpToPx(context, 6);
      pointLayout.addView(imageView, lp);
      pointViews.add(imageView);
    }
    FacePagerAdapter adapter  = new FacePagerAdapter(pageViews);
    pager.setAdapter(adapter);
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Every dot is reset on each selection, so exactly one dot shows the selected drawable.
        for (int i = 0; i < pointViews.size(); i ++) {
          if (position == i) {
            pointViews.get(i).setBackgroundResource(R.drawable.point_selected);
          } else {
            pointViews.get(i).setBackgroundResource(R.drawable.point_normal);
          }
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }

  /**
   * May be null, in which case grid taps are ignored.
   */
  public void setOperationListener(EmoticonOperationListener listener) {
    this.operationListener = listener;
  }
}

/*
 * Feeds one page of the face grid: every page has the same fixed number of cells, filled from the
 * caller's face list, with blank cells after the list runs out and the delete key in the final
 * cell.
 */
package tv.panda.live.xy.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import tv.panda.live.res.model.FaceItem;
import tv.panda.live.util.DisplayUtil;

/** One page of faces: the page's faces, empty cells, and the delete key in the last cell. */
public class FaceGridAdapter extends BaseAdapter {
    /** Cells of a page: 17 faces and the delete key. */
    public static final int pageSize = 18;
    private final Context context;
    private final List<FaceItem> faces;

    public FaceGridAdapter(Context context, List<FaceItem> faces) {
        this.context = context;
        this.faces = faces;
    }

    @Override
    public int getCount() {
        // Constant count, so a page with fewer faces still lays out a full grid; positions past
        // faces.size() become blank cells.
        return pageSize;
    }

    @Override
    public Object getItem(int position) {
        return position < faces.size() ? faces.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Height is 32 dp converted to pixels for the current screen; width fills the grid column.
        int size = (int) DisplayUtil.dpToPx(context, 32);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Checked first, so cell 17 shows the delete key whatever the face list holds.
        if (position == pageSize - 1) {
            view.setImageResource(android.R.drawable.ic_input_delete);
        } else if (position < faces.size()) {
            view.setImageResource(faces.get(position).resId);
        } else {
            view.setImageDrawable(null);
        }
        return view;
    }
}

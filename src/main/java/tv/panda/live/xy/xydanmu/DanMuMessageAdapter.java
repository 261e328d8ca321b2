/*
 * Feeds a RecyclerView with danmu rows, each drawn by its own BaseDanmuAdapter renderer, plus an
 * optional header at position 0 that shows a tip. When a header is set, each list position is one
 * past its message index, and getItemViewType, getMessagePosition and getItemCount all apply that
 * offset. addMessage keeps a full-width message pinned at the bottom and caps the list.
 * getMessages creates the backing list on first use.
 */
package tv.panda.live.xy.xydanmu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.image.DraweeTextView;
import tv.panda.live.xy.R;
import tv.panda.live.xy.xydanmu.adapter.BaseDanmuAdapter;

public class DanMuMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = DanMuMessageAdapter.class.getSimpleName();
    private List<BaseDanmuAdapter> messages;
    private Context context;
    private LayoutInflater inflater;
    private View header;
    /**
     * Tip text for the header row; when it is null, the header falls back to a string resource.
     */
    private SpannableStringBuilder tip;


    /**
     * The given view becomes the header row as is, so it must contain the TextView that
     * onCreateViewHolder looks up for the tip.
     */
    public void setHeaderView(View view) {
        this.header = view;
        notifyItemInserted(0);
    }

    public void setTip(SpannableStringBuilder tip) {
        this.tip = tip;
    }

    /**
     * Returns 0 only for position 0 when a header exists; every other case, including having no
     * header, is type 1, a message row.
     */
    @Override
    public int getItemViewType(int position) {
        int i;
        if (header != null) {
            i = 0;
        } else {
            i = -1;
        }
        if (header == null) {
            return 1;
        }
        if (i != position) {
            return 1;
        }
        return 0;
    }


    public DanMuMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(R.layout.pl_libxy_xy_dan_mu_message_item, null);
                MessageViewHolder messageViewHolder = new MessageViewHolder(view);
                messageViewHolder.nickName = (DraweeTextView) view.findViewById(R.id.xy_dan_mu_msg_item_nick_name_tv);
                holder = messageViewHolder;
                break;
            }
            case 0: {
                // Wraps the stored header view instead of inflating a new one.
                View view = this.header;
                HeaderViewHolder viewHolder = new HeaderViewHolder(view);
                holder = viewHolder;
                viewHolder.tipText = (TextView) view.findViewById(R.id.xy_dan_mu_msg_item_header);
                break;
            }
            default:
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.getItemViewType(position)) {
            case 1:
                if (holder instanceof MessageViewHolder) {
                    // Recomputes the message index from the holder's layout position minus the
                    // header offset, instead of using the passed position.
                    position = getMessagePosition(holder);
                    MessageViewHolder msgViewHolder = (MessageViewHolder) holder;
                    BaseDanmuAdapter viewAdapter = messages.get(position);
                    viewAdapter.bindView(context, msgViewHolder);
                }
                break;
            case 0:
                if (holder instanceof HeaderViewHolder) {
                    HeaderViewHolder hViewHolder = (HeaderViewHolder) holder;
                    hViewHolder.tipText.setText(tip != null ? tip : context.getResources().getString(R.string.pl_libxy_xy_dan_mu_msg_tip));
                }
                break;
        }
    }

    /**
     * Example: with a header, layout position 3 maps to message index 2; without one, it stays 3.
     */
    private int getMessagePosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (header != null) {
            position--;
        }
        return position;
    }


    @Override
    public int getItemCount() {
        return header == null ? getMessages().size() : getMessages().size() + 1;
    }


    /**
     * Example: the list ends in full-width F. Adding a normal B gives [..., B, F], keeping F last,
     * while adding a full-width G replaces F, giving [..., G]. When the last row is not
     * full-width, the new one is simply appended.
     */
    public void addMessage(BaseDanmuAdapter adapter) {
        List<BaseDanmuAdapter> dataList = getMessages();
        if (dataList.isEmpty()) {
            dataList.add(adapter);
        } else {
            int lastPost = dataList.size() - 1;
            BaseDanmuAdapter lastMsg = dataList.get(lastPost);
            if (lastMsg.isFullWidth()) {
                if (adapter.isFullWidth()) {
                    //如果最后一条和现在要添加消息同样宽度就移除最后一条消息
                    dataList.remove(lastPost);
                    dataList.add(adapter);
                } else {
                    dataList.add(lastPost, adapter);
                }
            } else {
                dataList.add(adapter);
            }
        }
        int size = dataList.size();
        // Past 100 entries the newest 70 are copied into a new list, so a list obtained earlier
        // from getMessages no longer backs the adapter.
        if (size > 100) {
            List<BaseDanmuAdapter> subMessage = new ArrayList<>(dataList.subList(size - 70, size));
            this.messages = subMessage;
        }
        // A full refresh is used because a row may have been inserted before the last one, or
        // removed.
        this.notifyDataSetChanged();
    }


    /**
     * Creates the list on first use, so addMessage and getItemCount never see null.
     */
    public List<BaseDanmuAdapter> getMessages() {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        return messages;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tipText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public DraweeTextView nickName;

        public MessageViewHolder(View view) {
            super(view);
        }
    }
}

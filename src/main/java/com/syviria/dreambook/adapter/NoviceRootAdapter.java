/*
 * Binds reply records into RecyclerView rows of replier icon, name, time, text and unread mark,
 * setting every field on each bind because rows are reused. The list is held by reference, so
 * changes to it show once the owner notifies the adapter. Rows have no click handling here.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syviria.dreambook.R;
import com.syviria.dreambook.model.NoviceRootBean;

import java.util.List;

/**
 * Replies to the beginner's guide post: replier's icon and name, reply time, the text and an unread
 * mark (isRead 1 is read).
 */
public class NoviceRootAdapter extends RecyclerView.Adapter<NoviceRootAdapter.ViewHolder> {
    private final Context context;
    private final List<NoviceRootBean> roots;

    public NoviceRootAdapter(Context context, List<NoviceRootBean> roots) {
        this.context = context;
        this.roots = roots;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_novice_root, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NoviceRootBean root = roots.get(position);
        holder.tvName.setText(root.getReplyerName());
        holder.tvTime.setText(root.getReplyTime());
        holder.tvContent.setText(root.getContent());
        // Any isRead value other than 1, including 0, shows the mark; INVISIBLE keeps the row's
        // layout fixed either way.
        holder.vUnread.setVisibility(root.getIsRead() == 1 ? View.INVISIBLE : View.VISIBLE);
        if (!TextUtils.isEmpty(root.getReplyerIcon())) {
            Picasso.with(context).load(root.getReplyerIcon()).into(holder.ivIcon);
        } else {
            // Without an icon address the image is cleared, so a reused row does not keep the
            // previous replier's picture.
            holder.ivIcon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than causing a failure.
        return roots == null ? 0 : roots.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
        View vUnread;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            vUnread = itemView.findViewById(R.id.v_unread);
        }
    }
}

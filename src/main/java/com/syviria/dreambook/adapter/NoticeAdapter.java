/*
 * Binds notices into RecyclerView rows and reports taps through an optional listener set with
 * setOnItemClickListener. Each bind attaches fresh click and long-click handlers that capture the
 * holder, so the position is read when the tap happens.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.Notice;

import java.util.List;

/**
 * System notices: title, send time and an unread mark (read state 2 is read). Clicks hand on the
 * item's layout position, which in the XRecyclerView counts the refresh header, so it is one
 * higher than the list index.
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
	private final Context context;
	private final List<Notice> notices;
	private OnItemClickListener onItemClickListener;

	/**
	 * Both methods receive holder.getAdapterPosition() as it stands at tap time; the adapter does
	 * not adjust it.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position);

		void onItemLongClick(int position);
	}

	public NoticeAdapter(Context context, List<Notice> notices) {
		this.context = context;
		this.notices = notices;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		Notice notice = notices.get(position);
		holder.tvTitle.setText(notice.getmMessageTitle());
		holder.tvTime.setText(notice.getmSendTime());
		// Any read state other than 2 shows the mark. INVISIBLE keeps its space, so titles line up
		// whether or not the mark shows.
		holder.vUnread.setVisibility(notice.getmHasread() == 2 ? View.INVISIBLE : View.VISIBLE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// NO_POSITION means the row is no longer tied to an item, for example while it is
				// being removed, so the tap is dropped.
				if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
					onItemClickListener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
					onItemClickListener.onItemLongClick(holder.getAdapterPosition());
					// Returning true only when the listener received the long press leaves it to
					// the system otherwise; when true, the click handler does not also fire for
					// that press.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public int getItemCount() {
		return notices == null ? 0 : notices.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		View vUnread;

		ViewHolder(View itemView) {
			super(itemView);
			tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
			tvTime = (TextView) itemView.findViewById(R.id.tv_time);
			vUnread = itemView.findViewById(R.id.v_unread);
		}
	}
}

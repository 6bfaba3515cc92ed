/*
 * Shows the replies a user has received as RecyclerView rows. Each row carries the replier's
 * nickname, the formatted reply time, the reply text and the replied-to content, an unread marker
 * and an avatar. onCreateViewHolder inflates the row and ReplyHolder caches its views, then
 * onBindViewHolder fills them from the Reply at that position. Taps and long taps on the row's
 * front layout are passed by position to listeners set through the two setters. The long-tap
 * callback is delayed 500 ms through a Handler that all rows share. The list is kept by reference,
 * so changes the caller makes to it show up on the next bind.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.Reply;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.List;

public class ReceiveReplyAdapter extends
        RecyclerView.Adapter<ReceiveReplyAdapter.ReplyHolder> {

    private List<Reply> mList;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper, and
     * delayed long-click callbacks run on that thread.
     */
    private Handler mhandler = new Handler();

    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Must be set before any long tap for the same reason; it is called 500 ms after the press.
     */
    private OnItemLongClickListener mOnItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    private Context mContext;

    public ReceiveReplyAdapter(Context context, List<Reply> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public ReplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.activity_reply_item, parent, false);
        return new ReplyHolder(v);
    }

    @Override
    public void onBindViewHolder(ReplyHolder holder, final int position) {

        holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }

                if (view == null) {
                    return;
                }

                mOnItemClickListener.onItemClick(position);
            }
        });

        holder.mLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {

                // The callback is posted instead of run at once, so listeners hear of the long tap
                // half a second after the press.
                mhandler.postDelayed(new Runnable() {
                    public void run() {
                        mOnItemLongClickListener.onItemLongClick(position);
                    }
                }, 500);

                // Returning true consumes the long press, so the view does not also deliver a
                // regular click for it.
                return true;
            }
        });

        // A null entry skips all text and image updates, so a recycled holder keeps the previous
        // row's content.
        Reply reply = mList.get(position);
        if (reply != null) {
            holder.mMessageReplyerName.setText(reply.getmReplyerNickName());
            String time = reply.getmReplyTime();
            // Only non-empty times go to the formatter. On a ParseException, time is never
            // reassigned and the raw string is shown.
            if (!TextUtils.isEmpty(time)) {
                try {
                    time = MethodUtil.getInstance().dealMessageCenterTime(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            holder.mMessageReplyerTime.setText(time);
            holder.mMessageReplyerContent.setText(mContext.getString(R.string.reply_to_me) + reply.getmContent());

            // Message type 2 prefixes the replied-to content with the my_books string; any other
            // value uses my_comments.
            if (reply.getmMsgType() == 2) {
                holder.mMessageMyContent.setText(mContext.getString(R.string.my_books) + reply.getmReplyedContent());
            } else {
                holder.mMessageMyContent.setText(mContext.getString(R.string.my_comments) + reply.getmReplyedContent());
            }

            // A value of 1 means read and hides the marker; any other value, including 0, shows
            // it.
            if (reply.getmHasread() == 1) {
                holder.mHasIcon.setVisibility(View.GONE);
            } else {
                holder.mHasIcon.setVisibility(View.VISIBLE);
            }

            // Picasso resizes the avatar to 90×90 px and uses centerInside to fit it without
            // cropping. The default drawable serves both as placeholder and as error image, and an
            // empty URL sets that drawable directly.
            if (!TextUtils.isEmpty(reply.getmUserIcon())) {
                Picasso.with(mContext)
                        .load(reply.getmUserIcon())
                        .resize(90, 90)
                        .placeholder(R.drawable.message_dreamer_default)
                        .error(R.drawable.message_dreamer_default)
                        .centerInside()
                        .into(holder.mLetterSenderLogo);
            } else {
                holder.mLetterSenderLogo
                        .setImageDrawable(mContext.getResources().getDrawable(
                                R.drawable.message_dreamer_default));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return mList == null ? 0 : mList.size();
    }

    class ReplyHolder extends RecyclerView.ViewHolder {

        public TextView mMessageReplyerName;
        public TextView mMessageReplyerContent;
        public TextView mMessageReplyerTime;
        public TextView mMessageMyContent;
        public LinearLayout mLinearLayout;
        public ImageView mHasIcon;
        public View mLineView;
        public ImageView mLetterSenderLogo;

        public ReplyHolder(View view) {
            super(view);
            mMessageReplyerName = (TextView) view.findViewById(R.id.tv_msg_replyer_name);
            mMessageReplyerContent = (TextView) view.findViewById(R.id.tv_msg_replyer_content);
            mMessageReplyerTime = (TextView) view.findViewById(R.id.tv_msg_replyer_reply_time);
            mMessageMyContent = (TextView) view.findViewById(R.id.tv_msg_my_comment);
            mLinearLayout = (LinearLayout) view.findViewById(R.id.front_view);
            mHasIcon = (ImageView) view.findViewById(R.id.img_has_message);
            mLineView = view.findViewById(R.id.line);
            // The view is cast to CircleImageView, so the layout must declare that type, but it is
            // stored as a plain ImageView.
            mLetterSenderLogo = (CircleImageView) view.findViewById(R.id.img_msg_sender_logo);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}

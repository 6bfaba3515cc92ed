/*
 * Binds Friend entries to rows showing a name and an avatar. When the icon URL is empty the avatar
 * is the head_default drawable; otherwise Glide loads the URL. Each bind sets a new click listener
 * that reads the holder's adapter position at tap time. It passes that position, with the tapped
 * row view, to the RecyItemListener, so the index stays current as rows shift.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.Friend;

import java.util.List;

/**
 * The user's friends, each with avatar and name; a tap goes to the RecyItemListener with the
 * friend's position.
 */
public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {

    public interface RecyItemListener {
        void onItemClickListener(View view, int position);
    }

    private final Context mContext;
    private final List<Friend> mFriends;
    private RecyItemListener mRecyItemListener;

    public FriendAdapter(Context context, List<Friend> friends) {
        mContext = context;
        mFriends = friends;
    }

    /**
     * May be set after the list is shown, because rows read the field at tap time.
     */
    public void setmRecyItemListener(RecyItemListener listener) {
        mRecyItemListener = listener;
    }

    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendHolder(LayoutInflater.from(mContext).inflate(R.layout.item_letter_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(final FriendHolder holder, int position) {
        Friend friend = mFriends.get(position);
        holder.name.setText(friend.getUserName());
        // TextUtils.isEmpty covers both null and "", so neither reaches Glide.
        if (TextUtils.isEmpty(friend.getUserIcon())) {
            holder.avatar.setImageResource(R.drawable.head_default);
        } else {
            Glide.with(mContext).load(friend.getUserIcon()).into(holder.avatar);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the row is being removed or is not laid out yet. Such taps are
                // dropped, as are taps before a listener is set.
                if (mRecyItemListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mRecyItemListener.onItemClickListener(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mFriends == null ? 0 : mFriends.size();
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        FriendHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_friend_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_friend_name);
        }
    }
}

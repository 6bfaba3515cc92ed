/*
 * getCommentItemView inflates a fresh row on each call and fills it from one BookComment; nothing
 * is recycled. One click listener per row is shared by the row, the like area, reply and delete.
 * It picks the callback by the clicked view's id, with the row itself as the fallback. mListener
 * is read at click time, so setBookCommentOperateListener may be called after rows are built.
 */
package com.syviria.oldapp.dreambook.view.snippet;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.model.BookComment;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.oldapp.dreambook.view.widget.StarView;

import java.text.ParseException;
import java.util.Date;

/**
 * Builds the comment rows of a book's detail page: avatar, name, stars, time, text, replies and
 * likes. Tapping the row, the like area, "reply" or (on one's own comment) "delete" goes to the
 * BookCommentOperateListener; the like area is handed over so the host can animate it.
 */
public class BookDetailCommentSnippet {

    public interface BookCommentOperateListener {
        void onBookCommentContainer(BookComment bookComment);

        void onBookCommentDelete(BookComment bookComment);

        void onBookCommentPrasie(View viewAnim, BookComment bookComment);

        void onBookCommentReply(BookComment bookComment);
    }

    /**
     * Used for inflation, Glide loads and the database lookup of the logged-in user.
     */
    private final Context mContext;
    private BookCommentOperateListener mListener;

    public BookDetailCommentSnippet(Context context) {
        mContext = context;
    }

    public void setBookCommentOperateListener(BookCommentOperateListener listener) {
        mListener = listener;
    }

    /**
     * Builds one detached row, which the caller adds to its own container. bookComment is final
     * because the click listener closes over it, so every later tap reports this same object.
     */
    public View getCommentItemView(final BookComment bookComment) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_book_detail_comment, null);
        CircleImageView avatar = (CircleImageView) view.findViewById(R.id.iv_user_avatar);
        TextView nickname = (TextView) view.findViewById(R.id.tv_nickname);
        StarView stars = (StarView) view.findViewById(R.id.rb_comment_star);
        TextView time = (TextView) view.findViewById(R.id.tv_comment_time);
        TextView content = (TextView) view.findViewById(R.id.tv_comment_content);
        TextView replyCount = (TextView) view.findViewById(R.id.tv_count_reply);
        final View zanView = view.findViewById(R.id.ll_zan);
        ImageView zanIcon = (ImageView) view.findViewById(R.id.iv_zan);
        TextView zanCount = (TextView) view.findViewById(R.id.tv_count_zan);
        TextView reply = (TextView) view.findViewById(R.id.tv_reply);
        TextView delete = (TextView) view.findViewById(R.id.tv_delete);

        // A null or empty avatar URL shows the default picture instead of starting a Glide load.
        if (!TextUtils.isEmpty(bookComment.getUserAvatar())) {
            Glide.with(mContext).load(bookComment.getUserAvatar()).into(avatar);
        } else {
            avatar.setImageResource(R.drawable.icon_default_avatar);
        }
        nickname.setText(bookComment.getNickname());
        // The star number is halved for the StarView, so a starNum of 7 fills 3.5 stars. The
        // division is done in float, which keeps the half star.
        stars.setStarFillCount(mContext, bookComment.getStarNum() / 2f);
        try {
            // getTime is taken as milliseconds for java.util.Date and shown as yyyy-MM-dd. If
            // formatDate throws ParseException, the time text keeps whatever the layout gave it.
            time.setText(DateUtil.formatDate(new Date(bookComment.getTime()), "yyyy-MM-dd"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        content.setText(bookComment.getContent());
        replyCount.setText(String.valueOf(bookComment.getCommentCount()));
        zanIcon.setImageResource(bookComment.isZan() ? R.drawable.img_bookdetail_comment_like_select
                : R.drawable.img_bookdetail_comment_like_noral);
        // A like count of zero or below hides the number, leaving only the icon.
        if (bookComment.getZanCount() > 0) {
            zanCount.setVisibility(View.VISIBLE);
            zanCount.setText(String.valueOf(bookComment.getZanCount()));
        } else {
            zanCount.setVisibility(View.GONE);
        }
        // Both ids are compared as strings, so the delete button shows only when the comment's
        // user id equals the logged-in user id.
        String loginUserId = String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID());
        delete.setVisibility(loginUserId.equals(String.valueOf(bookComment.getUserID())) ? View.VISIBLE : View.GONE);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when no listener is set or isDoubleClick flags the tap.
                if (MoreClickPreventUtil.isDoubleClick() || mListener == null) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.ll_zan) {
                    mListener.onBookCommentPrasie(zanView, bookComment);
                } else if (id == R.id.tv_reply) {
                    mListener.onBookCommentReply(bookComment);
                } else if (id == R.id.tv_delete) {
                    mListener.onBookCommentDelete(bookComment);
                } else {
                    mListener.onBookCommentContainer(bookComment);
                }
            }
        };
        // The same listener goes on the row and on three children. A tap on a child is handled by
        // that child, so the else branch catches only taps elsewhere on the row.
        view.setOnClickListener(clickListener);
        zanView.setOnClickListener(clickListener);
        reply.setOnClickListener(clickListener);
        delete.setOnClickListener(clickListener);
        return view;
    }
}

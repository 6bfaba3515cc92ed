/*
 * Binds conversation letters to a RecyclerView, choosing side, highlight and content for each row
 * at bind time. The logged-in user id and an image edge length are fixed at construction. A single
 * long-pressed row index is set by the long-click handler and cleared by setMenuItemSelected, and
 * both redraw the whole list. setRecyclerView has to be called before a long press can open the
 * menu.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syviria.dreambook.R;
import com.syviria.dreambook.model.BaseReplyContent;
import com.syviria.dreambook.model.BookReplyContent;
import com.syviria.dreambook.model.ImageReplyContent;
import com.syviria.dreambook.model.LetterContent;
import com.syviria.dreambook.model.SingleMediaReplyContent;
import com.syviria.dreambook.model.TextReplyContent;
import com.syviria.dreambook.util.db.MXRDBManager;

import java.io.File;
import java.util.List;

/**
 * 私信详情: one row per letter, the logged-in user's own letters on the right, the other side's on
 * the left. The first reply content decides what shows: text ("text", "linkText" with its link
 * markup reduced to the link text, "book"), or an image ("image", "singleMedia" with its caption)
 * at most a third of the screen wide. An image still uploading shows its progress, a failed one
 * says so. A long press opens the screen's context menu and marks the row until a menu item is
 * chosen.
 */
public class LetterAdapter extends RecyclerView.Adapter<LetterAdapter.ViewHolder> {
    private final Context context;
    private final List<LetterContent> letters;
    /**
     * Square edge for letter images: the smaller screen side divided by three, so a 1080 by 1920
     * screen gives 360 pixels.
     */
    private final int imageSize;
    /**
     * Read once when the adapter is built, so a letter goes on the right only if its user id
     * matches the user logged in at that time.
     */
    private final int userId;
    private RecyclerView recyclerView;
    /**
     * Adapter index of the row marked by a long press, or NO_POSITION when no row is marked.
     */
    private int pressedPosition = RecyclerView.NO_POSITION;

    public LetterAdapter(Context context, List<LetterContent> letters, int screenWidth, int screenHeight) {
        this.context = context;
        this.letters = letters;
        this.imageSize = Math.min(screenWidth, screenHeight) / 3;
        this.userId = MXRDBManager.getInstance(context).getLoginUserID();
    }

    /** The list whose context menu a long press opens. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** A menu item was chosen: the long-pressed row is no longer marked. */
    public void setMenuItemSelected(boolean selected) {
        // Ignores false and the case where no row is marked, so it redraws only when a mark is
        // actually removed.
        if (selected && pressedPosition != RecyclerView.NO_POSITION) {
            pressedPosition = RecyclerView.NO_POSITION;
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_letter_content, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        LetterContent letter = letters.get(position);
        boolean own = letter.getUserId() == userId;
        holder.container.setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
        // The marked row gets a highlight background; every other row is reset to transparent
        // because rows are reused.
        holder.itemView.setBackgroundColor(position == pressedPosition ? Color.parseColor("#FFE0B2") : Color.TRANSPARENT);
        holder.nameView.setText(letter.getUserName());
        holder.timeView.setText(letter.getReplyTime());
        // All three content views start hidden, and only the branch below that matches shows them,
        // so a recycled row never keeps the previous letter's content.
        holder.textView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);

        List<BaseReplyContent> contents = letter.getReplyContent();
        // Only the first reply content counts. A missing or empty list leaves content null and
        // type empty, so no branch matches and the row shows only name and time.
        BaseReplyContent content = contents == null || contents.isEmpty() ? null : contents.get(0);
        String type = content == null ? "" : content.getmMessageType();
        if ("image".equals(type)) {
            showImage(holder, ((ImageReplyContent) content).getmMessageContent());
            // A failed send takes precedence over progress. Otherwise a value below 100, such as
            // 42, shows as "42%", and 100 or more shows nothing.
            if (letter.isFailed()) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setText(R.string.send_error);
            } else if (letter.getProgress() < 100) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setText(letter.getProgress() + "%");
            }
        } else if ("singleMedia".equals(type)) {
            SingleMediaReplyContent media = (SingleMediaReplyContent) content;
            showImage(holder, media.getmImageUrl());
            showText(holder, media.getmImageExplanation());
        } else if ("book".equals(type)) {
            showText(holder, ((BookReplyContent) content).getmMessageContent());
        } else if (content instanceof TextReplyContent) {
            showText(holder, linkText(((TextReplyContent) content).getmMessageContent()));
        }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (recyclerView == null) {
                    return false;
                }
                // The position is read when the press happens rather than captured at bind time,
                // so it stays right after items shift.
                pressedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                // The result tells whether a menu was shown; either way the row stays marked until
                // setMenuItemSelected(true).
                return recyclerView.showContextMenuForChild(v);
            }
        });
    }

    private void showText(ViewHolder holder, String text) {
        if (!TextUtils.isEmpty(text)) {
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(text);
        }
    }

    /** A web address, or the path of a file this device is still sending. */
    private void showImage(ViewHolder holder, String image) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        holder.imageView.setVisibility(View.VISIBLE);
        // The cast requires the image's parent to be a LinearLayout; the square size is set again
        // each time an image is shown.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize;
        holder.imageView.setLayoutParams(params);
        // Anything that does not start with http: or https: is loaded as a local file path.
        if (image.startsWith("http:") || image.startsWith("https:")) {
            Picasso.with(context).load(image).resize(imageSize, imageSize).centerInside().into(holder.imageView);
        } else {
            Picasso.with(context).load(new File(image)).resize(imageSize, imageSize).centerInside().into(holder.imageView);
        }
    }

    /** "[LINK-S][TEXT-S]site[TEXT-E]...[LINK-E]" shows as "site". */
    private static String linkText(String text) {
        if (text == null) {
            return null;
        }
        // The non-greedy groups reduce each link on its own, so "a
        // [LINK-S]x[TEXT-S]one[TEXT-E]y[LINK-E] b" becomes "a one b". Because the dot does not
        // match line breaks, a link split across lines is left as it is.
        return text.replaceAll("\\[LINK-S\\].*?\\[TEXT-S\\](.*?)\\[TEXT-E\\].*?\\[LINK-E\\]", "$1");
    }

    @Override
    public int getItemCount() {
        return letters == null ? 0 : letters.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameView;
        TextView timeView;
        TextView textView;
        ImageView imageView;
        TextView progressView;

        ViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_letter);
            nameView = (TextView) itemView.findViewById(R.id.tv_letter_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_letter_time);
            textView = (TextView) itemView.findViewById(R.id.tv_letter_text);
            imageView = (ImageView) itemView.findViewById(R.id.iv_letter_image);
            progressView = (TextView) itemView.findViewById(R.id.tv_letter_progress);
        }
    }
}

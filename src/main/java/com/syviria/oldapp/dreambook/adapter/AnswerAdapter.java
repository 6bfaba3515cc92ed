/*
 * Binds each Answer into one item layout. The view type only decides whether the picture or the
 * words are shown. A right answer always gets the right mark, a chosen wrong answer gets the wrong
 * mark, and any other answer gets no mark.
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
import com.syviria.dreambook.model.Answer;
import com.syviria.oldapp.dreambook.R;

import java.util.List;

/**
 * A question's answers on the analysis page: the right answer (correct 1) and the one the reader
 * chose are marked. View type 1 shows the answers' pictures (in a grid), 2 their words (a list).
 */
public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.AnswerHolder> {

    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_WORD = 2;

    private final Context mContext;
    private final List<Answer> mAnswers;
    /**
     * Starts as words until setViewType says otherwise.
     */
    private int mViewType = TYPE_WORD;

    public AnswerAdapter(Context context, List<Answer> answers) {
        mContext = context;
        mAnswers = answers;
    }

    /**
     * Does not notify the adapter, so rows already bound keep their old look until they are bound
     * again.
     */
    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so all rows switch together.
        return mViewType;
    }

    @Override
    public AnswerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout is inflated for both types; binding hides the part that isn't needed.
        return new AnswerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_quest_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(AnswerHolder holder, int position) {
        Answer answer = mAnswers.get(position);
        Answer.AnswerContent content = answer.getAnswerContent();
        String pic = content == null ? null : content.getPic();
        // Picture mode falls back to the words when the answer has no content or an empty picture
        // address.
        if (mViewType == TYPE_PICTURE && !TextUtils.isEmpty(pic)) {
            holder.picture.setVisibility(View.VISIBLE);
            holder.word.setVisibility(View.GONE);
            Glide.with(mContext).load(pic).into(holder.picture);
        } else {
            holder.picture.setVisibility(View.GONE);
            holder.word.setVisibility(View.VISIBLE);
            holder.word.setText(content == null ? "" : content.getWord());
        }
        // The correct flag is checked before the chosen flag, so a right answer the reader chose
        // shows the right mark, not the wrong one.
        if (answer.getCorrect() == 1) {
            holder.mark.setVisibility(View.VISIBLE);
            holder.mark.setImageResource(R.drawable.answer_mark_right);
        } else if (answer.isChoose()) {
            holder.mark.setVisibility(View.VISIBLE);
            holder.mark.setImageResource(R.drawable.answer_mark_wrong);
        } else {
            holder.mark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with it.
        return mAnswers == null ? 0 : mAnswers.size();
    }

    static class AnswerHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView word;
        final ImageView mark;

        AnswerHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.iv_answer_pic);
            word = (TextView) itemView.findViewById(R.id.tv_answer_word);
            mark = (ImageView) itemView.findViewById(R.id.iv_answer_mark);
        }
    }
}

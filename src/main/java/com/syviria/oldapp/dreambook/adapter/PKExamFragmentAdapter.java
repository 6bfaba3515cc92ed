/*
 * Shows the answer options of one exam question as rows, using text rows or picture rows depending
 * on answerType. A tap goes from a row holder's onClick, through a double-click guard, to
 * clickItem. clickItem marks the answer chosen, decides whether the question is finished, reports
 * the result through NextQuestionListener, clears canClick and redraws every row. Binding colours
 * each row from its chosen flag and correct value: green for chosen and correct, yellow for chosen
 * and wrong, white otherwise. setNextQuestionListener must be called before the first tap that
 * finishes a question, because clickItem calls the listener without a null check.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.activity.PKExamActivity;
import com.syviria.dreambook.model.Answer;
import com.syviria.dreambook.model.Question;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PKExamFragmentAdapter extends RecyclerView.Adapter<PKExamFragmentAdapter.ExamHolder> {
    private List<Answer> answers;
    private Question currentQuestion;
    private Context mContext;
    /**
     * A value of 0 or 1 selects the text layout and any other value selects the picture layout; 3
     * also shows the answer's words under the picture.
     */
    private int answerType;// 1 文字  2 图片  3图文
    public NextQuestionListener nextQuestionListener;
    /**
     * Letter prefixes looked up by row position, so text rows get a prefix only for the first
     * eight positions.
     */
    private String[] titles = {"A.", "B.", "C.", "D.", "E.", "F.", "G.", "H."};
    /**
     * Starts true and is set to false once a result is reported; nothing in this class sets it
     * back to true, so each question needs a fresh adapter to accept taps again.
     */
    private boolean canClick = true;
    PKExamActivity activity;

    public PKExamFragmentAdapter(Question currentQuestion, Context mContext, PKExamActivity activity, int answerType) {
        this.currentQuestion = currentQuestion;
        this.activity = activity;
        this.answers = currentQuestion.getAnswer();
        this.mContext = mContext;
        this.answerType = answerType;
    }

    @Override
    public ExamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than 1 or 2, and getItemViewType never returns
        // another value.
        ExamHolder holder = null;
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.pk_exam_adapter_wor_layout, parent, false);
                holder = new ExamViewWorldHolder(view);
                break;
            }
            case 2: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.pk_exam_adapter_pic_layout, parent, false);
                holder = new ExamViewPicHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ExamHolder holder, int position) {
        // This local variable has the same name as the field; the rest of the method reaches the
        // list through this.answers.
        Answer answers = this.answers.get(position);
        Answer.AnswerContent answerContent = answers.getAnswerContent();
        switch (getItemViewType(position)) {
            case 1: {
                // For a text row at position 8 or more, titles[position] throws; the catch only
                // logs it, and the row keeps whatever it showed before.
                try {
                    ExamViewWorldHolder holder1 = (ExamViewWorldHolder) holder;
                    holder1.answerView.setText(this.titles[position] + answers.getAnswerContent().getWord());
                    // The chosen and correct flags together pick the colour: correct 1 gives
                    // green, correct 0 gives yellow, and an unchosen row is white.
                    if (this.answers.get(position).isChoose() && this.answers.get(position).getCorrect() == 1) {
                        changeBackgroud(holder1.answerRelative, mContext.getResources().getColor(R.color.green_93D75C));
                    } else if (this.answers.get(position).isChoose() && this.answers.get(position).getCorrect() == 0) {
                        changeBackgroud(holder1.answerRelative, mContext.getResources().getColor(R.color.color_FAD22F));
                    } else {
                        changeBackgroud(holder1.answerRelative, mContext.getResources().getColor(R.color.white_100));
                    }
                    // Clickability is set again on each bind, so the notifyDataSetChanged at the
                    // end of clickItem applies the lock to every visible row.
                    if (canClick) {
                        holder1.answerRelative.setClickable(true);
                    } else {
                        holder1.answerRelative.setClickable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                ExamViewPicHolder holder1 = (ExamViewPicHolder) holder;
                // Type 3 means picture plus text, so only that type shows the caption.
                if (this.answerType == 3) {
                    holder1.antext.setVisibility(View.VISIBLE);
                    holder1.antext.setText(answerContent.getWord());
                } else {
                    holder1.antext.setVisibility(View.GONE);
                }
                if (this.answers.get(position).isChoose() && this.answers.get(position).getCorrect() == 1) {
                    changeImageBackgroud(holder1.iamgeBack, mContext.getResources().getColor(R.color.green_93D75C));
                } else if (this.answers.get(position).isChoose() && this.answers.get(position).getCorrect() == 0) {
                    changeImageBackgroud(holder1.iamgeBack, mContext.getResources().getColor(R.color.color_FAD22F));
                } else {
                    changeImageBackgroud(holder1.iamgeBack, mContext.getResources().getColor(R.color.white));
                }
                if (canClick) {
                    holder1.answerPic.setClickable(true);
                } else {
                    holder1.answerPic.setClickable(false);
                }
                // An empty picture path skips loading, so a recycled ImageView keeps the drawable
                // it last had.
                if (!TextUtils.isEmpty(answerContent.getPic())) {
                    Picasso.with(mContext).load(answerContent.getPic()).error(R.drawable.ic_launcher).into(holder1.answerPic);
                }
                break;

            }
        }
    }

    /**
     * Builds a rounded rectangle whose fill and 5-pixel stroke share one colour, with a 25-pixel
     * corner radius, as the text row's state background.
     */
    private void changeBackgroud(View view, int backgroudColor) {
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setStroke(5, backgroudColor);
        myGrad.setColor(backgroudColor);
        myGrad.setCornerRadius(25);
        view.setBackground(myGrad);
    }

    /**
     * Only a 15-pixel stroke with a 15-pixel radius and no fill, so the state colour shows as a
     * frame around the picture.
     */
    private void changeImageBackgroud(View view, int backgroudColor) {
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setStroke(15, backgroudColor);
        myGrad.setCornerRadius(15);
        view.setBackground(myGrad);
    }

    @Override
    public int getItemCount() {
        return this.answers == null ? 0 : this.answers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on answerType, so every row of one adapter has the same layout.
        int itemType = 1;
        if (answerType == 1 || answerType == 0) {
            itemType = 1;
        } else {
            itemType = 2;
        }
        return itemType;
    }

    /**
     * Base holder for both row kinds; the two subclasses override onClick and register themselves
     * as listeners.
     */
    public class ExamHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ExamHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil.isDoubleClick()) {
            }
        }
    }

    /**
     * In multi-select, a wrong tap reports false at once. Correct taps report true only when the
     * chosen correct answers reach getMultiCount. For example, with a count of 2, the first
     * correct tap makes checkCount 1, so nothing is reported and rows stay clickable; the second
     * makes it 2 and goToNext(true) fires.
     */
    private void clickItem(int position) {
        // getAdapterPosition gives -1 when the holder is no longer bound, and such taps are
        // dropped here.
        if (position < 0) {
            return;
        }

        // Only a remaining time of exactly zero blocks answering.
        if (activity.getSurplusTime() == 0) {
            return;
        }
        Answer clickItem = answers.get(position);
        if (currentQuestion.isMultiselect()) {
            // Tapping an answer that is already chosen in multi-select changes nothing but still
            // triggers the redraw below.
            if (!answers.get(position).isChoose()) {
                clickItem.setChoose(true);
                if (answers.get(position).getCorrect() == 0) {
                    nextQuestionListener.goToNext(false);
                    canClick = false;
                } else {
                    int correctCount = currentQuestion.getMultiCount();
                    int checkCount = 0;
                    // Counts every chosen correct answer in the list, not just this tap, so
                    // earlier selections count toward the total.
                    for (Answer answer : answers) {
                        if (answer.getCorrect() == 1 && answer.isChoose()) {
                            checkCount++;
                        }
                    }
                    if (correctCount == checkCount) {
                        nextQuestionListener.goToNext(true);
                        canClick = false;
                    }

                }
            }

        } else {
            // Single choice: the first tap decides the question, whether it is right or wrong.
            clickItem.setChoose(true);
            if (answers.get(position).getCorrect() == 1) {
                nextQuestionListener.goToNext(true);
            } else {
                nextQuestionListener.goToNext(false);
            }
            canClick = false;
        }

        // A full redraw is needed because the tapped row's colour and every row's clickability may
        // have changed.
        this.notifyDataSetChanged();
    }

    public class ExamViewWorldHolder extends ExamHolder {
        private RelativeLayout answerRelative;
        private TextView answerView;

        public ExamViewWorldHolder(View itemView) {
            super(itemView);
            answerRelative = (RelativeLayout) itemView.findViewById(R.id.answer_content_relative);
            answerView = (TextView) itemView.findViewById(R.id.answer_content);
            answerRelative.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Rapid repeat taps are ignored before any answer state changes.
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            if (v.getId() == R.id.answer_content_relative) {
                clickItem(this.getAdapterPosition());
            }
        }

    }

    public class ExamViewPicHolder extends ExamHolder {
        private ImageView answerPic;
        private TextView antext;
        private ImageView iamgeBack;

        public ExamViewPicHolder(View itemView) {
            super(itemView);
            answerPic = (ImageView) itemView.findViewById(R.id.answer_content_image);
            antext = (TextView) itemView.findViewById(R.id.exam_an_text);
            iamgeBack = (ImageView) itemView.findViewById(R.id.iamge_back);
            answerPic.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            if (v.getId() == R.id.answer_content_image) {
                clickItem(this.getAdapterPosition());
            }
        }
    }

    /**
     * clickItem calls goToNext when a question is settled, passing whether the chosen answers were
     * correct.
     */
    public interface NextQuestionListener {
        public void goToNext(boolean isCorrect);
    }

    public void setNextQuestionListener(NextQuestionListener nextQuestionListener) {
        this.nextQuestionListener = nextQuestionListener;
    }
}

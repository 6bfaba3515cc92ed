/*
 * Lets a user rate a book with stars and write a comment, then reports the text and score to a
 * listener. The caller passes the book, user and existing scores through setBookData. The star
 * widget created in onCreate turns finished grading into a score on a ten-point scale and, when
 * isComment is 0, sends that score straight to the server. Tapping the complete or delete view
 * hands the score to CommentCompleteListener and closes the dialog.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.view.widget.StarView;

public class RecommendDialog extends Dialog implements View.OnClickListener {

    private final int MAX_LEN = 30;
    private EditText mEditText;
    private Button mCompleteButton;
    private CommentCompleteListener mCommentCompleteListener;
    private ImageView mIvDel;
    private StarView mRbHeart;
    private String bookGuid = null;
    private String mUserId = null;
    private float starNum = 0.0f;
    private float mUserStarNum = 0.0f;
    private int isComment = 0;
    /**
     * 打开评论对话框
     * @param context
     */
    public RecommendDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent2);
        // Window gravity and full-screen size are set in the constructor, before onCreate, so they
        // apply from the first show.
        getWindow().setGravity(Gravity.FILL_HORIZONTAL);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend);
        mEditText = (EditText) findViewById(R.id.comment_edit);
        mCompleteButton = (Button) findViewById(R.id.comment_complete);
        mIvDel = (ImageView) findViewById(R.id.iv_del);
        mRbHeart = (StarView) findViewById(R.id.rb_heart);
        mCompleteButton.setOnClickListener(this);
        mIvDel.setOnClickListener(this);
        mRbHeart.setStarImage(R.drawable.icon_markerecommend_pop_starx, R.drawable.icon_markerecommend_pop_star_un);
        mRbHeart.setOnFinishGradeListener(new StarView.OnFinishGradeListener() {
            @Override
            public void onFinishGrade() {
                // Each star is worth two points, e.g. 3 filled stars give 6.
                starNum = (mRbHeart.getFillStars() * 2);
                if (isComment == 0) {
                    // Only scores above 4 points are sent as given; 2 stars (4 points) or fewer
                    // are sent as 0.0.
                    if (starNum > 4) {
                        ConnectServerFacade.getInstance().addBookRecommend(getContext(), bookGuid, starNum, mUserId);
                    } else {
                        ConnectServerFacade.getInstance().addBookRecommend(getContext(), bookGuid, 0.0f, mUserId);
                    }
                }

            }
        });
    }

    /**
     * 设置书的数据（书的guid，评分）
     * @param bookGuid
     * @param bookRt
     */
    public void setBookData(String bookGuid, String userId, float bookRt, int isComment, int userRt) {
        this.bookGuid = bookGuid;
        this.mUserId = userId;
        this.starNum = bookRt;
        this.isComment = isComment;
        // userRt is on the point scale, and halving it gives stars, e.g. 7 becomes 3.5.
        this.mUserStarNum = userRt / 2.0f;
        // mRbHeart is assigned in onCreate, so a call made before the dialog is created stores the
        // fields but fills no stars.
        if (mRbHeart != null) {
            if (isComment == 0) {
                // bookRt 8 fills 4 stars, and starNum stays on the point scale here.
                mRbHeart.setStarFillCount(getContext(), bookRt / 2);
            } else {
                // For a commented book, starNum takes the user's own score back on the point
                // scale, e.g. 3.5 stars gives 7.0, replacing bookRt.
                this.starNum = mUserStarNum * 2;
                mRbHeart.setStarFillCount(getContext(), mUserStarNum);
            }
        }
    }

    public void setCommentCompleteListener(CommentCompleteListener commentCompleteListener) {
        this.mCommentCompleteListener = commentCompleteListener;
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.comment_complete) {
            if (mCommentCompleteListener != null) {
                // The comment is trimmed, so input of only whitespace arrives as an empty string.
                String text = mEditText.getText().toString().trim();
                mCommentCompleteListener.complete(text, starNum);
            }
        }
        else if (id == R.id.iv_del) {
            if (isComment == 0) {
                // The delete view reports an empty comment with the current score, and only when
                // isComment is 0.
                mCommentCompleteListener.complete("", starNum);
            }
        }
        // Every click that passes the repeated-click check reaches this line, so either view
        // closes the dialog.
        dismiss();
    }

    public interface CommentCompleteListener {
        public void complete(String content, float bookRt);
    }
}

package com.syviria.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.activity.LoadingActivity;
import com.syviria.oldapp.dreambook.fragment.RecommendFragment;

import java.io.Serializable;
import java.util.List;

/**
 * The reading recommendation shown over the reader at the end of a book (OffLineReadFragment
 * starts it for result 101). It hosts RecommendFragment with the extras it was given and hands
 * back, as RESULT_OK, the recommendation page offset and the books last shown.
 */
public class RecommendDialogActivity extends AppCompatActivity implements RecommendFragment.IRecommendFragment {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_dialog);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // The reader knows no earlier comment or rating of the user here: 0 for both.
            RecommendFragment fragment = RecommendFragment.newInstance(intent.getIntExtra("oriention", 1),
                    intent.getStringExtra("guid"), intent.getIntExtra(".qa_id", 0), 0, 0,
                    intent.getIntExtra(".recommend_list_position", 0),
                    (List<StoreBook>) intent.getSerializableExtra(".recommend_book_list"));
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_recommend_container, fragment).commit();
        }
    }

    @Override
    public void onAttachFragment(android.support.v4.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof RecommendFragment) {
            ((RecommendFragment) fragment).setiRecommendFragmnet(this);
        }
    }

    /** The fragment calls resetRecommendList right after this, so the finish waits for it. */
    @Override
    public void closeRecommendFragment() {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /** A recommended book is downloaded: the reader opens it in place of this book. */
    @Override
    public void reOpenBaseARActivity(StoreBook book) {
        startActivity(new Intent(this, LoadingActivity.class).putExtra("bookGuid", book.getGUID()));
        finish();
    }

    @Override
    public void resetRecommendList(int currentPos, List<StoreBook> mBookList) {
        Intent data = new Intent();
        data.putExtra(".recommend_list_position", currentPos);
        if (mBookList != null) {
            data.putExtra(".recommend_book_list", (Serializable) mBookList);
        }
        setResult(RESULT_OK, data);
    }
}

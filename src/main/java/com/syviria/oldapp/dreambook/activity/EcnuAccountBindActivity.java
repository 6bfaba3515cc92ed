package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;

/**
 * Shown when a book needs an ECNU (e-classroom) account: the user signs in with such an account,
 * and once the signed-in account is an ECNU account or is linked to one, the screen goes on to the
 * book it was opened for (extra "storeBook", may be absent) and closes. Extra
 * "KEY_BIND_DOWNLOAD_TYPE" is the download type of the caller and is handed back in the result.
 */
public class EcnuAccountBindActivity extends ToolbarActivity implements View.OnClickListener {

    public static final String KEY_BIND_DOWNLOAD_TYPE = "KEY_BIND_DOWNLOAD_TYPE";
    /** accountType of an ECNU account in the linked-accounts table. */
    private static final int ECNU_ACCOUNT_TYPE = 1;

    private StoreBook mStoreBook;
    private int mDownloadType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecnu_account_bind);
        Intent intent = getIntent();
        mStoreBook = (StoreBook) intent.getSerializableExtra("storeBook");
        mDownloadType = intent.getIntExtra(KEY_BIND_DOWNLOAD_TYPE, 0);
        TextView bookName = (TextView) findViewById(R.id.ecnu_bind_book_name);
        if (mStoreBook != null && !TextUtils.isEmpty(mStoreBook.getBookName())) {
            bookName.setText(mStoreBook.getBookName());
            bookName.setVisibility(View.VISIBLE);
        } else {
            bookName.setVisibility(View.GONE);
        }
        findViewById(R.id.ecnu_bind_login_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // coming back from the sign-in screen: go on once the account qualifies
        if (isEcnuAccountBound()) {
            goOn();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ecnu_bind_login_btn) {
            startActivity(new Intent(this, MobileQuickLoginActivity.class));
        }
    }

    private boolean isEcnuAccountBound() {
        MXRConstant.ACCOUNT2_TYPE type = ((MainApplication) getApplication()).getAccountType();
        if (type == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT || type == MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT) {
            return true;
        }
        MXRDBManager db = MXRDBManager.getInstance(this);
        return db.isUserAuthorized(db.getLoginUserID(), ECNU_ACCOUNT_TYPE);
    }

    private void goOn() {
        Intent result = new Intent();
        result.putExtra(KEY_BIND_DOWNLOAD_TYPE, mDownloadType);
        setResult(RESULT_OK, result);
        if (mStoreBook != null) {
            ARUtil.getInstance().goBookDetailActivity(this, mStoreBook);
        }
        finish();
    }
}

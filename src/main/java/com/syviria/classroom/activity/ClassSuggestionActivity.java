/*
 * Collects a written suggestion and a contact entry for a course unit, checks them when the commit
 * button is tapped, and posts them to the course feedback endpoint. The course and unit ids come
 * from the launching intent. A text watcher keeps the suggestion field near its 250-character
 * limit and updates a counter as the user types. The request callbacks pass the outcome to a
 * Handler, which either shows a success toast and closes the screen two seconds later or shows a
 * failure toast. The Handler drops messages while the activity is stopped, which onStart and
 * onStop track.
 */
package com.syviria.classroom.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.classroom.R;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassSuggestionActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * onClick rejects suggestions shorter than 3 or longer than 250 characters. The watcher lets
     * the field hold up to 251 characters, so the counter can show the over-limit tip.
     */
    private static final int MIN_SIZE_LENGTH = 3;
    private static final int MAX_SIZE_LENGTH = 250;
    /**
     * Handler message codes sent from the request callback.
     */
    private static final int FEEDBACK = 1;
    private static final int COMMIT_FAILED = 2;
    private EditText ideaEdt;
    private EditText contactWayEdt;
    private RelativeLayout commitBtn;
    private TextView commitTxt;
    private ProgressBar loadPro;
    private Toolbar toolbar;
    private TextView textLengthTxt;
    private String mContent = "";//输入的反馈内容
    /**
     * True only while the watcher is restoring mContent with setText, so the nested watcher calls
     * from that setText neither overwrite the saved text nor start another restore.
     */
    private boolean mEditOutBound  = false;
    /**
     * Set in onStop and cleared in onStart. The Handler ignores results while it is true, so a
     * result that arrives while the screen is stopped neither toasts nor finishes the activity.
     */
    private boolean mIsStop = false;
    private Dialog mCurrentDialog = null;
    /**
     * Filled from the intent extras; both stay 0 when an extra is missing and are sent as they
     * are.
     */
    private int courseId = 0;
    private int unitId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_suggestion);
        initView();
        setListener();
    }

    @Override
    protected  void onStart() {

        mIsStop = false;
        super.onStart();
    }

    @Override
    protected void onStop(){
        mIsStop = true;
        super.onStop();
    }
    public void  initView(){
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.btn_back_white);
        ideaEdt=(EditText) findViewById(R.id.cs_idea);
        contactWayEdt = findViewById(R.id.cs_contact_way);
        commitBtn =(RelativeLayout)findViewById(R.id.cs_commit);
        loadPro =(ProgressBar) findViewById(R.id.loading_progress);
        textLengthTxt =(TextView) findViewById(R.id.cs_text_length);
        commitTxt =(TextView) findViewById(R.id.cs_commit_btn);

        commitBtn.setOnClickListener(this);
        initIntent();
    }

    /**
     * Read once at the end of initView, after the views are bound.
     */
    private void initIntent() {
        Intent intent = getIntent();
       courseId =intent.getIntExtra("courseId",0);
       unitId =intent.getIntExtra("unitId",0);
    }

    //上传反馈
    public void setFeedBack(String contactWay,String editString, int courseId, int unitId){
        // Posts to the course feedback URL with a null JSON object; the payload comes from getBody
        // below. A server-flagged error or a transport error restores the commit button, while the
        // success and ErrCode-failure cases are handed to mHandler.
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.AR_COURSE_FEEDBACK, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An error detected by ResponseHelper ends here with a failure toast, so the
                // Header parsing below only sees responses it accepted.
                if(ResponseHelper.isErrorResponse(response, ClassSuggestionActivity.this)) {
                    hideProgressbar();
                    Toast.makeText(ClassSuggestionActivity.this, R.string.str_commit_failed,Toast.LENGTH_SHORT).show();
                    return;
                }
                hideProgressbar();
                // The Header field is itself a JSON string and is parsed again to read ErrCode,
                // where 0 sends FEEDBACK and any other value sends COMMIT_FAILED. A missing or
                // malformed header throws JSONException, which is only printed; the button is
                // already restored and no toast appears.
                String header = response.optString("Header");
                try {
                    JSONObject obj = new JSONObject(header);
                    int errorCode = obj.getInt("ErrCode");
                    if (errorCode == 0) {
                        mHandler.sendEmptyMessage(FEEDBACK);
                    } else {
                        mHandler.sendEmptyMessage(COMMIT_FAILED);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, URLS.AR_COURSE_FEEDBACK);
                hideProgressbar();

            }
        }){
            // Builds the four request fields from the method parameters each time Volley asks for
            // the body, and returns them through encryptionBody.
            @Override
            public byte[] getBody(){
                HashMap<String, Object> param = new HashMap<>();
                param.put("courseId",courseId);
                param.put("unitId", unitId);
                param.put("contactWay",contactWay);
                param.put("content",editString);
                return encryptionBody(param);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    private void setListener(){

        ideaEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saves the text as it was before the edit, unless the change comes from the
                // restore below.
                if (!mEditOutBound) {
                    mContent = s.toString();
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //当大于指定长度时，当前的字符数量不增加, 那么就把编辑内容重新设置恢复到编辑前
                if (s.length() > (MAX_SIZE_LENGTH + 1))
                {
                    // Example: with 251 characters, typing one more gives 252, so the field is
                    // reset to the 251-character text saved in beforeTextChanged. Pasting a long
                    // block onto a shorter text returns the field to that shorter text. Resetting
                    // the text re-enters this watcher, which is why the flag is set around it.
                    if (!mEditOutBound) {
                        mEditOutBound = true;
                        ideaEdt.setText(mContent);
                        ideaEdt.setSelection(ideaEdt.length());
                        mEditOutBound = false;

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //当小于等于指定的长度时，将当前编辑的内容保存
                if (s.length() <= MAX_SIZE_LENGTH) {
                    // Only texts within the limit update mContent and the counter; for example, 12
                    // characters shows 12/250.
                    mContent = s.toString();
                    if (TextUtils.isEmpty(mContent)){
                       textLengthTxt.setText("0"+ "/"+ MAX_SIZE_LENGTH);
                    }else{
                        textLengthTxt.setText(mContent.length() +  "/"+ MAX_SIZE_LENGTH);
                    }
                }else {
                     // At exactly 251 characters the counter is replaced by the over-limit tip
                     // followed by /250. Longer texts are reset by onTextChanged and come back
                     // through here at 251.
                     if(s.length() == MAX_SIZE_LENGTH + 1){
                         textLengthTxt.setText(getResources().getString(R.string.tip_beyond) + "/"+ MAX_SIZE_LENGTH);
                         SpannableStringBuilder builder = new SpannableStringBuilder(textLengthTxt.getText().toString());
                         ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                         // Colors the first two characters of the tip text red.
                         builder.setSpan(redSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                         textLengthTxt.setText(builder);
                     }
                }
            }
        });
    }

    /**
     * Restores the commit button: the spinner is hidden, the label is normal and the button is
     * clickable again. showProgressbar is the counterpart, used while a request is in flight.
     */
    private void hideProgressbar(){
        loadPro.setVisibility(View.GONE);
        commitTxt.setText(getResources().getText(R.string.commit_message));
        commitBtn.setClickable(true);
    }

    private void showProgressbar(){
        loadPro.setVisibility(View.VISIBLE);
        commitTxt.setText(getResources().getText(R.string.commit_message_now));
        commitBtn.setClickable(false);
    }

    /**
     * 显示toast的弹出框
     */
    private void showToastDialog(String content) {
        // Empty content shows nothing. Otherwise any dialog still open is dismissed first, so only
        // one dialog is on screen.
        if (!TextUtils.isEmpty(content)) {
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, content);
        }
    }

    private void dismissDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    private String  getEditTextString(EditText editText){
        return  editText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // The tap is ignored when MoreClickPreventUtil reports a double click.
        if(MoreClickPreventUtil.isDoubleClick()){
            return;
        }
        if(v==null)
            return ;
        if (v.getId() == R.id.cs_commit) {
                // The spinner is shown before validation, so each rejected case below calls
                // hideProgressbar to make the button clickable again.
                showProgressbar();

                // The checks run in order: suggestion length at least 3, then at most 250, then a
                // non-empty contact entry. Only the first failing check shows its message.
                if(TextUtils.isEmpty(getEditTextString(ideaEdt)) || getEditTextString(ideaEdt).length() < MIN_SIZE_LENGTH){
                    hideProgressbar();
                    showToastDialog(getString(R.string.min_size_length_message));
                }else if(getEditTextString(ideaEdt).length() > MAX_SIZE_LENGTH){
                    hideProgressbar();
                    showToastDialog(getString(R.string.max_size_length_message));
                } else if (TextUtils.isEmpty(getEditTextString(contactWayEdt))) {
                    hideProgressbar();
                    showToastDialog(getString(R.string.input_contact_way));
                }else {
                    setFeedBack(getEditTextString(contactWayEdt), getEditTextString(ideaEdt), courseId, unitId); //上传反馈建议
                }
        }
    }
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mIsStop) {
                return;
            }
            switch (msg.what) {
                case FEEDBACK:
                    hideProgressbar();
                    ToastUtil.showFeedBackToast(
                            getResources().getString(R.string.str_feedback_success)).show();
                    // Closes the screen 2000 ms after the success toast is shown.
                    ideaEdt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    break;
                // onResponse already hid the spinner, so this case only shows the message.
                case COMMIT_FAILED:
                    Toast.makeText(ClassSuggestionActivity.this, R.string.str_commit_failed,Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };
}

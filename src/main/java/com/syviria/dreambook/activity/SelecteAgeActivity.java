/*
 * Offers ages 1 to 15 plus "15+", posts the chosen age to the server, then stores it locally and
 * moves on. onCreate reads the login user ID, creates MxrSafeHandler, reads the "from" extra,
 * fills the list and requests a temporary ID when no user is logged in. The adapter is given this
 * activity as its listener, so taps on items with id tv_grade_item arrive in onClick and set
 * ageText. The enter button calls saveAge, whose response posts 100 or 101 to the handler.
 * handleMessage then saves the age to preferences and the database, and either finishes (when
 * started from login) or opens MainManageActivity.
 */
package com.syviria.dreambook.activity;

import com.syviria.dreambook.util.db.MXRDBManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.adapter.AgeAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.GetTemporaryId;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.mcl.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class SelecteAgeActivity extends AppCompatActivity implements View.OnClickListener ,GetTemporaryId.TemporaryListener,MxrSafeHandler.HandlerUser{

    private RelativeLayout ageLayout;
    private TextView ageText;
    private TextView selectText;
    private TextView enterButton;
    private ListView ageList;
    private List<String> ageItems=new ArrayList<>();
    private AgeAdapter adapter;
    /**
     * Holds the login user ID; 0 is treated as not logged in.
     */
    private int loginState;
    private MxrSafeHandler handler;
    private MaterialProgressBar progressBar;
    private TextView selectTitle;
    private TextView selectContext;
    /**
     * "login" makes handleMessage simply finish instead of opening the main screen.
     */
    private String fromSource="";

    private String[] ageValues=null;
    private void bindViews() {
        ageLayout= (RelativeLayout) findViewById(R.id.relative_layout_age);
        ageLayout.setOnClickListener(this);
        ageList=(ListView)findViewById(R.id.lv_grade);
        ageText=(TextView)findViewById(R.id.age_text);

        enterButton= (TextView) findViewById(R.id.enter_main);
        progressBar= (MaterialProgressBar) findViewById(R.id.exam_progressBar);
        enterButton.setOnClickListener(this);
        selectTitle= (TextView) findViewById(R.id.select_texts);
        selectContext= (TextView) findViewById(R.id.select_context);
        selectText= (TextView) findViewById(R.id.select_text);
    }

    /**
     * Each label is the number plus the year suffix, and a final "15"+suffix+"+" entry is added;
     * the adapter receives the current ageText as the initial selection.
     */
    private void populateAges() {
        for (int i =0;i<ageValues.length;i++){
            ageItems.add(ageValues[i]+getString(R.string.select_age_year));
        }
        ageItems.add("15"  + getString(R.string.select_age_year) + "+");
	    adapter=new AgeAdapter(this,ageItems,ageText.getText().toString(),this);
        ageList.setAdapter(adapter);
    }

    private void gotoMainActivity(){
        Intent intent=new Intent(this,MainManageActivity.class);
        startActivity(intent);
        finish();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 保存学生年龄，POST请求
     */
    private void saveAge() {
        JsonRequest jsonRequest=new JsonRequest(Request.Method.POST, URLS.SAVE_AGE
                , null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A flagged response sends 101, which still saves the age locally and also sets
                // the upload_age flag.
                if (ResponseChecker.hasError(jsonObject)){
                    enterButton.setClickable(true);
                    handler.sendEmptyMessage(101);
                }else {
                    String response=jsonObject.optString("Header");
                    try {
                        JSONObject object=new JSONObject(response);
                        String errCode=object.getString("ErrCode");
                        // Only ErrCode 0 sends 100; any other code sends no message, so the screen
                        // stays as it is.
                        if (Integer.parseInt(errCode)==0){
                            handler.sendEmptyMessage(100);
                            enterButton.setClickable(true);
                        }
                    } catch (JSONException e) {
                        // A bad Header re-enables the button but sends no message.
                        enterButton.setClickable(true);
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                enterButton.setClickable(true);
                // A network error is handled like a server error, with message 101.
                handler.sendEmptyMessage(101);
                MXRDebug.print("error");
            }
        }){
            /**
             * age 年龄，"15+" 记为 16
             */
            @Override
            public byte[] getBody() {
                HashMap<String,Object> params=new HashMap<>();
                // Strips the suffix: "7"+suffix becomes "7", and "15"+suffix+"+" becomes "15+",
                // which is sent as 16.
                String age=ageText.getText().toString().replace(getString(R.string.select_age_year),"");
                if (age.equals("15+")){
                    age="16";
                }
                params.put("age","" +age);
                return buildBody(params);
            }
        };

        RequestQueueManager.getInstance().add(jsonRequest);
    }

    @Override
    public void onDetailFailed() {
        Log.i("TemporaryListener","onDetailFailed=");
    }

    @Override
    public void onDetailSuccess(int userid) {
        Log.i("TemporaryListener","getUserId=Success=");
    }

    @Override
    public void handleMessage(Message message) {
        // Only 101 sets upload_age; every message then falls through to the local save and
        // navigation, so 100 and 101 both leave this screen.
        switch (message.what){
            case 101:
                PreferenceUtil.putBoolean(this,"upload_age",true);
                break;
        }

        // Stores the stripped label without the 16 mapping, so "15+" is kept locally as "15+".
        PreferenceUtil.putString(this,"user_age",ageText.getText().toString().replace(getString(R.string.select_age_year),""));
        MXRDBManager.getInstance(this).updateUserAge(ageText.getText().toString().replace(getString(R.string.select_age_year),""));
        if (fromSource.equals("login")){
            progressBar.setVisibility(View.GONE);
            finish();
        }else {
            gotoMainActivity();
        }

    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_grade_item:
                TextView gradeItem=(TextView)v.findViewById(R.id.tv_grade_item);
                // The item's tag holds the full label, including the suffix.
                String ageString= (String) gradeItem.getTag();
                ageText.setText(ageString);
                adapter.setSelectedAge(ageText.getText().toString());
                break;
            case R.id.enter_main:
                // If ageText still shows the placeholder, no age has been chosen.
                if (!ageText.getText().toString().equals(getString(R.string.please_choose_age))){
                    progressBar.setVisibility(View.VISIBLE);
                    // Disabled until a response path re-enables it, so a second tap cannot send
                    // another POST.
                    enterButton.setClickable(false);
                    saveAge();
                }else {
                    Toast.makeText(this,getResources().getString(R.string.please_choose_age),Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void readFromIntent() {
        Intent intent = getIntent();
        if (intent!=null){
            if (intent.getStringExtra("from")!=null ){
                fromSource =intent.getStringExtra("from");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_age_layout);
        loginState= MXRDBManager.getInstance(this).getLoginUserID();
        handler = new MxrSafeHandler(this);
        ageValues=new String[]{"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};

	    readFromIntent();

        bindViews();
        populateAges();
        // Runs after populateAges.
        checkLoginState();
    }

    private void checkLoginState() {
        if (loginState==0){
            // Results of the temporary ID request are only logged by onDetailSuccess and
            // onDetailFailed.
            GetTemporaryId.getUserID(this,this);
        }

    }
}

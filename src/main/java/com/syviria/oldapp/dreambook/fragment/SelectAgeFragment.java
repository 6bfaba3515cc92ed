/*
 * Lets the user pick an age from fifteen labelled entries and saves it to the server. Tapping an
 * item copies its tag into ageText, the single holder of the selection, which the adapter, the
 * request body and handleMessage all read. The next-step button shows progress and posts the age.
 * The response callbacks post SAVE_SUCCESS or SAVE_FAIL to the handler, and handleMessage stores
 * the age locally on either outcome and reports it to the host through onParentListener.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.adapter.SelectAgeAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.GetTemporaryId;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAgeFragment extends Fragment implements View.OnClickListener, MxrSafeHandler.HandlerUser, GetTemporaryId.TemporaryListener {
    private TextView ageText;
    private ListView mGradeListView;
    private SelectAgeAdapter mGradeAdapter;
    private List<String> listAge = new ArrayList<>();
    private TextView enterMain;
    private MaterialProgressBar progressBar;
    /**
     * Logged-in user id read in onViewCreated. When it is 0, getData asks GetTemporaryId for an
     * id, but both of its callbacks here ignore the result.
     */
    private int mUserID;
    /**
     * Handler message codes; handleMessage treats both alike except for the failure flag.
     */
    private static final int SAVE_SUCCESS = 100;
    private static final int SAVE_FAIL = 101;
    /**
     * Host activity, assigned by cast in onAttach(Activity), so the host must implement
     * onParentListener.
     */
    private onParentListener listener;
    private MxrSafeHandler mxrSafeHandler;
    private PopupWindow mPopupWindow;
    /**
     * Age labels filled in onViewCreated; initData uses all but the last and builds the final
     * "15+" entry itself.
     */
    private String[] agrs = null;
    private RelativeLayout selectAge;
    private TextView selectTexts;
    private TextView selectContext;
    private TextView selectTextChoose;

    /**
     * Callbacks to the host: setSliding receives the chosen age as an int, setCanNotScroll runs
     * when an item is picked.
     */
    public interface onParentListener {
        void setSliding(int position);
        void setCanNotScroll();
    }
    /**
     * Only calls super; the listener is assigned in the Activity overload below.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.activity_select_age_layout, container, false);
        initView(viewRoot);
        return viewRoot;
    }
    private void getData() {
        if (mUserID == 0) {
            GetTemporaryId.getUserID(getActivity(), this);
        }
    }
    private void initView(View viewRoot) {
        selectAge = (RelativeLayout)viewRoot.findViewById(R.id.relative_layout_age);
        selectAge.setOnClickListener(this);
        mGradeListView = (ListView) viewRoot.findViewById(R.id.lv_grade);
        ageText = (TextView) viewRoot.findViewById(R.id.age_text);
        enterMain = (TextView) viewRoot.findViewById(R.id.enter_main);
        progressBar = (MaterialProgressBar) viewRoot.findViewById(R.id.exam_progressBar);
        enterMain.setOnClickListener(this);
        enterMain.setTextColor(getResources().getColor(R.color.select_age_text));
        selectTexts = (TextView) viewRoot.findViewById(R.id.select_texts);
        selectContext = (TextView) viewRoot.findViewById(R.id.select_context);
        selectTextChoose = (TextView) viewRoot.findViewById(R.id.select_text);
        enterMain.setText(R.string.next_step);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user id must be read before getData, which checks it for 0.
        mUserID = MXRDBManager.getInstance(getActivity()).getLoginUserID();
        mxrSafeHandler = new MxrSafeHandler(this);
        agrs = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
        initData();
        getData();
    }

    private void initData() {
        listAge.clear();
        for (int i = 0; i < agrs.length - 1; i++) {
            listAge.add(agrs[i] + getString(R.string.select_age_year));
        }
        listAge.add(15 + getString(R.string.select_age_year) + "+");
        // The adapter receives the current selection and this fragment as its click listener, so
        // item taps arrive in onClick.
        mGradeAdapter = new SelectAgeAdapter(getActivity(), listAge, ageText.getText().toString(), this);
        mGradeListView.setAdapter(mGradeAdapter);
    }
    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException before super runs if the host does not implement
        // onParentListener.
        listener = (onParentListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) return;
        int id = v.getId();
        if (id == R.id.tv_grade_item) {
            TextView textView = (TextView) v.findViewById(R.id.tv_grade_item);
            // The item's tag holds the full label, such as "7" plus the year suffix, which becomes
            // the selection.
            String age = (String) textView.getTag();
            ageText.setText(age);
            listener.setCanNotScroll();
            mGradeAdapter.notifyDataSetChanged(ageText.getText().toString());
        } else if (id == R.id.enter_main) {
            String age = ageText.getText().toString();
            // toString never yields null, so the empty check is what catches "nothing selected
            // yet".
            if (age != null && !age.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                saveAge();
            } else {
                Toast.makeText(getActivity(),getResources().getString(R.string.please_choose_age_toast),Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.relative_layout_age) {

        }
    }



    private void goMainActivity() {
        // The launching intent is retargeted so its extras carry over to MainManageActivity; a
        // fresh intent is built only when there is none.
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            intent = new Intent(getActivity(), MainManageActivity.class);
        } else {
            intent.setClass(getActivity(), MainManageActivity.class);
        }
        startActivity(intent);
        // Passing 0, 0 switches off the transition animation before this activity finishes.
        getActivity().overridePendingTransition(0, 0);
        getActivity().finish();
    }
    private void saveAge() {
        // The JSON body argument is null because getBody below supplies the encrypted parameters.
        MxrRequest requestAge = new MxrRequest(Request.Method.POST, URLS.SAVE_AGE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            mxrSafeHandler.sendEmptyMessage(SAVE_FAIL);
                            return;
                        }
                        // Header arrives as a JSON string inside the response and has to be parsed
                        // a second time.
                        String header = response.optString("Header");
                        JSONObject header1 = null;
                        try {
                            header1 = new JSONObject(header);
                            // Only ErrCode 0 posts SAVE_SUCCESS. Other codes post SAVE_FAIL; a
                            // malformed header posts nothing.
                            int errorCode = Integer.parseInt(header1.getString("ErrCode"));
                            if (errorCode == 0) {
                                mxrSafeHandler.sendEmptyMessage(SAVE_SUCCESS);
                            } else {
                                mxrSafeHandler.sendEmptyMessage(SAVE_FAIL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors count as a failed save.
                mxrSafeHandler.sendEmptyMessage(SAVE_FAIL);
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<>();
                // Runs when Volley sends the request, so it reads the selection at send time.
                // "15<suffix>+" becomes "15+" and then "15"; "7<suffix>" becomes "7".
                String age = ageText.getText().toString().replace(getString(R.string.select_age_year), "");
                if(age.equals("15+")){
                    age = "15";
                }
                params.put("age",age);
                return encryptionBody(params);
            }

        };
        VolleyManager.getInstance().addRequest(requestAge);
    }
    @Override
    public void handleMessage(Message msg) {
        // The local copy keeps the "+", so 15+ is stored as "15+"; only the value passed to
        // setSliding is mapped to 15.
        String age = ageText.getText().toString().replace(getString(R.string.select_age_year), "");
        PreferenceKit.putString(getActivity(),"user_age",age);
        MXRDBManager.getInstance(getActivity()).updateUserAge(age);
        // Progress is hidden for success and failure alike.
        progressBar.setVisibility(View.GONE);
        if (age.contains("+")) {
            age = "15";
        }
        listener.setSliding(Integer.parseInt(age));
        // A failed upload is flagged in preferences under upload_age, while the age itself is
        // still saved locally.
        if (msg.what == SAVE_FAIL) {
            PreferenceKit.putBoolean(getActivity(),"upload_age",true);
        }

    }

    /**
     * A failed temporary-id lookup is only logged.
     */
    @Override
    public void onDetailFailed() {
        Log.i("TemporaryListener","onDetailFailed=");
    }

    /**
     * The returned id is not stored, so mUserID stays 0.
     */
    @Override
    public void onDetailSuccess(int id) {

    }
}

/*
 * Lets the user pick an age from a list of 1 to 14 years plus a final 15+ row, then sends it to
 * the server in a POST. onCreateView binds the views. onViewCreated fills the list and, when the
 * local database reports login user ID 0, asks GetTemporaryId for an ID. Tapping a row copies its
 * tag into ageText, which is where the choice is kept, and the next-step button submits it. The
 * upload result comes back as message 100 or 101 to handleMessage, which stores the age locally
 * for both codes and reports it to the host activity through SelectAgeListener.
 */
package com.syviria.dreambook.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.mcl.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAgeFragment extends Fragment implements View.OnClickListener,
        GetTemporaryId.TemporaryListener, MxrSafeHandler.HandlerUser {
    private ListView gradeList;
    private TextView ageText, enterButton, selectText, contextText,stepsText;
    private AgeAdapter ageAdapter;
    private MxrSafeHandler uiHandler;
    /**
     * Filled in onViewCreated; populateAgeList reads only the first 14 entries and writes the last
     * row itself.
     */
    private String[] ageValues = null;
    private List<String> ageItems = new ArrayList<>();
    private SelectAgeListener listener;
    private MaterialProgressBar progressBar;
    /**
     * Holds the login user ID read from MXRDBManager; a value of 0 makes requestUserAge fetch a
     * temporary ID.
     */
    private int uploadStatus;
    private RelativeLayout ageLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_age_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uploadStatus = MXRDBManager.getInstance(getActivity()).getLoginUserID();
        // uiHandler must exist before any click can reach submitAge, and ageValues must be set
        // before populateAgeList reads it.
        uiHandler = new MxrSafeHandler(this);
        ageValues = new String[]{"1", "2", "3", "4", "5", "6",
                "7", "8", "9", "10", "11", "12", "13", "14", "15"};
        populateAgeList();
        requestUserAge();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity does not implement
        // SelectAgeListener; listener is then used without a null check in onClick and
        // handleMessage.
        listener = (SelectAgeListener) activity;
        super.onAttach(activity);
    }

    private void initViews(View view) {
        ageLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_age);
        ageLayout.setOnClickListener(this);
        gradeList = (ListView) view.findViewById(R.id.lv_grade);
        ageText = (TextView) view.findViewById(R.id.age_text);
        enterButton = (TextView) view.findViewById(R.id.enter_main);
        progressBar = (MaterialProgressBar) view.findViewById(R.id.exam_progressBar);
        enterButton.setOnClickListener(this);
        enterButton.setTextColor(getResources().getColor(R.color.select_age_text));
        stepsText = (TextView) view.findViewById(R.id.select_texts);
        contextText = (TextView) view.findViewById(R.id.select_context);
        selectText = (TextView) view.findViewById(R.id.select_text);
        enterButton.setText(R.string.next_step);
    }

    private void requestUserAge() {
        if (uploadStatus == 0) {
            GetTemporaryId.getUserID(getActivity(), this);
        }
    }

    /**
     * The ID passed here is not kept by this fragment.
     */
    @Override
    public void onDetailSuccess(int userId) {
    }

    /**
     * Builds 15 rows: ages 1 to 14 with the year suffix, then 15 with the suffix and a plus sign,
     * so ageValues[14] is never read. Clearing first keeps rows from doubling if this runs again.
     * The adapter gets ageText's current text as its selected value.
     */
    private void populateAgeList() {
        ageItems.clear();
        for (int i = 0; i < ageValues.length - 1; i++) {
            ageItems.add(ageValues[i] + getString(R.string.select_age_year));
        }
        ageItems.add("15" + getString(R.string.select_age_year) + "+");
        ageAdapter = new AgeAdapter(getActivity(), ageItems, ageText.getText().toString(), this);
        gradeList.setAdapter(ageAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_grade_item:
                // Each row carries its age string, suffix included, as its view tag; the listener
                // is told before the adapter moves its highlight.
                TextView textView = (TextView) v.findViewById(R.id.tv_grade_item);
                String age = (String) textView.getTag();
                ageText.setText(age);
                listener.onAgeSelected();
                ageAdapter.setSelectedAge(ageText.getText().toString());
                break;
            case R.id.enter_main:
                // ageText still equal to the please_choose_age string means no row was picked, so
                // only a toast is shown and nothing is sent.
                if (ageText.getText().toString().equals(getString(R.string.please_choose_age))) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_choose_age)
                            , Toast.LENGTH_SHORT).show();
                } else {
                    // The bar is hidden again in handleMessage once a result code arrives.
                    progressBar.setVisibility(View.VISIBLE);
                    submitAge();
                }
                break;
        }
    }

    private void submitAge() {
        // Volley asks for the body when it sends the request, so the age is read from ageText at
        // that moment. A JSONException while parsing the header only prints its stack trace and
        // sends no message to the handler.
        JsonRequest request = new JsonRequest(Request.Method.POST,
                URLS.SAVE_AGE,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!ResponseChecker.hasError(response)) {
                            String header = response.optString("Header");
                            try {
                                // ErrCode is read from the "Header" field, which holds a JSON
                                // string. A nonzero code is handled as a failed upload (101).
                                int errorCode = Integer.parseInt(new JSONObject(header).
                                        getString("ErrCode"));
                                if (errorCode == 0) {
                                    uiHandler.sendEmptyMessage(100);
                                } else {
                                    uiHandler.sendEmptyMessage(101);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Errors flagged by ResponseChecker count as a failed upload.
                            uiHandler.sendEmptyMessage(101);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        uiHandler.sendEmptyMessage(101);
                        MXRDebug.print("error");
                    }
                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> param = new HashMap<>();
                // Stripping the year suffix turns a row like 7 plus suffix into "7" and the last
                // row into "15+".
                String age = ageText.getText().toString().replace(getString(R.string.select_age_year),
                        "");
                // the "15+" choice is sent as 16
                if (age.equals("15+")) {
                    age = "16";
                }
                param.put("age", age);
                return buildBody(param);
            }
        };
        RequestQueueManager.getInstance().add(request);
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs for both result codes: the age is saved under user_age in preferences and in the
        // database before the code is checked. Example: the last row is stored as "15+" and
        // reported to the listener as 15; the row for 7 is stored and reported as 7.
        String age = ageText.getText().toString().replace
                (getString(R.string.select_age_year), "");
        PreferenceUtil.putString(getActivity(), "user_age", age);
        MXRDBManager.getInstance(getActivity()).updateUserAge(age);
        progressBar.setVisibility(View.GONE);
        if (age.contains("+")) {
            age = "15";
        }
        listener.onAgeSaved(Integer.valueOf(age));
        switch (msg.what) {
            case 100:
                break;
            // Only a failed upload (101) sets upload_age in preferences to true; 100 changes
            // nothing more.
            case 101:
                PreferenceUtil.putBoolean(getActivity(), "upload_age", true);
                break;
        }
    }

    @Override
    public void onDetailFailed() {
        Log.i("TemporaryListener", "onDetailFailed=");
    }

    /**
     * Implemented by the host activity: onAgeSelected fires on each row tap, and onAgeSaved fires
     * after the server call ends, with 15 for the 15+ choice.
     */
    public interface SelectAgeListener {
        void onAgeSaved(int age);

        void onAgeSelected();
    }
}

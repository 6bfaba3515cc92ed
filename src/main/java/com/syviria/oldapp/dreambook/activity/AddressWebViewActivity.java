/*
 * Loads the stored receiver into three fields and saves an edited receiver back to the server. The
 * result starts as RESULT_CANCELED. It becomes RESULT_OK only after a save succeeds, just before
 * the screen finishes. Both requests run on the io scheduler and deliver on the main thread, where
 * the views are touched.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.oldapp.dreambook.R;
import com.syviria.user.api.UserApiService;
import com.syviria.user.model.entity.ReceiverInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's delivery address for VIP gifts: shows the stored receiver (name, phone, address)
 * and saves the edited one. Callers read the address again from the server once this screen
 * closes, so it finishes with RESULT_OK after a save and RESULT_CANCELED on back.
 */
@Route(path = "/oldApp/AddressWebViewActivity")
public class AddressWebViewActivity extends ToolbarActivity implements View.OnClickListener {

    /** sourceType of the receiver info when this screen saves it. */
    private static final int SOURCE_ADDRESS_PAGE = 1;

    private EditText mNameEdit;
    private EditText mPhoneEdit;
    private EditText mAddressEdit;
    private Button mSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        mNameEdit = (EditText) findViewById(R.id.address_name_edit);
        mPhoneEdit = (EditText) findViewById(R.id.address_phone_edit);
        mAddressEdit = (EditText) findViewById(R.id.address_detail_edit);
        mSaveButton = (Button) findViewById(R.id.address_save_btn);
        mSaveButton.setOnClickListener(this);
        // This is set before anything else, so leaving by back, or after a save that never
        // succeeds, reports cancelled.
        setResult(RESULT_CANCELED);
        loadReceiver();
    }

    /**
     * Fills the fields from the server when the answer arrives. setText replaces whatever the user
     * typed before then.
     */
    private void loadReceiver() {
        RetrofitClient.get().create(UserApiService.class).getReceiverInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ReceiverInfo>(this) {
                    @Override
                    public void onNext(ReceiverInfo receiverInfo) {
                        // The answer can arrive with no data or after the screen began finishing.
                        // In either case the fields are left alone.
                        if (receiverInfo == null || isFinishing()) {
                            return;
                        }
                        mNameEdit.setText(receiverInfo.getName());
                        mPhoneEdit.setText(receiverInfo.getPhone());
                        mAddressEdit.setText(receiverInfo.getAddress());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener, but other ids are ignored anyway.
        if (v.getId() != R.id.address_save_btn) {
            return;
        }
        String name = mNameEdit.getText().toString().trim();
        String phone = mPhoneEdit.getText().toString().trim();
        String address = mAddressEdit.getText().toString().trim();
        // Every field is checked after trimming, so a field of spaces counts as empty and nothing
        // is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
            Toast.makeText(this, R.string.address_incomplete, Toast.LENGTH_SHORT).show();
            return;
        }
        ReceiverInfo receiverInfo = new ReceiverInfo();
        receiverInfo.setName(name);
        receiverInfo.setPhone(phone);
        receiverInfo.setAddress(address);
        // Records which page saved the info. The value is fixed for this screen.
        receiverInfo.setSourceType(SOURCE_ADDRESS_PAGE);
        // The button stays disabled until the request completes, so repeated taps cannot send the
        // address twice.
        mSaveButton.setEnabled(false);
        RetrofitClient.get().create(UserApiService.class)
                .receiveAddressUpdate(new Gson().toJson(receiverInfo))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(this) {
                    // Set in onNext and read in onComplete. The answer's content is not used, only
                    // whether an answer arrived.
                    private boolean saved;

                    @Override
                    public void onNext(String response) {
                        saved = true;
                    }

                    @Override
                    public void onComplete() {
                        // Once the screen is finishing, the button and the result no longer
                        // matter.
                        if (isFinishing()) {
                            return;
                        }
                        mSaveButton.setEnabled(true);
                        // Only an answer followed by completion sets RESULT_OK and closes the
                        // screen. The caller then reads the address again.
                        if (saved) {
                            Toast.makeText(AddressWebViewActivity.this, R.string.address_saved, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }
}

/*
 * onClick checks the typed address and the network, then runs ConnectServerFacade.sendMail off the
 * main thread in an AsyncTask. onPostExecute reports the outcome and closes the screen only on
 * success.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.R;

/**
 * Sends the trial-reading mail of a book (extra "guid") to the address the user types in.
 */
public class MailSendActivity extends ToolbarActivity implements View.OnClickListener {

    private EditText mMailEdit;
    private Button mSendButton;
    private String mGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_send);
        mGuid = getIntent().getStringExtra("guid");
        mMailEdit = (EditText) findViewById(R.id.mail_address_edit);
        mSendButton = (Button) findViewById(R.id.mail_send_btn);
        mSendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.mail_send_btn) {
            return;
        }
        // Surrounding spaces are dropped before the address is checked and sent.
        final String email = mMailEdit.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.mail_address_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // A null answer from checkNetwork is taken as no connection, and nothing is sent.
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            Toast.makeText(this, R.string.mail_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled until the reply comes, so further taps cannot send the same mail again while
        // one is in flight.
        mSendButton.setEnabled(false);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return ConnectServerFacade.getInstance().sendMail(email, mGuid);
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                // The task can finish after the screen has begun closing; then the reply is
                // ignored.
                if (isFinishing()) {
                    return;
                }
                // Re-enabled before either outcome, so a failed send can be retried.
                mSendButton.setEnabled(true);
                if (sent) {
                    Toast.makeText(MailSendActivity.this, R.string.mail_send_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(MailSendActivity.this, R.string.mail_send_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}

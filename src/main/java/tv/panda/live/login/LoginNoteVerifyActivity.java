/*
 * Sends a code as soon as the screen opens and again on each tap of the resend text, which stays
 * disabled while a send is pending. When the input box reports a finished code, verify submits it.
 * Success returns RESULT_OK and finishes; failure clears the box and toasts the server's message.
 */
package tv.panda.live.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import tv.panda.live.res.view.InputBoxView;
import tv.panda.session.AppSession;

/**
 * Confirms a login the account server asked to verify: a code goes by SMS to the account's mobile,
 * and the typed code completes the login. The login screen goes on when this returns RESULT_OK.
 */
public class LoginNoteVerifyActivity extends Activity {
    TextView mPhoneTv;
    TextView mRegainTv;
    InputBoxView mVerifyCodeEdt;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_liblogin_activity_note_verify);
        unbinder = ButterKnife.bind(this);
        mPhoneTv.setText(getString(R.string.verify_phone, AppSession.getInstance().getVerifyMobile()));
        mVerifyCodeEdt.setOnInputFinishListener(this::verify);
        sendCode();
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Only the resend text acts here; any other view id is ignored.
     */
    void onClick(View view) {
        if (view.getId() == R.id.tv_verify_regain) {
            sendCode();
        }
    }

    private void sendCode() {
        // Re-enabled by both callbacks, so taps cannot start a second send while one is pending.
        mRegainTv.setEnabled(false);
        AppSession.getInstance().sendVerifyCode(getApplicationContext(), new AppSession.LoginCallback() {
            @Override
            public void onSuccess() {
                // A null field marks a screen whose views are gone, so a late answer neither
                // touches views nor shows a toast.
                if (mRegainTv == null) {
                    return;
                }
                mRegainTv.setEnabled(true);
                Toast.makeText(LoginNoteVerifyActivity.this, R.string.verify_code_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String code, String msg) {
                if (mRegainTv == null) {
                    return;
                }
                mRegainTv.setEnabled(true);
                Toast.makeText(LoginNoteVerifyActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void verify(String code) {
        AppSession.getInstance().verify(getApplicationContext(), code, new AppSession.LoginCallback() {
            @Override
            public void onSuccess() {
                // RESULT_OK is the only result this screen sets, so backing out leaves the default
                // RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errno, String msg) {
                if (mVerifyCodeEdt == null) {
                    return;
                }
                // Clearing the box readies it for a fresh code after a rejected one.
                mVerifyCodeEdt.setText("");
                Toast.makeText(LoginNoteVerifyActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

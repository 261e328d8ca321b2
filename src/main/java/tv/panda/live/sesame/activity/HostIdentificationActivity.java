/*
 * Collects the applicant's name, ID card number and live category, checks them locally and sends
 * them with LiveInfoBiz.applyHost. The category comes back from ApplyLiveTypeActivity through
 * onActivityResult, which stores its id in categoryId and shows its name. submit checks the name,
 * then the card, then the category, and shows a toast for the first that fails. A complete form
 * disables the button. On success the result screen replaces this one; on failure the button is
 * enabled again and the server's message is shown.
 */
package tv.panda.live.sesame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.Locale;

import butterknife.ButterKnife;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.sesame.R;

/**
 * The real-name form: name, ID card number and live category; a complete form is sent and the
 * result screen follows.
 */
public class HostIdentificationActivity extends AppCompatActivity {
    private static final String TAG = "HostIdentification";
    /**
     * Request code for the category picker; onActivityResult ignores results that carry any other
     * code.
     */
    static final int REQUEST_TYPE = 1;
    AppCompatButton mBtnSubmit;
    AppCompatEditText mEdCardId;
    AppCompatEditText mEdName;
    AppCompatTextView mTvCategory;
    RelativeLayout mRlCategoryLayout;
    /**
     * Null until a category is picked, and submit refuses the form while it stays null.
     */
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libsesame_activity_host_identification);
        ButterKnife.bind(this);
    }

    public void onClick(View view) {
        if (view == mRlCategoryLayout) {
            startActivityForResult(new Intent(this, ApplyLiveTypeActivity.class), REQUEST_TYPE);
        } else if (view == mBtnSubmit) {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TYPE && resultCode == RESULT_OK && data != null) {
            categoryId = data.getStringExtra(ApplyLiveTypeActivity.EXTRA_TYPE_ID);
            mTvCategory.setText(data.getStringExtra(ApplyLiveTypeActivity.EXTRA_TYPE_NAME));
        }
    }

    /**
     * A mainland ID card number: 17 digits and a check character (a digit or X) that the ISO 7064
     * MOD 11-2 sum of the 17 digits gives.
     */
    static boolean isIdCardNumber(String number) {
        // The pattern fixes the length at 18 and allows X only in the last place, so the loop
        // below can read the first 17 characters as digits.
        if (!number.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        // The remainder indexes the check table: a sum of 24 gives 24 % 11 = 2, so the last
        // character must be X, and a remainder of 0 requires 1.
        return "10X98765432".charAt(sum % 11) == number.charAt(17);
    }

    private void submit() {
        String name = String.valueOf(mEdName.getText()).trim();
        // Uppercasing lets a lowercase x pass the check and is the form that gets sent; Locale.US
        // keeps the case mapping independent of the device language.
        String idCard = String.valueOf(mEdCardId.getText()).trim().toUpperCase(Locale.US);
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.pl_libsesame_name_empty, Toast.LENGTH_SHORT).show();
        } else if (!isIdCardNumber(idCard)) {
            Toast.makeText(this, R.string.pl_libsesame_card_invalid, Toast.LENGTH_SHORT).show();
        } else if (categoryId == null) {
            Toast.makeText(this, R.string.pl_libsesame_category_empty, Toast.LENGTH_SHORT).show();
        } else {
            // Disabled while the request is out, so a second tap cannot send the form twice.
            mBtnSubmit.setEnabled(false);
            LiveInfoBiz.getInstance().applyHost(this, TAG, name, idCard, categoryId, new LiveInfoBiz.DataCallback() {
                @Override
                public void onData(JSONObject data) {
                    startActivity(new Intent(HostIdentificationActivity.this, HostResultActivity.class));
                    finish();
                }

                @Override
                public void onFailure(String errno, String errmsg) {
                    mBtnSubmit.setEnabled(true);
                    Toast.makeText(HostIdentificationActivity.this, getString(R.string.pl_libsesame_submit_failed, errmsg), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

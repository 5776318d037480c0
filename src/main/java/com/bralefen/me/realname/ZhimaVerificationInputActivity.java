package com.bralefen.me.realname;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.bralefen.base.BaseActivity;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

/**
 * First step of the Zhima (Alipay) real-name verification: the user's name and ID card number.
 * A valid pair is handed back (RESULT_OK with "name" and "idcard"); the caller's verification page
 * goes on from there. The step is offered only where the Alipay app is installed.
 */
public class ZhimaVerificationInputActivity extends BaseActivity {

    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isSupported(PackageManager packageManager) {
        if (packageManager == null) {
            return false;
        }
        try {
            packageManager.getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** An 18-character resident ID: 17 digits and the ISO 7064 mod 11-2 check character. */
    public static boolean isValidIdCard(String id) {
        if (id == null || id.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == CHECK_CODES[sum % 11];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_input_me);
        EditText name = (EditText) findViewById(R.id.realname_name_me);
        EditText idCard = (EditText) findViewById(R.id.realname_idcard_me);
        findViewById(R.id.realname_submit_me).setOnClickListener(v -> {
            String n = name.getText().toString().trim();
            String id = idCard.getText().toString().trim();
            if (TextUtils.isEmpty(n)) {
                ToastUtils.showToast(this, getString(R.string.realname_bad_name_me));
                return;
            }
            if (!isValidIdCard(id)) {
                ToastUtils.showToast(this, getString(R.string.realname_bad_idcard_me));
                return;
            }
            Intent result = new Intent();
            result.putExtra("name", n);
            result.putExtra("idcard", id.toUpperCase());
            setResult(RESULT_OK, result);
            finish();
        });
    }
}

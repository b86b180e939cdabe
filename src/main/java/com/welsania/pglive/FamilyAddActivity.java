/*
 * Form for inviting a family member by name and phone. The OK button and the Done key on the phone
 * field both read the two fields and send them to the server with the user's token. On code 200 or
 * 418, the activity returns the phone, name and server message to its caller, with the code as the
 * result code, and closes. Any other reply keeps the form open.
 */
package com.welsania.pglive;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welsania.pglive.api.response.XDefaultResponse;
import com.welsania.pglive.network.ApiClient;

import common.base.ui.BaseActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/////////////////////////////////////////////////////////////////////////////////////
// Describe : 添加家庭成员
/////////////////////////////////////////////////////////////////////////////////////
public class FamilyAddActivity extends BaseActivity {

    /**
     * Bound in initViews and read at submit time; nothing checks the values before sending.
     */
    EditText nameInput;
    EditText phoneInput;

    private void onSubmitClick(View v) {
        String name = nameInput.getText().toString();
        String phone = phoneInput.getText().toString();
        addFamilyMember(phone, name);
    }

    /**
     * Returns false even after submitting, so the keyboard's own Done handling still runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String name = nameInput.getText().toString();
            String phone = phoneInput.getText().toString();
            addFamilyMember(phone, name);
        }
        return false;
    }

    /**
     * Takes phone first, then name; callers pass them in that order.
     */
    private void addFamilyMember(String phone, String name) {
        ApiClient.getInstance().addFamily(getToken(), phone, name).enqueue(new Callback<XDefaultResponse>() {
            @Override
            public void onResponse(Call<XDefaultResponse> call, Response<XDefaultResponse> response) {
                XDefaultResponse body = response.body();
                // Retrofit gives a null body for non-2xx HTTP replies; those are dropped with no
                // message.
                if (body == null) {
                    return;
                }
                // Both codes close the screen; the caller tells them apart by result code.
                if (body.getCode() == 200 || body.getCode() == 418) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("phone", phone);
                    resultIntent.putExtra("name", name);
                    resultIntent.putExtra("message", body.getMessage());
                    // The server code itself is the result code, so the caller must compare
                    // against 200 and 418, not RESULT_OK.
                    setResult(body.getCode(), resultIntent);
                    finish();
                } else {
                    // Other codes keep the screen open and pass the server message to showMessage.
                    showMessage(body.getMessage());
                }
            }

            @Override
            public void onFailure(Call<XDefaultResponse> call, Throwable th) {
                // A network failure is only printed; the user sees nothing and can submit again.
                th.printStackTrace();
            }
        });
    }

    public void initViews() {
        setupToolbar(true, "邀请家庭成员");

        nameInput = findViewById(R.id.editName);
        phoneInput = findViewById(R.id.editPhone);

        (findViewById(R.id.btnOK)).setOnClickListener(view -> onSubmitClick(view));

        // Done on the phone field submits just like the OK button.
        phoneInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_add);

        initViews();

    }

}

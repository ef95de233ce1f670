/*
 * Lets the user edit the nickname of a UserInfo passed in the launching intent and save it through
 * UserApi. Every text change invalidates the options menu, so onPrepareOptionsMenu decides again
 * whether the save item is enabled. Tapping save runs saveNickname, which validates the text and
 * sends the update; on success it stores the user through UserManager and closes the screen.
 */
package com.alroza.xinfeng.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.util.KeyboardUtils;
import com.alroza.xinfeng.util.NetworkUtil;
import com.alroza.xinfeng.util.RelativeTimeUtils;
import com.briroza.core.base.ToolbarStatusBarActivity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 编辑昵称
 */
public class UserInfoEditActivity extends ToolbarStatusBarActivity {

    private UserInfo userInfo;
    private EditText nicknameEdit;
    private String originalNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);

        // Without a UserInfo extra the screen finishes at once, because the prefill and save steps
        // both read it.
        if (getIntent() != null) {
            userInfo = (UserInfo) getIntent().getSerializableExtra("bundle_key_user_info");
            if (userInfo == null) {
                finish();
                return;
            }
        }

        // This click only hides the soft keyboard; it leaves the text as it is.
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(v);
            }
        });
        nicknameEdit = findViewById(R.id.input);
        originalNickname = userInfo.getNickName();
        if (!TextUtils.isEmpty(originalNickname)) {
            nicknameEdit.setText(originalNickname);
            // Moves the cursor to the end of the prefilled name.
            nicknameEdit.setSelection(nicknameEdit.length());
        }
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leads to onPrepareOptionsMenu, so the save item follows the current text.
                invalidateOptionsMenu();
            }
        });
        // Posted with a 100 ms delay, so the keyboard request runs on a later main-thread pass
        // after onCreate has returned, not during it.
        nicknameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(nicknameEdit);
            }
        }, 100);
    }

    private void saveNickname() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.show("当前无网络");
            return;
        }
        // The checks run in order and stop at the first failure with a toast: network first, then
        // empty after trimming, then length below 2 or above 22, then special characters.
        String nickname = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show("请输入您的昵称");
            return;
        }
        if (nickname.length() < 2 || nickname.length() > 22) {
            ToastUtils.show("限制2-20个字符");
            return;
        }
        if (RelativeTimeUtils.containsSpecialChars(nickname)) {
            ToastUtils.show("请不要输入非法字符");
            return;
        }
        // The new name is set on the UserInfo before the request, but UserManager persists it only
        // in onSuccess, which also closes the screen; on failure the screen stays open.
        userInfo.setNickName(nickname);
        UserApi.updateUserInfo(nickname, userInfo.getStandard(), new ApiCallback<ApiResponse>() {
            @Override
            public void handleFailure(Call<ApiResponse> call, Throwable err) {
                super.handleFailure(call, err);
                ToastUtils.show("保存失败");
            }

            @Override
            public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                super.onSuccess(call, response);
                UserManager.getInstance().saveUserInfo(userInfo);
                ToastUtils.show("保存成功");
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            saveNickname();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_save);
        menuItem.setTitle("保存");
        String inputStr = nicknameEdit.getText().toString();
        // Tests the untrimmed text, so with an original of "ab", typing "ab " enables save even
        // though saveNickname trims it back to the original.
        if (!TextUtils.isEmpty(inputStr) && inputStr.length() >= 2 && !inputStr.equals(originalNickname)) {
            menuItem.setEnabled(true);
        } else {
            menuItem.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public int getToolbarTitleResId() {
        return R.string.user_info_edit_nick_name;
    }
}

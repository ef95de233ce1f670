package com.alroza.xinfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.model.UserLoggedInfo;
import com.briroza.core.net.ApiRequester;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Response;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String PHONE = "13800138000";

    private BackendServer backend;
    private final ApiRequester api = new ApiRequester();

    /** Records what the app's callback was given. */
    static class Result<T> extends ApiCallback<ApiResponse<T>> {
        T data;
        String error;
        boolean done;

        @Override
        public void onSuccess(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
            data = response.body().data;
            done = true;
        }

        @Override
        public void onError(String errMsg) {
            error = errMsg;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
        UserManager.getInstance().logout();
    }

    private UserLoggedInfo signIn() throws Exception {
        Result<Object> code = new Result<>();
        api.getVerifyCode(PHONE, 1, (Result) code);
        Hosts.await(() -> code.done);
        assertNull(code.error);
        Result<UserLoggedInfo> login = new Result<>();
        api.loginByPhone(PHONE, 1, backend.issuedCode(PHONE), login);
        Hosts.await(() -> login.done);
        assertNull(login.error);
        UserManager.getInstance().updateLoggedInfo(login.data);
        return login.data;
    }

    @Test
    public void signsInWithTheIssuedCodeAndKeepsTheSessionAcrossAReload() throws Exception {
        UserLoggedInfo logged = signIn();
        Result<UserInfo> info = new Result<>();
        api.getUserInfo(logged.getUid(), info);
        Hosts.await(() -> info.done);
        assertNull(info.error);
        assertEquals(PHONE, info.data.getPhone());
        UserManager.getInstance().saveUserInfo(info.data);

        Hosts.forgetSession();
        assertFalse(UserManager.getInstance().isLoggedIn());
        UserManager.getInstance().loadFromPrefs();
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(logged.getUid(), UserManager.getInstance().getUid());
        assertEquals(PHONE, UserManager.getInstance().getUserInfo().getPhone());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheBackendsError() throws Exception {
        Result<Object> code = new Result<>();
        api.getVerifyCode(PHONE, 1, (Result) code);
        Hosts.await(() -> code.done);
        String wrong = backend.issuedCode(PHONE).equals("000000") ? "111111" : "000000";
        Result<UserLoggedInfo> login = new Result<>();
        api.loginByPhone(PHONE, 1, wrong, login);
        Hosts.await(() -> login.done);
        assertNull(login.data);
        assertNotNull(login.error);
        assertNotEquals("网络请求失败", login.error);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void anExpiredLoginEndsTheSessionWithoutReportingTheError() throws Exception {
        UserLoggedInfo logged = signIn();
        assertTrue(UserManager.getInstance().isLoggedIn());
        backend.expireToken(logged.getUid());
        Result<UserInfo> info = new Result<>();
        api.getUserInfo(logged.getUid(), info);
        Hosts.await(() -> !UserManager.getInstance().isLoggedIn());
        assertFalse(info.done);
    }
}

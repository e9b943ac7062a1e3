/*
 * Login screen. onClick checks that both fields are filled, sends them through
 * BulbRequestCentre.requestLogin and waits for a Token. On a token with ret "1" it builds an
 * Account from the typed email and password plus the token's open id and token, marks the
 * application as logged in, posts CODE_LOGIN_SUCCEED and closes. A rejected reply or a network
 * error only shows a toast and leaves the form open.
 */
package net.obdatix.obdatix.ui.user.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.event.BaseEventModel;
import net.obdatix.obdatix.event.BulbEvent;
import net.obdatix.obdatix.model.Token;
import net.obdatix.obdatix.mvp.base.BaseActivity;
import net.obdatix.obdatix.request.BulbRequestCentre;
import net.obdatix.obdatix.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in with email and password. On success the account goes to HiBulbApplication and
 * CODE_LOGIN_SUCCEED is posted; MainActivity.loginSucceed stores it in the database.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etLoginEmail;
    private EditText etLoginPassword;
    private Button btnLogin;

    /**
     * from names what the caller was about to do ("login", "manager", "adddevice"). Every caller
     * is back on its own screen after the login, so it is not used here.
     */
    public static void start(Context context, String from) {
        // The intent carries no extras, so the screen behaves the same for every caller.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initHolder() {
        setSubPageTitle(getString(R.string.login), true);
        etLoginEmail = (EditText) findViewById(R.id.et_login_email);
        etLoginPassword = (EditText) findViewById(R.id.et_login_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
    }

    @Override
    public void initListener() {
        super.initListener();
        btnLogin.setOnClickListener(this);
    }

    /**
     * Nothing to load; the form starts from its layout.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // The email is trimmed but the password is sent as typed, so leading or trailing spaces in
        // the password count.
        final String email = etLoginEmail.getText().toString().trim();
        final String password = etLoginPassword.getText().toString();
        if (email.isEmpty()) {
            etLoginEmail.setError("Please enter your email");
            return;
        }
        if (password.isEmpty()) {
            etLoginPassword.setError("Please enter your password");
            return;
        }
        BulbRequestCentre.requestLogin(email, password, new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                // Retrofit gives a null body for a non-2xx reply, so such a reply gets the same
                // toast as a rejected login.
                Token token = response.body();
                // Only ret "1" is a login; anything else is a wrong email or password.
                if (token == null || !"1".equals(token.getRet())) {
                    ToastUtil.showToast(LoginActivity.this, R.string.connectfail);
                    return;
                }
                Account account = new Account();
                account.setEmail(email);
                account.setPassword(password);
                account.setOpen_id(token.getOpen_id());
                account.setToken(token.getToken());
                account.setIsLogin(true);
                HiBulbApplication application = (HiBulbApplication) getApplication();
                // The login flag and the account are set before the event is posted, so handlers
                // of CODE_LOGIN_SUCCEED already find them on the application.
                application.setLogin(true);
                application.setAccount(account);
                BulbEvent.sendEvent(new BaseEventModel(BulbEvent.CODE_LOGIN_SUCCEED));
                finish();
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                // Retrofit calls this for transport or conversion failures, such as no connection
                // or an unparseable body, and not for HTTP error codes.
                ToastUtil.showToast(LoginActivity.this, R.string.no_network);
            }
        });
    }
}

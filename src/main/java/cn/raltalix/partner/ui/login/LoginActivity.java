/*
 * Runs the merchant login screen. On creation it checks stored privacy consent and shows a consent
 * dialog when needed, then wires the phone, code and password fields to a view model that
 * validates input and enables the login button. Login and code requests are posted as JSON maps
 * directly through HttpClient, and their callbacks update the same progress bar, button and error
 * label. A successful login stores the token, mobile and user id in the "login" preferences,
 * registers the user id as a push alias, and finishes with RESULT_OK. Push alias timeouts are
 * retried through a Handler one minute later.
 */
package cn.raltalix.partner.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.http.HttpClient;
import app.ui.login.ItemState;
import app.ui.login.LoginViewModel;
import app.ui.login.LoginViewModelFactory;
import core.base.app.ui.login.PrivacyDialog;
import app.ui.login.TitledItem;
import app.ui.login.ValidationResult;

import core.base.app.util.PreferenceUtil;
import core.base.app.util.VersionUtil;
import core.base.app.view.StatusBarHelper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.raltalix.partner.MainActivity;
import cn.raltalix.partner.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Activity that owns all login UI state, so the views captured in onCreate's listeners stay valid
 * only while this instance lives.
 */
@SuppressLint({"MissingInflatedId", "CutPasteId", "HandlerLeak"})
public class LoginActivity extends AppCompatActivity {

    // Built in onCreate with LoginViewModelFactory; its LiveData drives button enablement, field
    // errors and the ItemState result path.
    public LoginViewModel viewModel;

    // Preference key for the boolean consent flag, read in checkPrivacy and written by both dialog
    // buttons.
    public String privacyKey = "sp_privacy";

    // Preference key for the app version code under which consent was last answered, so a new
    // build can prompt again.
    public String versionCodeKey = "sp_version_code";

    // Current app version code, filled by checkPrivacy and later written by the dialog buttons, so
    // checkPrivacy must run before either button is tapped.
    public long versionCode;

    // Version code last saved under versionCodeKey; reads as 0 when nothing has been stored yet.
    public long savedVersionCode;

    public boolean privacyAccepted = false;

    // Path appended to the service base URL for the login POST in the login button handler.
    public String loginPath = "/merchant/mtMerchant/mobile/login/verify";

    // Path appended to the service base URL for the code request POST.
    public String captchaPath = "/merchant/mtMerchant/mobile/login/captcha";

    public TextView switchModeView;

    // Label for server-side messages; made visible on a failed login or code request, hidden when
    // a new code is requested.
    public TextView errorView;

    public Button requestCodeButton;

    public String logTag = LoginActivity.class.getName();


    // Prompts whenever consent is missing or was given under another version. Example: first run
    // reads savedVersionCode 0 while versionCode is, say, 12, so 0 != 12 shows the dialog even
    // though the flag is also false.
    public final void checkPrivacy() {
        versionCode = VersionUtil.getVersionCode(this);
        savedVersionCode = (long) PreferenceUtil.getPreference(this, versionCodeKey, 0L);

        privacyAccepted = (boolean) PreferenceUtil.getPreference(this, privacyKey, false);
        if (!privacyAccepted || savedVersionCode != versionCode) {

            showPrivacyDialog();
        } else {
            Log.i(logTag, getString(R.string.confirmed));
        }
    }

    // Takes a string resource id; the Integer is unboxed into Toast.makeText's int resource
    // overload, so a null argument would fail there.
    public final void toastMessage(Integer resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    // Builds the consent dialog with two clickable phrases in the policy text. Both phrases must
    // occur in R.string.login_policy; indexOf gives -1 otherwise, and setSpan rejects a negative
    // start.
    public final void showPrivacyDialog() {
        PrivacyDialog dialog = new PrivacyDialog(LoginActivity.this);

        TextView content = dialog.findViewById(R.id.tv_privacy_tips);
        TextView exitBtn = dialog.findViewById(R.id.btn_exit);
        TextView enterBtn = dialog.findViewById(R.id.btn_enter);
        // The dialog is shown before its text and width are set; the later setAttributes call
        // still resizes the window that is already on screen.
        dialog.show();

        String policyText = getResources().getString(R.string.login_policy);
        String termsPhrase = getResources().getString(R.string.privacy_tips_key1);
        String privacyPhrase = getResources().getString(R.string.privacy_tips_key2);
        int termsIndex = policyText.indexOf(termsPhrase);
        int privacyIndex = policyText.indexOf(privacyPhrase);

        // 创建一个 SpannableString对象
        SpannableString spannableString = new SpannableString(policyText);
        // Each phrase gets the same range three times: blue color, 20dp size and a click handler.
        // SPAN_EXCLUSIVE_INCLUSIVE makes the span grow over text inserted at its end.
        spannableString.setSpan(
                new ForegroundColorSpan(
                        getResources().getColor(R.color.colorBlue)),
                termsIndex, termsIndex + termsPhrase.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        );
        spannableString.setSpan(
                new ForegroundColorSpan(
                        getResources().getColor(R.color.colorBlue)),
                privacyIndex, privacyIndex + privacyPhrase.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        );
        // 设置字体大小（绝对值,单位：dp）
        spannableString.setSpan(
                new AbsoluteSizeSpan(20, true),
                termsIndex, termsIndex + termsPhrase.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        );
        spannableString.setSpan(
                new AbsoluteSizeSpan(20, true),
                privacyIndex, privacyIndex + privacyPhrase.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        );
        // 设置超链接
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 在此处理点击事件
                Intent intent = new Intent(getApplicationContext(), TermsActivity.class);
                // Opens the terms screen on top of the dialog without dismissing it, so the user
                // comes back to the same prompt.
                startActivity(intent);
            }

            // 去掉下划线
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, termsIndex, termsIndex + termsPhrase.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 在此处理点击事件
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            // 去掉下划线
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacyIndex, privacyIndex + privacyPhrase.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // 消除点击后文本的颜色变化
        content.setHighlightColor(Color.TRANSPARENT);
        // 使用 LinkMovementMethod 让点击事件生效
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置文本内容
        content.setText(spannableString);

        Display d = getWindowManager().getDefaultDisplay();
        // Sets the dialog to 80% of the display width. Example: a 1080 px wide display gives
        // (int)(1080 * 0.8) = 864 px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);

        // 拒绝事件
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The current version code is saved even when consent is refused. Because the flag
                // is stored as false, checkPrivacy still shows the dialog on the next launch.
                PreferenceUtil.putPreference(
                        LoginActivity.this,
                        versionCodeKey,
                        versionCode
                );
                PreferenceUtil.putPreference(
                        LoginActivity.this,
                        privacyKey,
                        false
                );
                // Goes to MainActivity with the "exist" extra; FLAG_ACTIVITY_CLEAR_TOP removes
                // activities above an existing MainActivity in the task.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // 标记此次为从拒绝隐私政策锁定界面进入主界面
                intent.putExtra("exist", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // 接受事件
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting stores true together with this version code, so checkPrivacy stays
                // quiet until the version code changes.
                dialog.dismiss();
                PreferenceUtil.putPreference(
                        LoginActivity.this,
                        versionCodeKey,
                        versionCode
                );
                PreferenceUtil.putPreference(
                        LoginActivity.this,
                        privacyKey,
                        true
                );
            }
        });
    }

    // Appends the item's title to the localized welcome text and shows it as a long toast.
    public final void showWelcomeToast(TitledItem model) {

        String welcome = getString(R.string.welcome) + model.getTitle();
        Toast.makeText(getApplicationContext(), welcome, Toast.LENGTH_LONG).show();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the consent dialog can open while the login layout is
        // still being attached.
        checkPrivacy();
        setContentView(R.layout.activity_login);

        // ViewModelProviders keeps the same LoginViewModel across configuration changes of this
        // activity.
        viewModel = ViewModelProviders.of(this, new LoginViewModelFactory()).get(LoginViewModel.class);

        final EditText usernameEditText = findViewById(R.id.username);
        final EditText verifyCodeEditText = findViewById(R.id.code);
        final EditText passwordEditText = findViewById(R.id.password);
        switchModeView = findViewById(R.id.usePassword);
        final Button loginButton = findViewById(R.id.login);
        errorView = findViewById(R.id.error);
        requestCodeButton = findViewById(R.id.login_request_code_btn);
        final ProgressBar loadingProgressBar = findViewById(R.id.loading);

        StatusBarHelper.setStatusBar(this, false, false);
        StatusBarHelper.setLightMode(true, this);
        getSupportActionBar().hide();

        // The login button is enabled only while the last validation succeeded. Errors are only
        // set here, never cleared, so an old field error stays until the EditText clears it
        // itself.
        viewModel.getValidationResult().observe(this, new Observer<ValidationResult>() {
            @Override
            public void onChanged(ValidationResult validationResult) {
                if (validationResult == null) {
                    return;
                }
                loginButton.setEnabled(validationResult.isSuccess());
                if (validationResult.getUsernameError() != null) {
                    usernameEditText.setError(getString(validationResult.getUsernameError()));
                }
                if (validationResult.getPasswordError() != null) {
                    passwordEditText.setError(getString(validationResult.getPasswordError()));
                }
                if (validationResult.getCodeError() != null) {
                    verifyCodeEditText.setError(getString(validationResult.getCodeError()));
                }
            }
        });

        // Login result from the view model: a non-null result code is shown as a toast and the
        // screen stays open; otherwise an optional welcome toast is shown, RESULT_OK is set and
        // the activity finishes.
        viewModel.getItemState().observe(this, new Observer<ItemState>() {
            @Override
            public void onChanged(ItemState loginState) {
                if (loginState == null) {
                    return;
                }
                loadingProgressBar.setVisibility(View.GONE);
                if (loginState.getResultCode() != null) {
                    toastMessage(loginState.getResultCode());
                    return;
                }
                if (loginState.getItem() != null) {
                    showWelcomeToast(loginState.getItem());
                }
                setResult(Activity.RESULT_OK);

                //Complete and destroy login activity once successful
                finish();
            }
        });

        // Shared watcher that revalidates all three fields after every edit; it is attached only
        // to the password and code fields, not to the username.
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewModel.validateLogin(
                        usernameEditText.getText().toString(),
                        passwordEditText.getText().toString(),
                        verifyCodeEditText.getText().toString()
                );
            }
        };

        usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Password and code fields each revalidate on every edit and again when they lose focus.
        passwordEditText.addTextChangedListener(watcher);
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    viewModel.validateLogin(
                            usernameEditText.getText().toString(),
                            passwordEditText.getText().toString(),
                            verifyCodeEditText.getText().toString()
                    );
                }
            }
        });
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Done key acts like pressing login. Returning false lets the editor still
                // run its default handling for the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButton.performClick();
                }
                return false;
            }
        });

        verifyCodeEditText.addTextChangedListener(watcher);
        verifyCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    viewModel.validateLogin(
                            usernameEditText.getText().toString(),
                            passwordEditText.getText().toString(),
                            verifyCodeEditText.getText().toString()
                    );
                }
            }
        });
        verifyCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButton.performClick();
                }
                return false;
            }
        });
        // Disables the button and shows progress until the callback's finally block restores them,
        // which blocks double submits while a request is in flight.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButton.setEnabled(false);
                loadingProgressBar.setVisibility(View.VISIBLE);

                String mobile = usernameEditText.getText().toString();
                String captcha = verifyCodeEditText.getText().toString();
                String pwd = passwordEditText.getText().toString();


                Map<String, String> postData = new HashMap<>();
                postData.put("mobile", mobile);
                // Only one credential is sent: the code when the code field is visible, otherwise
                // the password when that field is visible. So the mode set by switchModeView
                // decides the request body.
                if (verifyCodeEditText.getVisibility() == View.VISIBLE) {
                    postData.put("captcha", captcha);
                } else if (passwordEditText.getVisibility() == View.VISIBLE) {
                    postData.put("pwd", pwd);
                }

                // The login goes straight to the server through HttpClient; the view model's
                // ItemState path is not used by this button.
                HttpClient.postJson(
                        "POST",
                        "https://service.example/market" + loginPath,
                        postData,
                        new HttpClient.StringCallback() {
                            @Override
                            public void onError(int errCode, Exception error) {
                                // Handle error
                                Log.e("LoginActivity", "onFailure: " + error.getMessage());
                                // 处理登录失败逻辑
                                loadingProgressBar.setVisibility(View.GONE);
                                loginButton.setEnabled(true);
                                Toast.makeText(
                                        getApplicationContext(),
                                        "登录失败",
                                        Toast.LENGTH_SHORT
                                ).show();
                            }

                            @Override
                            public void onSuccess(String body) {
                                Log.i("LoginActivity", "onSuccess: " + body);
                                // Any exception while parsing or reading fields is logged and
                                // shown as a failed login. The finally block still hides the
                                // progress bar and re-enables the button.
                                try {
                                    // Handle success
                                    // 解析HTTP响应
                                    JSONObject json = JSON.parseObject(body);
                                    // A missing "success" field gives null, and unboxing it in the
                                    // if below throws, which ends in the catch block's failure
                                    // toast.
                                    Boolean success = json.getBoolean("success");
                                    String msg = json.getString("message");

                                    JSONObject result = json.getJSONObject("result");
                                    // On failure the server message goes both to the error label
                                    // and to a toast.
                                    if (!success) {
                                        errorView.setText(msg);
                                        errorView.setVisibility(View.VISIBLE);
                                        Toast.makeText(
                                                getApplicationContext(),
                                                msg,
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    } else {
                                        // 处理登录成功逻辑
                                        String token = result.getString("token");
                                        String userId = result.getString("id");
                                        // Token, mobile and user id go to private preferences
                                        // named "login" through apply, which writes to disk in the
                                        // background.
                                        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
                                        sharedPreferences.edit()
                                                .putString("token", token)
                                                .putString("mobile", mobile)
                                                .putString("user_id",userId)
                                                .apply();
                                        // 以用户 id 作为推送别名
                                        JPushInterface.setAliasAndTags(getApplicationContext(), userId, null, aliasCallback);

                                        // 登录成功，结束当前界面
                                        setResult(Activity.RESULT_OK);
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "登录成功",
                                                Toast.LENGTH_SHORT
                                        ).show();

                                        // RESULT_OK is set before finish so the calling activity
                                        // receives it.
                                        finish();
                                    }
                                } catch (Exception e) {
                                    Log.e("登录失败", String.valueOf(e.getMessage()));
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "登录失败",
                                            Toast.LENGTH_SHORT
                                    ).show();
                                } finally {
                                    loadingProgressBar.setVisibility(View.GONE);
                                    loginButton.setEnabled(true);
                                }
                            }
                        });

            }
        });


        // 请求验证码
        requestCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking first hides any old server error and revalidates so field errors show,
                // then continues only for an 11-character trimmed phone number.
                String mobile = usernameEditText.getText().toString();
                errorView.setVisibility(View.GONE);
                viewModel.validateLogin(
                        usernameEditText.getText().toString(),
                        passwordEditText.getText().toString(),
                        verifyCodeEditText.getText().toString()
                );
                // 手机号须为11位
                if (mobile != null && !mobile.trim().isEmpty() && mobile.trim().length() == 11) {
                    // 60-second countdown with one-second ticks that keeps the button disabled.
                    // Example: 59000 ms left shows 59 seconds in the label; onFinish re-enables it
                    // with a resend label.
                    final CountDownTimer timer = new CountDownTimer(60000L, 1000L) {
                        @Override
                        public void onFinish() {
                            requestCodeButton.setEnabled(true);
                            requestCodeButton.setText("重新发送");
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            requestCodeButton.setEnabled(false);
                            requestCodeButton.setText("已发送(" + millisUntilFinished / 1000L + ")");
                        }
                    }.start();

                    // The request body holds only the mobile number, read again from the field.
                    Map<String, String> postData = new HashMap<>();
                    postData.put("mobile", usernameEditText.getText().toString());

                    HttpClient.postJson(
                            "POST",
                            "https://service.example/market" + captchaPath,
                            postData,
                            new HttpClient.StringCallback() {
                                @Override
                                public void onError(int errCode, Exception error) {
                                    Log.e("LoginActivity", "onFailure: " + error.getMessage());
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "发送验证码失败",
                                            Toast.LENGTH_SHORT
                                    ).show();
                                    // A transport error cancels the countdown, so its onFinish
                                    // does not overwrite this retry label, and the button becomes
                                    // clickable at once.
                                    requestCodeButton.setEnabled(true);
                                    requestCodeButton.setText("验证码发送失败，点击重试");
                                    timer.cancel();
                                }

                                @Override
                                public void onSuccess(String body) {
                                    Log.e("LoginActivity", "onSuccess: " + body);
                                    JSONObject json = JSON.parseObject(body);
                                    // The code is read as text and compared with "200"; any other
                                    // value, including a missing one, counts as failure and stops
                                    // the countdown. On success the countdown keeps running.
                                    if (!"200".equals(json.getString("code"))) {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "发送验证码失败",
                                                Toast.LENGTH_SHORT
                                        ).show();
                                        requestCodeButton.setEnabled(true);
                                        requestCodeButton.setText("验证码发送失败，点击重试");
                                        errorView.setText(json.getString("message"));
                                        errorView.setVisibility(View.VISIBLE);
                                        timer.cancel();
                                    }
                                }
                            });
                }
            }
        });

        // 切换验证码登录与密码登录
        switchModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between code and password modes by swapping which field and button are
                // visible. The hidden field is emptied so its text is not kept, and clearing it
                // fires the shared watcher, which revalidates.
                if (verifyCodeEditText.getVisibility() == View.VISIBLE) {
                    verifyCodeEditText.setText("");
                    verifyCodeEditText.setVisibility(View.GONE);
                    requestCodeButton.setVisibility(View.GONE);
                    passwordEditText.setVisibility(View.VISIBLE);
                    switchModeView.setText(R.string.use_code);
                    errorView.setText("");
                } else {
                    verifyCodeEditText.setVisibility(View.VISIBLE);
                    requestCodeButton.setVisibility(View.VISIBLE);
                    passwordEditText.setVisibility(View.GONE);
                    passwordEditText.setText("");
                    switchModeView.setText(R.string.use_password);
                    errorView.setText("");
                }
            }
        });
    }

    // Result handler for push alias registration. Code 0 only logs; 6002 schedules one retry
    // through handler after 60 000 ms; any other code is logged as an error.
    public final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(logTag, "Set tag and alias success");
                    break;
                case 6002:
                    Log.i(logTag, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    // Message 1001 carries the alias as obj; handleMessage casts it back to String
                    // and registers again with this same callback, so repeated timeouts keep
                    // retrying once a minute.
                    handler.sendMessageDelayed(handler.obtainMessage(1001, alias), 1000 * 60);
                    break;
                default:
                    Log.e(logTag, "Failed with errorCode = " + code);
            }
        }
    };

    // No-arg Handler bound to the Looper of the thread that constructs the activity. It is
    // declared after aliasCallback but set up during construction, before any callback can run.
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    Log.d(logTag, "Set alias in handler.");
                    // Repeats the alias registration with no tags, using the alias carried in the
                    // message.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
                    break;

                default:
                    Log.i(logTag, "Unhandled msg - " + msg.what);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Back sends the whole task to the background instead of finishing, so this screen cannot be
    // left with Back; returning true consumes the key. Other keys keep their default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

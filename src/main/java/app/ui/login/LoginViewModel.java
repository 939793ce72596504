/*
 * Checks login input and publishes the outcome as a ValidationResult through validationResult,
 * which the UI observes; itemState is exposed alongside it but nothing here sets it. A username
 * passes when its trimmed length is 11, and one containing @ must also match the platform email
 * pattern. Login then needs either a non-blank password or a six-character code.
 */
package app.ui.login;

import android.util.Patterns;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.di.RepositoryProvider;
import cn.raltalix.partner.R;

public class LoginViewModel extends ViewModel {
   public MutableLiveData<ValidationResult> validationResult = new MutableLiveData<>();

    public LoginViewModel(RepositoryProvider repositoryProvider){

    }

    public LiveData<ValidationResult> getValidationResult() {
        return validationResult;
    }

    public LiveData<ItemState> getItemState() {
        return itemState;
    }

    public MutableLiveData<ItemState> itemState = new MutableLiveData<>();

    //验证电话号码
    public final boolean isUsernameValid(String username) {
        if (username == null || username.trim().isEmpty()) {
            return false;
        }


        // Example: 12345678901 passes on length alone, while a ten-character address fails even if
        // well formed.
        if (username.trim().length() == 11) {
            if(username.contains("@")){
                return Patterns.EMAIL_ADDRESS.matcher(username).matches();
            }
            return !username.trim().isEmpty();
        }
        return false;
    }
    //验证密码
    public final boolean isPasswordFilled(String password) {
        return password != null && password.trim().length() > 0;
    }

    //验证验证码
    public final boolean isCodeValid(String code) {return code!=null&&code.trim().length()==6;}
    //验证登录
    public void validateLogin(String username,String password,String code) {
        if (!isUsernameValid(username)) {
            validationResult.setValue(new ValidationResult(R.string.invalid_username, null,null));
        } else if (!(isPasswordFilled(password) || isCodeValid(code))) {
            validationResult.setValue(new ValidationResult(null, R.string.invalid_password,R.string.invalid_code));
        } else {
            validationResult.setValue(new ValidationResult(true));
        }

    }
}

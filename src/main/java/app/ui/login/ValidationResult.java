/*
 * Carries the outcome of login validation: string resource IDs for username, password and code
 * errors, or a success flag.
 */
package app.ui.login;

public class ValidationResult {

    public Integer usernameError;
    public Integer passwordError;
    public Integer codeError;

    public boolean success;

    /**
     * Error form: success is always false here, and a null ID means that field has no error.
     */
    public ValidationResult(Integer usernameError, Integer passwordError, Integer codeError) {
        this.usernameError = usernameError;
        this.passwordError = passwordError;
        this.codeError = codeError;
        this.success = false;
    }

    public Integer getCodeError() {
        return codeError;
    }

    public Integer getPasswordError() {
        return passwordError;
    }

    public Integer getUsernameError() {
        return usernameError;
    }

    /**
     * Success form clears all three errors; passing false gives a failure with no error IDs.
     */
    public ValidationResult(boolean success) {
        usernameError = null;
        passwordError = null;
        codeError = null;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}

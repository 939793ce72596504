/*
 * Not cancelable, so back presses and outside taps leave it open; only code that dismisses it
 * closes it.
 */
package core.base.app.ui.login;

import android.app.Dialog;
import android.content.Context;

import cn.raltalix.partner.R;

/**
 * 隐私政策弹窗，内容视图在构造时设置，调用方在 show() 之前即可查找其中的控件
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}

/*
 * An AppCompatActivity whose key-down events go first to one settable listener; setting another
 * replaces it, and null removes it so every key takes the default path.
 */
package cn.raltalix.partner;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public interface KeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    public KeyDownListener keyDownListener;

    public void setKeyDownListener(KeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }

    // 先交给监听者处理，它不处理时走默认行为
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyDownListener != null && keyDownListener.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

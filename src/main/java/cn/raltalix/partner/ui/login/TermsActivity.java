/*
 * Shows one text page: onCreate sets the layout, then fills its text view from the string id that
 * textId() returns, which subclasses override to show other text.
 */
package cn.raltalix.partner.ui.login;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.raltalix.partner.R;

public class TermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        ((TextView) findViewById(R.id.policy_text)).setText(textId());
    }

    // 页面显示的正文
    protected int textId() {
        return R.string.terms_text;
    }
}

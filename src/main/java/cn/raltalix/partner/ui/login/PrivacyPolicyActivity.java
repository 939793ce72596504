/*
 * The terms page with its body swapped for the privacy text.
 */
package cn.raltalix.partner.ui.login;

import cn.raltalix.partner.R;

public class PrivacyPolicyActivity extends TermsActivity {

    @Override
    protected int textId() {
        return R.string.privacy_text;
    }
}

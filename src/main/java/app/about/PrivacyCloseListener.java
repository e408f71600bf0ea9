/*
 * Click listener that finishes the privacy policy activity it was built with, so the clicked view
 * closes that screen.
 */
package app.about;

import android.view.View;

import com.melvoria.PrivacyPolicyActivity;

public final class PrivacyCloseListener implements View.OnClickListener {
    public final PrivacyPolicyActivity activity;

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }

    public PrivacyCloseListener(PrivacyPolicyActivity activity) {this.activity = activity;}
}

/*
 * Clickable text span that, when tapped, opens PrivacyPolicyActivity from its host StartActivity
 * and draws the link text blue without an underline.
 */
package app.about;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melvoria.PrivacyPolicyActivity;
import com.melvoria.StartActivity;

public class PrivacyPolicySpan extends ClickableSpan {

    // containing activity
    public final StartActivity host;

    // -----------------------------------------
    // Construction
    // -----------------------------------------

    public PrivacyPolicySpan(StartActivity host) {
        super();

        // The host serves both as the Context for the Intent and as the component that starts it.
        this.host = host;
    }

    // -----------------------------------------
    // ClickableSpan methods
    // -----------------------------------------

    @Override
    public void onClick(View widget) {

        // start the privacy policy activity
        host.startActivity(new Intent(host, PrivacyPolicyActivity.class));
    }

    @Override
    public void updateDrawState(TextPaint ds) {

        // Not calling super skips ClickableSpan's default link color and underline, so these two
        // settings replace them.
        ds.setColor(Color.BLUE);
        ds.setUnderlineText(false);
    }

} // class

/*
 * Clickable text span that opens PrivacyPolicyActivity from StartActivity when tapped.
 */
package app.about;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melvoria.PrivacyPolicyActivity;
import com.melvoria.StartActivity;

public class PrivacyLinkSpan extends ClickableSpan {
    public final StartActivity activity;
    public final TextView textView;

    public PrivacyLinkSpan(StartActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The link is drawn in the text view's current color with an underline, in place of the
        // default link color. This keeps it in the surrounding text's color but still marked as a
        // link.
        ds.setColor(this.textView.getCurrentTextColor());
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        this.activity.startActivity(new Intent(this.activity, PrivacyPolicyActivity.class));
    }
}

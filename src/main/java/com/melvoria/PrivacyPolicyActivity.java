/*
 * Builds its layout in code: the asset privacy_text.txt, decoded as UTF-8, inside a scroll view
 * that fills the height above a Close button whose clicks go to PrivacyCloseListener.
 */
package com.melvoria;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fix.FixService.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.about.PrivacyCloseListener;

/**
 * Shows the privacy policy, with a button that closes it.
 */
public class PrivacyPolicyActivity extends Activity {
    public TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(this);
        // try-with-resources closes the asset stream; a missing or unreadable asset only prints a
        // stack trace, leaving the text empty while the screen and button still show.
        try (InputStream is = getAssets().open("privacy_text.txt")) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Chunks of 1024 bytes are gathered first and decoded once, so a multi-byte UTF-8
            // character split across two reads still decodes whole.
            for (int n; (n = is.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            textView.setText(new String(text.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        // A height of 0 with weight 1 gives the scroll view all the space left after the button,
        // so the button always stays on screen.
        layout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button closeButton = new Button(this);
        closeButton.setText(R.string.Close);
        closeButton.setOnClickListener(new PrivacyCloseListener(this));
        layout.addView(closeButton);
        setContentView(layout);
    }
}

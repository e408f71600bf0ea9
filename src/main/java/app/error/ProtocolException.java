/*
 * Carries the failure code of a meter exchange and builds its user text. The numeric constructors
 * put the code into the message in hex, and describe adds the reply code when one is set.
 */
package app.error;

import android.content.Context;

import com.fix.FixService.R;

/**
 * A failed exchange with the meter: a link error code (0x11xxxx), a frame error, or a non-zero
 * status the meter replied with (replyCode). data holds any partial reply.
 */
public class ProtocolException extends Exception {
    public final long code;
    public long replyCode;
    public byte[] data;

    public ProtocolException(long code) {
        super(String.format("0x%X", code));
        this.code = code;
    }

    public ProtocolException(long code, byte[] data) {
        this(code);
        this.data = data;
    }

    public ProtocolException(String message) {
        super(message);
        this.code = 0;
    }

    /**
     * The text shown to the user: the message of a (String) exception, else the failure with its
     * code and, when the meter answered, its reply code.
     */
    public String describe(Context context) {
        if (code == 0 && replyCode == 0) {
            return getMessage();
        }
        String text = context.getString(R.string.CommunicationFailed) + String.format(" (0x%X)", code);
        // For code 0x110007 and replyCode 5, the text ends in (0x110007) reply 5.
        return replyCode != 0 ? text + " reply " + replyCode : text;
    }
}

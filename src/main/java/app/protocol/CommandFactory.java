/*
 * Maps a reply through StatusCodes.ordinal to a codec: ordinal 0 gives SuccessResult(1), and every
 * other ordinal gives null.
 */
package app.protocol;

import result.SuccessResult;
import status.StatusCodes;

public class CommandFactory {

    public static Codec create(int reply) {

        switch (StatusCodes.ordinal(reply)) {

            case (0):
                return new SuccessResult(1);
            default:
                return null;
        }
    }

}

/*
 * ordinal returns 0 for reply status 0 and 1 for any other, so the constants' order matters.
 */
package status;

/**
 * The outcome of a reply status: 0 is OK, any other status a failure.
 */
public enum StatusCodes {
    OK,
    FAILED;

    public static int ordinal(int reply) {
        return (reply == 0 ? OK : FAILED).ordinal();
    }
}

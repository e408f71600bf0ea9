/*
 * Base for the meter readers. Subclasses supply exchange, which sends one codec-encoded request
 * and returns the decoded reply. The static helpers sort a device type into a family by its tens
 * digit.
 */
package app.core;

import app.error.ProtocolException;
import app.protocol.Codec;

/**
 * Base of every reader: the model of the connected meter, its family tests by device type, and
 * the exchange of one request frame for one reply.
 */
public abstract class AbstractComm {
    /**
     * "F" and the model number the connected meter reported, e.g. "F201".
     */
    public static String modelName = "";

    public abstract <C extends Codec, R> R exchange(C codec, Object payload) throws ProtocolException;

    // device types are the model numbers: 201..209, 211..219 and 231..239 form the families
    public static boolean isF201Family(long type) {
        // Integer division makes this true for 200 through 209, e.g. 205 / 10 = 20.
        return type / 10 == 20;
    }

    public static boolean isF211Family(long type) {
        return type / 10 == 21;
    }

    public static boolean isF231Family(long type) {
        return type / 10 == 23;
    }
}

/*
 * Holds the request code used for the location permission request.
 */
package app.core2;

public final class PermissionRequestCodes {
    /**
     * The request code of the location permission request.
     */
    public static final int LOCATION = 1;
}

/*
 * A member-less ShadowImpl that ViewHelper.createShadowImpl returns for every tested type other
 * than 1.
 */
package shadow;

public class ShadowImplBase implements ShadowImpl {
}

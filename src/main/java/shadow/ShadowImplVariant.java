/*
 * A member-less ShadowImpl that ViewHelper.createShadowImpl returns for type 1.
 */
package shadow;

public class ShadowImplVariant implements ShadowImpl {
}

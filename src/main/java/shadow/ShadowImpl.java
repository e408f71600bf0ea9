package shadow;

/**
 * A way of drawing shadows; ViewHelper.createShadowImpl picks one by type.
 */
public interface ShadowImpl {
}

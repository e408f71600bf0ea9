/*
 * enable defaults to false, so shadows stay off until it is set.
 */
package config;

/**
 * Whether a ShadowDrawable draws its shadow.
 */
public class ShadowConfig {
    public boolean enable;
}

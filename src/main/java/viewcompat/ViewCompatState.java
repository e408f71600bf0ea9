package viewcompat;

/**
 * What is kept for one view in ViewCompat.viewStates.
 */
public class ViewCompatState {
}

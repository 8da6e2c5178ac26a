/*
 * Holds shared state-set arrays meant to be paired, by index, with a colour array when
 * state-dependent colours are built.
 */
package app.resource;

import app.util.ColorResources;

/**
 * State sets for two-colour lists, and the one-colour set of ripples.
 */
public class ThemeColors {
    /**
     * The first colour when not selected, the second when selected.
     */
    public static final int[][] textStates = {ColorResources.STATE_NORMAL, {}};
    /**
     * The first colour when selected, the second otherwise.
     */
    public static final int[][] selectedStates = {ColorResources.STATE_SELECTED, {}};
    /**
     * A single empty set, which matches any state, so a ripple built from it uses one colour in
     * every state.
     */
    public static final int[][] rippleStates = {{}};
}

/*
 * Lists four window states in order, from dormant through hidden and visible to focused.
 */
package app.icons;

public interface WindowStates {
	public enum WindowState {
		DORMANT_0,
		HIDDEN_1,
		VISIBLE_2,
		FOCUSED_3,
	}
}

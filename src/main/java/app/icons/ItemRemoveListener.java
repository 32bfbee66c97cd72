/*
 * Declares a callback that is handed the WakeupItemView to remove.
 */
package app.icons;

public interface ItemRemoveListener {

	void onRemove(WakeupItemView view);
}

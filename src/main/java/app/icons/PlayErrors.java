package app.icons;

/**
 * Codes passed to PlayerListener.onError.
 */
public class PlayErrors {

	/** The stream is missing: its resolution gave no URL, as for a playlist answering 404. */
	public static final int NOT_FOUND = 1;

	/** Resolving or playing failed for another reason. */
	public static final int FAILED = 2;
}

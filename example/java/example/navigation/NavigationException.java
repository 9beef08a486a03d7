package example.navigation;

/**
 * The exception of the example's navigation case (from-outcome example.navigation.NavigationException).
 */
public class NavigationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NavigationException(String message) {
		super(message);
	}
}

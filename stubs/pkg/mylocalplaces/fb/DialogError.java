package pkg.mylocalplaces.fb;

/** Stand-in for the Facebook SDK (a sign-in service): an error of the login dialog. */
public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}

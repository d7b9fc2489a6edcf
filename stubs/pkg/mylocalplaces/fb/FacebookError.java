package pkg.mylocalplaces.fb;

/** Stand-in for the Facebook SDK (a sign-in service): an error that Facebook reported. */
public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}

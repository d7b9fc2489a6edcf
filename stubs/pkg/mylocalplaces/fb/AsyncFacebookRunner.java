package pkg.mylocalplaces.fb;

/** Stand-in for the Facebook SDK (a sign-in service): the asynchronous runner, which the app only declares. */
public class AsyncFacebookRunner {
}

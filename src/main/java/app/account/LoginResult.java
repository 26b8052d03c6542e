package app.account;

/**
 * Outcome of a login step: LoggedInState (signed in), PendingSms (the user must send an SMS),
 * EmptyState (done, nothing to report, e.g. the code was sent) or Failure (with a message).
 */
public abstract class LoginResult {
}

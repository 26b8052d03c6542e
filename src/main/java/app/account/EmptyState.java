/*
 * Login result that carries no data, used through the shared INSTANCE.
 */
package app.account;

public final class EmptyState extends LoginResult {
    
    public static final EmptyState INSTANCE = new EmptyState();
}

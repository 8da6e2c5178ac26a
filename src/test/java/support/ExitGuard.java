/*
 * Turns every System.exit into a counted SecurityException while every other permission check
 * passes, and close puts back the security manager that was active when the guard was created.
 */
package support;

import java.security.Permission;

/**
 * Turns the app's System.exit (its restart ends the process) into an exception, counted, so the
 * test run goes on.
 */
public final class ExitGuard extends SecurityManager implements AutoCloseable {
    private final SecurityManager previous = System.getSecurityManager();
    public volatile int exits;

    public static ExitGuard install() {
        ExitGuard guard = new ExitGuard();
        System.setSecurityManager(guard);
        return guard;
    }

    @Override
    public void checkExit(int status) {
        exits++;
        throw new SecurityException("exit " + status);
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void close() {
        System.setSecurityManager(previous);
    }
}

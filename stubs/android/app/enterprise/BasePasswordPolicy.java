// Stand-in for Samsung's legacy (SAFE) SDK class android.app.enterprise.BasePasswordPolicy: keeps the
// device password (and its reset flags) last set through it.
package android.app.enterprise;

public class BasePasswordPolicy {

    /** The device password as last reset, for a reader to check. */
    public String password;
    public int resetFlags;

    public synchronized boolean resetPassword(String newPassword, int flags) {
        password = newPassword;
        resetFlags = flags;
        return true;
    }
}

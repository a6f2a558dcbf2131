/*
 * Holds the outcome of a permission request as three lists; the request code is accepted but not
 * stored.
 */
package app.permission;

import java.util.List;

public class PermissionResult {

    public List<String> granted;
    public List<String> denied;
    public List<String> permanentlyDenied;

    public PermissionResult(int requestCode, List<String> granted,
                            List<String> denied,
                            List<String> permanentlyDenied) {
        this.granted = granted;
        this.denied = denied;
        this.permanentlyDenied = permanentlyDenied;
    }

    /**
     * True only with at least one grant and no denial of either kind; three empty lists give
     * false. All three lists must be non-null.
     */
    public boolean isAllGranted() {
        return (denied.size()==0 && permanentlyDenied.size()==0 && granted.size() >0);
    }
}

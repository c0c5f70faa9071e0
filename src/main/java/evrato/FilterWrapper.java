/*
 * Local FilterCallback over a remote Filter: each check forwards the item to the remote side, and
 * if the call throws RemoteException it prints the trace and answers false, so a failed call
 * denies start, pause or delete alike.
 */
package evrato;

import android.os.RemoteException;

public final class FilterWrapper implements FilterCallback {
    public final Filter filter;

    public FilterWrapper(Filter filter) {
        this.filter = filter;
    }

    @Override
    public boolean canStart(MediaItem item) {
        try {
            return filter.canStart(item);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean canPause(MediaItem item) {
        try {
            return filter.canPause(item);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean canDelete(MediaItem item) {
        try {
            return filter.canDelete(item);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            return false;
        }
    }
}

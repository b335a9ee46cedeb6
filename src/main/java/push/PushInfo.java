/*
 * Keeps one process-wide instance with a list of weakly held views and an unread count.
 * Registering a view sets its selected state at once, and refresh reapplies the state to every
 * live view.
 */
package push;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The unread-message badge on the title bars' message buttons. Unread messages come from the
 * push service, which this build has none of, so the count stays 0 and refresh clears the badges.
 * A registered view shows the badge as its selected state.
 */
public final class PushInfo {

    private static final PushInfo INSTANCE = new PushInfo();

    /**
     * Weak references let a registered view be collected without unregister; its cleared entry
     * stays in the list until unregister sweeps it.
     */
    private final List<WeakReference<View>> views = new ArrayList<>();
    private int unreadCount;

    private PushInfo() {
    }

    public static PushInfo getInstance() {
        return INSTANCE;
    }

    public void register(View view) {
        if (view != null) {
            views.add(new WeakReference<>(view));
            view.setSelected(unreadCount > 0);
        }
    }

    public void unregister(View view) {
        Iterator<WeakReference<View>> iterator = views.iterator();
        while (iterator.hasNext()) {
            View registered = iterator.next().get();
            // Matches by identity and also drops entries whose view is gone, so every entry of a
            // view registered twice is removed.
            if (registered == null || registered == view) {
                iterator.remove();
            }
        }
    }

    /**
     * Shows the current count on every registered view.
     */
    public void refresh() {
        // Loops over a copy of the list, so register or unregister calls made meanwhile do not
        // disturb the iteration.
        for (WeakReference<View> reference : new ArrayList<>(views)) {
            View view = reference.get();
            if (view != null) {
                view.setSelected(unreadCount > 0);
            }
        }
    }

    public String getInfo() {
        return "unread=" + unreadCount + ", views=" + views.size();
    }
}

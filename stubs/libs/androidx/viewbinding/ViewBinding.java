// Stand-in for androidx.viewbinding.ViewBinding (Android's view-binding runtime, not served from the
// registry here): the one interface that hand-written *Binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}

/*
 * Sends the lifecycle ON_START event to AppOpenManager.onStart and ignores every other event; a
 * call with onlyIfMissing set does nothing.
 */
package dalverix.diwali.photo.editor;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager manager;

    AppOpenManager_LifecycleAdapter(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                  boolean onlyIfMissing, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onlyIfMissing) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, onStart runs only when the logger approves the call.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                manager.onStart();
            }

        }
    }
}

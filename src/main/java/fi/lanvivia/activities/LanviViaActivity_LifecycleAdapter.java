/*
 * Forwards the ON_START lifecycle event to LanviViaActivity.onApplicationResumed and ignores all
 * other events and the any-event pass. When a MethodCallsLogger is given, the call happens only if
 * the logger approves it, so the method is not called twice for the same event.
 */
package fi.lanvivia.activities;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class LanviViaActivity_LifecycleAdapter implements GeneratedAdapter {
  final LanviViaActivity activity;

  LanviViaActivity_LifecycleAdapter(LanviViaActivity activity) {
    this.activity = activity;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
      boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onApplicationResumed", 1)) {
        activity.onApplicationResumed();
      }
      return;
    }
  }
}

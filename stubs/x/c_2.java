// Stand-in for an obfuscated androidx.core internal (the runnable the activity re-creator posts
// after the relaunch to unregister its lifecycle callbacks); only DeferredTask's kind 4 names it.
package x;

import android.app.Application;

public final class c_2 implements Runnable {

  private final Application application;
  private final e.a_2 callbacks;

  public c_2(final Application application, final e.a_2 callbacks) {
    this.application = application;
    this.callbacks = callbacks;
  }

  @Override
  public void run() {
    application.unregisterActivityLifecycleCallbacks(callbacks);
  }
}

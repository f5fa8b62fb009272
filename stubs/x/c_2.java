// Stand-in for an obfuscated androidx.core internal (a runnable the activity re-creator posts after
// the relaunch); only DeferredTask's kind 4 names it.
package x;

import android.app.Application;

public final class c_2 implements Runnable {

  public c_2(final Application application, final e.a_2 callbacks) {
  }

  @Override
  public void run() {
  }
}

// Stand-in for an obfuscated androidx.core internal (the activity re-creator's reflective handles,
// none of them found here); only DeferredTask's kind 4 names it.
package x;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Declares static reflection fields and a handler that nothing here assigns, so they stay null,
 * plus a lifecycle callback whose constructor and callbacks all do nothing.
 */
public final class e {

  public static Field b;
  public static Field c;
  public static Method d;
  public static Method e_2;
  public static Method f;
  public static Handler g;

  public static final class a_2 implements Application.ActivityLifecycleCallbacks {

    public a_2(final Activity activity) {
    }

    @Override public void onActivityCreated(Activity activity, Bundle state) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    @Override public void onActivityDestroyed(Activity activity) {}
  }
}

// Stand-in for an obfuscated androidx.core internal (a runnable the activity re-creator posts
// before the relaunch); only DeferredTask's kind 4 names it.
package x;

public final class b_2 implements Runnable {

  public b_2(final e.a_2 callbacks, final Object token) {
  }

  @Override
  public void run() {
  }
}

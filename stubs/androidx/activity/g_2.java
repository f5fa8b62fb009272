// Stand-in for an obfuscated androidx.activity internal; only DeferredTask's kind 1 names it.
package androidx.activity;

public class g_2 {

  public static void a(final g_2 target) {
  }
}

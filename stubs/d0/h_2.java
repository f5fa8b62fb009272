// Stand-in for an obfuscated androidx.tracing internal (trace sections); only DeferredTask's kind 5
// names it.
package d0;

public class h_2 {

  public static class a_2 {

    public static void a(final String sectionName) {
    }

    public static void b() {
    }
  }
}

// Stand-in for an obfuscated internal of another library; only DeferredTask's default kind names it.
package f2;

public class f_2 {

  public void t(final boolean value) {
  }
}

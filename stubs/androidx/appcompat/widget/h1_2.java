// Stand-in for an obfuscated androidx.appcompat internal; only DeferredTask's kind 3 names it.
package androidx.appcompat.widget;

public class h1_2 {

  public void a() {
  }
}

// Stand-in for an obfuscated androidx.emoji2 internal (the metadata loader's callback); only
// DeferredTask's kind 5 names it.
package androidx.emoji2.text;

public class f_2 {

  public abstract static class h_2 {

    public abstract void a(Throwable error);

    public abstract void b(n_2 metadataRepo);
  }
}

// Stand-in for an obfuscated androidx.emoji2 internal (the font-request metadata loader); only
// DeferredTask's kind 5 names it. It fetches no font.
package androidx.emoji2.text;

import android.content.Context;

import androidx.core.provider.FontsContractCompat;

public class l_2 {

  public static class a_2 {
  }

  public static class b_2 {

    public Context a;
    public a_2 c;
    public final Object d = new Object();
    public f_2.h_2 h;

    public FontsContractCompat.FontInfo d() {
      return null;
    }

    public void b() {
    }
  }
}

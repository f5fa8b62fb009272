// Stand-in for an obfuscated androidx.emoji2 internal (the emoji metadata repository); only
// DeferredTask's kind 5 names it.
package androidx.emoji2.text;

import android.graphics.Typeface;

public class n_2 {

  public n_2(final Typeface typeface, final Object metadata) {
  }
}

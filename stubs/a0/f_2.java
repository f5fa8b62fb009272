// Stand-in for an obfuscated androidx.core internal (the typeface-compat helper that builds a
// Typeface from font files); only DeferredTask's kind 5 names it. It builds none.
package a0;

import android.content.Context;
import android.graphics.Typeface;

public class f_2 {

  public static final f_2 a = new f_2();

  public Typeface b(final Context context, final e0.m_2[] fonts, final int style) {
    return null;
  }
}

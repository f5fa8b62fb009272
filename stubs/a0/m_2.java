// Stand-in for an obfuscated androidx.core internal (maps a font file into memory); only
// DeferredTask's kind 5 names it. It maps nothing.
package a0;

import android.content.Context;
import android.net.Uri;

import java.nio.MappedByteBuffer;

public class m_2 {

  public static MappedByteBuffer e(final Context context, final Uri uri) {
    return null;
  }
}

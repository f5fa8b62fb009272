// Stand-in for an obfuscated androidx.emoji2 internal (reads emoji metadata from a font buffer);
// only DeferredTask's kind 5 names it. It reads none.
package androidx.emoji2.text;

import java.nio.ByteBuffer;

public class m_2 {

  public static Object a(final ByteBuffer buffer) {
    return null;
  }
}

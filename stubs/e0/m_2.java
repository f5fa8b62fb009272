// Stand-in for an obfuscated androidx.core internal (a fetched font's address and result code);
// only DeferredTask's kind 5 names it.
package e0;

import android.net.Uri;

public class m_2 {

  public Uri a;
  public int e;
}

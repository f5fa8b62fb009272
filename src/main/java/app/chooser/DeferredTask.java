/*
 * Runs one deferred action chosen by kind on target, which must have the type that kind expects or
 * the cast throws ClassCastException. The actions are: show a WebView activity's view and call
 * resetLandscape; call into a few library classes; recreate an activity; and load emoji font
 * metadata and report it to a listener. Activity recreation uses plain recreate() on API 28 and
 * later. Earlier versions first try a reflective path and fall back to recreate() whenever that
 * path is unavailable or throws. Font loading reports either the built metadata or the failure to
 * loader.h, checking it under the loader.d lock, and calls loader.b() afterwards in both cases.
 */
package app.chooser;

import app.web.WebViewActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;

import androidx.activity.g_2;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.h1_2;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.os.TraceCompat;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.l_2;
import androidx.emoji2.text.n_2;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public final class DeferredTask implements Runnable {

  public final int kind;
  public final Object target;

  public DeferredTask(final int kind, final Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        /* WebView 启动中 */
        WebViewActivity activity = (WebViewActivity) target;
        // The content view is set before resetLandscape is called.
        activity.setContentView(activity.webView);
        WebViewActivity.resetLandscape(activity);
        break;
      }

      case 1: {
        g_2.a((g_2) target);
        break;
      }

      case 2: {
        ((Toolbar) target).showOverflowMenu();
        break;
      }

      case 4: {
        /* Activity 重建 */
        Activity o = (Activity) target;
        // An activity that is already finishing is left alone.
        if (!o.isFinishing()) {
          boolean success = false;
          // From API 28 on, recreate() is used directly and the reflective path is skipped.
          if (Build.VERSION.SDK_INT >= 28) {
            o.recreate();
            success = true;
          } else {
            // On API 26 and 27 the reflective path needs relaunchMethod; if it is null, the
            // condition below skips straight to the plain recreate() fallback.
            boolean relaunch = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
            Method relaunchMethod = x.e.f;
            if (!(relaunch && relaunchMethod == null) && (x.e.e_2 != null || x.e.d != null)) {
              try {
                // A null from either reflective field read leaves success false, which leads to
                // the fallback recreate().
                Object mResumedActivity = x.e.c.get(o);
                if (mResumedActivity != null) {
                  Object mActivityThread = x.e.b.get(o);
                  if (mActivityThread != null) {
                    /* 注册 ActivityLifecycleCallbacks */
                    Application app = o.getApplication();
                    x.e.a_2 callbacks = new x.e.a_2(o);
                    // The callbacks are registered before the relaunch; their removal is posted in
                    // the finally, so they are unregistered even if invoke throws.
                    app.registerActivityLifecycleCallbacks(callbacks);
                    Handler handler = x.e.g;
                    handler.post(new x.b_2(callbacks, mResumedActivity));
                    try {
                      if (relaunch)
                        relaunchMethod.invoke(
                          mActivityThread,
                          mResumedActivity,
                          null,
                          null,
                          0,
                          Boolean.FALSE,
                          null,
                          null,
                          Boolean.FALSE,
                          Boolean.FALSE
                        );
                      else
                        o.recreate();
                    } finally {
                      handler.post(new x.c_2(app, callbacks));
                    }
                    success = true;
                  }
                }
              } catch (Throwable error) {
                // Any reflection or relaunch failure is absorbed here and handled by the plain
                // recreate() below.
                success = false;
              }
            }
          }

          // This fallback also covers API levels below 26 when neither x.e.e_2 nor x.e.d is set.
          if (!success)
            o.recreate();
        }
        break;
      }

      case 5: {
        l_2.b_2 loader = (l_2.b_2) target;
        // With no listener there is nothing to report, so run returns without fetching the font or
        // calling loader.b().
        synchronized (loader.d) {
          if (loader.h == null)
            return;
        }

        try {
          FontsContractCompat.FontInfo result = loader.d();
          int resultCode = result.getResultCode();
          if (resultCode == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
            synchronized (loader.d) {
            }
          }
          // A non-OK code becomes an exception so that it reaches listener.a through the catch
          // below.
          if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK)
            throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");

          n_2 metadataRepo;
          try {
            // Each beginSection is paired with endSection in a finally, so the pairs stay balanced
            // when building throws.
            TraceCompat.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
            Context context = loader.a;
            FontsContractCompat.FontInfo[] fonts = new FontsContractCompat.FontInfo[]{result};
            l_2.a_2 textEmojiContext = loader.c;
            textEmojiContext.getClass();
            Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, fonts, Typeface.NORMAL);
            ByteBuffer buffer = TypefaceCompatUtil.mmap(loader.a, null, result.getUri());
            // Both the typeface and the mapped buffer are needed to build the metadata, so either
            // one being null counts as a failure.
            if (buffer == null || typeface == null)
              throw new RuntimeException("Unable to open file.");
            try {
              TraceCompat.beginSection("EmojiCompat.MetadataRepo.create");
              metadataRepo = new n_2(typeface, androidx.emoji2.text.m_2.a(buffer));
            } finally {
              TraceCompat.endSection();
            }
          } finally {
            TraceCompat.endSection();
          }

          // The listener is read again under the lock because it may have been cleared while the
          // font was being built.
          synchronized (loader.d) {
            androidx.emoji2.text.f_2.h_2 listener = loader.h;
            if (listener != null)
              listener.b(metadataRepo);
          }
          // loader.b() runs after the result is delivered, and the catch calls it after a failure
          // as well.
          loader.b();
        } catch (Throwable error) {
          synchronized (loader.d) {
            androidx.emoji2.text.f_2.h_2 listener = loader.h;
            if (listener != null)
              listener.a(error);
          }
          loader.b();
        }
        break;
      }

      case 3: {
        ((h1_2) target).a();
        throw null;
      }

      default: {
        ((f2.f_2) target).t(true);
        break;
      }
    }
  }
}

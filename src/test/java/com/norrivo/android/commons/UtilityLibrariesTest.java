/*
 * Tests the small helper libraries in two groups, which the Enclosed runner runs as separate
 * classes. Plain runs on the plain JVM and sends every IOUtils call through one reflective helper
 * to both IOUtils classes, so each assertion checks that the two behave alike; it also checks the
 * ReflectUtils string and type helpers. OnAndroid runs under Robolectric, which supplies the
 * application, dialogs, connectivity state and screen configuration.
 */
package com.norrivo.android.commons;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static repackage.reflect.ReflectUtils.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import com.norrivo.android.commons.device.ConnectionHelper;
import com.norrivo.android.commons.device.ScreenHelper;
import com.norrivo.android.commons.device.ScreenInfo;
import com.norrivo.android.commons.dialogs.DialogHelper;
import com.norrivo.sne.syndication.FeedItem;
import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import roboguice.RoboGuice;

@RunWith(Enclosed.class)
public class UtilityLibrariesTest {

  public static class Plain {
    /** Calls the static method of that name on one of the two IOUtils classes. */
    static Object io(Class<?> c, String name, Object... args) throws Throwable {
      // Picks the first public method with this name and argument count, without comparing
      // argument types; the null target works because these methods are static.
      for (Method m : c.getMethods()) {
        if (m.getName().equals(name) && m.getParameterCount() == args.length) {
          try {
            return m.invoke(null, args);
          } catch (InvocationTargetException e) {
            // Rethrows the method's own exception instead of the reflection wrapper, so
            // assertThrows sees the IOException or IllegalArgumentException itself.
            throw e.getCause();
          }
        }
      }
      throw new NoSuchMethodError(name);
    }

    @Test public void ioUtils() throws Throwable {
      for (Class<?> c : new Class<?>[] {IOUtils.class, com.norrivo.snt.app.utils.IOUtils.class}) {
        StringReader reader = new StringReader(" a\nb \n");
        // Each line is expected trimmed and the lines joined with no separator, so space-a,
        // newline, b-space, newline gives ab.
        assertEquals("ab", io(c, "readContentFromReader", reader));
        // A closed StringReader throws on read, so this checks that the helper closed the reader.
        assertThrows(IOException.class, reader::read);
        // 1500 two-byte characters make 3000 UTF-8 bytes, and the space and newline around them
        // must be dropped as in the reader case.
        String text = "é".repeat(1500);
        assertEquals(text, io(c, "readContentFromStream",
            new ByteArrayInputStream((" " + text + "\n").getBytes(UTF_8)), "UTF-8"));
        assertThrows(IllegalArgumentException.class, () -> io(c, "readContentFromStream", null, "UTF-8"));
        assertThrows(IllegalArgumentException.class, () -> io(c, "readContentFromStream",
            new ByteArrayInputStream(new byte[1]), "no-such-charset"));
        byte[] bytes = text.getBytes(UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        io(c, "copy", new ByteArrayInputStream(bytes), out);
        assertArrayEquals(bytes, out.toByteArray());
        // Below 1024 the size stays in bytes; above it, the size is divided down and rounded
        // toward zero. So 1536, which is 1.5 KB, shows ~1 KB, and 5000000000, about 4.66 GB, shows
        // ~4 GB. A negative size stays in bytes.
        assertEquals("1023 bytes", io(c, "sizeToString", 1023L));
        assertEquals("~1 KB (1536 bytes)", io(c, "sizeToString", 1536L));
        assertEquals("~5 MB (5242880 bytes)", io(c, "sizeToString", 5242880L));
        assertEquals("~4 GB (5000000000 bytes)", io(c, "sizeToString", 5000000000L));
        assertEquals("-2048 bytes", io(c, "sizeToString", -2048L));
      }
    }

    /**
     * Declares equals(Overload), which overloads equals(Object) but does not override it, so
     * declaresEquals must not count it.
     */
    static class Overload {
      public boolean equals(Overload o) {
        return true;
      }
    }

    @Test public void reflectUtils() {
      // Only ASCII letters change case; Ä, İ and the dotless ı pass through unchanged.
      assertEquals("Äbc-iİ", toLowerCaseAscii("ÄBC-Iİ"));
      assertEquals("äBC-Iı", toUpperCaseAscii("äbc-iı"));
      // Each array dimension adds Array to the component name, and a nested type keeps the dollar
      // sign of its binary name.
      assertEquals("StringArrayArray", simpleTypeName(String[][].class));
      assertEquals("intArray", simpleTypeName(int[].class));
      assertEquals("Map$Entry", simpleTypeName(Map.Entry.class));
      // The wrapper comes first and the primitive second; the reversed order and a mismatched pair
      // both give false.
      assertTrue(isPrimitiveWrapperOf(Character.class, char.class));
      assertFalse(isPrimitiveWrapperOf(int.class, Integer.class));
      assertFalse(isPrimitiveWrapperOf(Long.class, int.class));
      // FeedItem declares its own equals, while Thread only inherits the one from Object.
      assertTrue(declaresEquals(FeedItem.class));
      assertFalse(declaresEquals(Thread.class));
      assertFalse(declaresEquals(Overload.class));
    }
  }

  @RunWith(RobolectricTestRunner.class)
  public static class OnAndroid {
    Application app = RuntimeEnvironment.getApplication();

    @Test public void dialogHelper() {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      DialogHelper helper = new DialogHelper(activity);
      helper.showAlertDialog("Boom");
      AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
      assertEquals("Boom", shadowOf(shown).getMessage());
      // After finish, safeShowDialog is expected to refuse: it returns false, the dialog stays
      // hidden, and the latest dialog is still the earlier alert.
      activity.finish();
      AlertDialog dialog = new AlertDialog.Builder(activity).create();
      assertFalse(helper.safeShowDialog(dialog));
      assertFalse(dialog.isShowing());
      assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test public void connectionHelper() {
      ConnectionHelper helper = RoboGuice.getInjector(app).getInstance(ConnectionHelper.class);
      ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
      int wifi = ConnectivityManager.TYPE_WIFI;
      // The active network is mobile and only connecting, yet isConnectedToInternet is expected
      // true, while a connecting Wi-Fi does not yet count for isConnectedToWIFI.
      shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTING,
          ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
      shadowOf(cm).setNetworkInfo(wifi, ShadowNetworkInfo.newInstance(DetailedState.CONNECTING,
          wifi, 0, true, NetworkInfo.State.CONNECTING));
      assertTrue(helper.isConnectedToInternet());
      assertFalse(helper.isConnectedToWIFI());
      shadowOf(cm).setNetworkInfo(wifi, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
          wifi, 0, true, NetworkInfo.State.CONNECTED));
      assertTrue(helper.isConnectedToWIFI());
      // With no active network the helper reports no internet.
      shadowOf(cm).setActiveNetworkInfo(null);
      assertFalse(helper.isConnectedToInternet());
    }

    /**
     * hdpi is a density of 1.5, so a width of 360dp is 540 pixels.
     */
    @Test @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void screenHelper() {
      ScreenInfo info = RoboGuice.getInjector(app).getInstance(ScreenHelper.class).getCurrentScreenInfo();
      assertEquals(540, info.getWidthPx());
      assertEquals(360, info.getWidthDp(), 0.01);
      assertEquals(640, info.getHeightDp(), 0.01);
    }
  }
}

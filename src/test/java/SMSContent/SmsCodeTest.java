/*
 * Feeds messages into an in-memory SMS inbox that MainActivity's content observer watches, and
 * checks which verification codes come out as smsCode events. Each message is inserted, announced
 * with notifyChange and handled on the main looper before the next one arrives, so events build up
 * in order and the test can assert after any step.
 */
package SMSContent;

import static android.Manifest.permission.READ_SMS;
import static com.alberix.paipanapp.TestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.alberix.paipanapp.TestSupport;
import com.alberix.paipanapp.TestSupport.LocalMainActivity;
import com.alberix.paipanapp.TestSupport.TableProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SMS verification codes handed from the device's inbox to the JavaScript. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {
  private ContentResolver resolver;

  /**
   * Stores an inbox row with the given read flag, dated ageMillis before now. It then notifies
   * observers and drains the main looper, so the observer has handled the row by the time this
   * returns.
   */
  private void receive(String body, int read, long ageMillis) {
    ContentValues sms = new ContentValues();
    sms.put("address", "10690000");
    sms.put("body", body);
    sms.put("read", read);
    sms.put("date", System.currentTimeMillis() - ageMillis);
    sms.put("type", 1);
    Uri row = resolver.insert(Uri.parse(SMSContentObserver.SMS_URI_INBOX), sms);
    resolver.notifyChange(row, null);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void newUnreadTaggedSmsHandsItsCodeToJavaScriptOnce() throws Exception {
    TestSupport.resetSingletons();
    TableProvider inbox = Robolectric.setupContentProvider(TableProvider.class, "sms");
    // The provider stores rows in the table named by the URI's last path segment, so the inbox
    // needs a table of that name with every column the messages fill.
    inbox.db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address, person, body, date INTEGER, type INTEGER, read INTEGER)");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_SMS);
    resolver = Robolectric.buildActivity(LocalMainActivity.class).setup().get().getContentResolver();

    receive("【天机】您的验证码是 482913，5分钟内有效。", 0, 0);
    assertEquals(List.of("482913"), events("smsCode"));
    // The code here was already sent, and the assertion below expects no second event. It expects
    // none from the next four messages either: one has no code, one has another bracketed tag, one
    // is read and one is two minutes old.
    receive("【天机】您的验证码是 482913，请勿泄露。", 0, 0);
    receive("【天机】欢迎使用天机。", 0, 0);
    receive("【其他】验证码 111111", 0, 0);
    receive("【天机】验证码 222222", 1, 0);
    receive("【天机】验证码 333333", 0, 120_000);
    assertEquals(List.of("482913"), events("smsCode"));
    receive("【天机】验证码 5566", 0, 0);
    assertEquals(List.of("482913", "5566"), events("smsCode"));
  }
}

package SMSContent;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.alberix.paipanapp.MainActivity;

import util.Util;

/**
 * Watches the SMS inbox and forwards the dynamic password of a newly received
 * verification message to the SMS listener.
 */
public class SMSContentObserver extends ContentObserver {

    public static final String SMS_URI_INBOX = "content://sms/inbox";
    /**
     * Last code passed to the listener; a change notification that yields the same code again is
     * not forwarded twice.
     */
    public String lastCode = "";

    private Cursor cursor = null;
    private SMSListener listener = null;

    public SMSContentObserver(Handler smsHandler) {
        super(smsHandler);
        listener = new SMSListener();
    }

    /* Called when the observed SMS content changes */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Selects unread inbox messages tagged 【天机】 received in the last 60 seconds, newest first,
        // so the first row is the latest matching message.
        cursor = MainActivity.getMainActivity().getContentResolver().query(Uri
                        .parse(SMS_URI_INBOX),
                // select
                new String[]{"_id", "address", "person", "body", "date", "type"},
                // for smsCode: body contains the 【天机】 tag, unread and received within the last minute
                " body like ? and read=? and date>?",
                new String[] {"%【天机】%", "0", "" +(System.currentTimeMillis()-60*1000)},
                "_id desc");
        Log.d("smsCode", cursor == null ? "no cursor" : Long.toString(cursor.getCount()));

        if (cursor != null && cursor.getCount() > 0 ) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("read", "1");// 至已读
            // The cursor starts before the first row, so one step lands on the newest match; older
            // matches are ignored.
            cursor.moveToNext();
            int index = cursor.getColumnIndex("body");
            String body = cursor.getString(index);
            String smsCode = Util.getDynamicPassword(body);
            // A message whose body yields no dynamic password gives null and is skipped.
            if (smsCode != null && !lastCode.equals(smsCode)) {
                // send code
                listener.sendCode(smsCode);
                lastCode = smsCode;
                // update value to prevent duplicity
                MainActivity.getMainActivity().getContentResolver().update(Uri.parse(SMS_URI_INBOX), contentValues,
                        "_id=?", new String[] {cursor.getString(cursor.getColumnIndex("_id"))});

            }

        }

        if(cursor != null){
            cursor.close();
        }
    }
}

package SMSContent;

import com.facebook.react.ReactPackage;

/**
 * The SMS package; its module is not in this source, so it registers none. SMS codes reach the
 * JavaScript as events (SMSListener).
 */
public class SMSPackage implements ReactPackage {
}

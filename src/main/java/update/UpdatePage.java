package update;

import com.facebook.react.ReactPackage;

/**
 * Its module is not in this source, so this package registers none.
 */
public class UpdatePage implements ReactPackage {
}

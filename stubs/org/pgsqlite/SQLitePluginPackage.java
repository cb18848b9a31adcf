// Stand-in for the React Native library react-native-sqlite-storage:
// its native code is not part of this build, so its package registers no module.
package org.pgsqlite;

import com.facebook.react.ReactPackage;

public class SQLitePluginPackage implements ReactPackage {
}

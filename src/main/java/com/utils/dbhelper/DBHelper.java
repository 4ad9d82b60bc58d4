package com.utils.dbhelper;

/**
 * 描述：数据库配置
 */

public class DBHelper {

    public static class DaoConfig {

        // When on, Crud logs its SQL and values to android.util.Log.
        private boolean debug = false;

        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }
    }
}

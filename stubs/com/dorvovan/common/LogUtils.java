// Stand-in for the pad SDK's logger: fills each {} with the next argument and logs through java.util.logging.
package com.dorvovan.common;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtils {
    private static final Logger LOG = Logger.getLogger("dorvovan");

    public static void debug(String fmt, Object... args) {
        if (!LOG.isLoggable(Level.FINE)) return;
        StringBuilder sb = new StringBuilder();
        int from = 0, i = 0, at;
        while (i < args.length && (at = fmt.indexOf("{}", from)) >= 0) {
            sb.append(fmt, from, at).append(args[i++]);
            from = at + 2;
        }
        LOG.fine(sb.append(fmt.substring(from)).toString());
    }

    public static void error(String msg) {
        LOG.severe(msg);
    }
}

// Stand-in for the container's logging factory: hands on to Commons Logging.
package org.ow2.util.log;

import org.apache.commons.logging.Log;

public final class LogFactory {

    public static Log getLog(final Class<?> clazz) {
        return org.apache.commons.logging.LogFactory.getLog(clazz);
    }
}

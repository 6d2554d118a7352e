/*
 * Logger for the scene package; its static level field starts at ERROR.
 */
package co.midalor.xmlscene;

import co.midalor.util.logger.RaveLog;

public class XMLSceneLog
    extends RaveLog
{

    protected static LogLevel level = LogLevel.ERROR;

}

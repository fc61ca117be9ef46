/*
 * Reads device platform details through reflection, falling back across sources.
 * getHardwarePlatform prefers Build.HARDWARE when it contains "mt" and otherwise asks the
 * ro.board.platform system property, which getSystemProperty reads through the hidden
 * SystemProperties.get method.
 */
package quaranex.dualsim;

import android.os.Build;

import java.lang.reflect.Method;

import jalmerex.nsd.SystemCheck;

public class PlatformInfo
{
    public PlatformInfo()
    {
    }

    public static String getHardwarePlatform()
    {
        String hardWare = "UNKNOW";
        // On SDK 8 or lower the reflective path is not tried, and the result is "UNKNOW".
        if (SystemCheck.getSdkVersion() <= 8)
            return hardWare;
        try
        {
            Build build = (Build)Class.forName("android.os.Build").newInstance();            
            // HARDWARE is a static field, so the object passed to Field.get is ignored.
            hardWare = (String)build.getClass().getField("HARDWARE").get("UNKNOW");
            // The "mt" check ignores case. A null or non-matching value falls back to the board
            // property, which defaults to "unknown".
            if (null == hardWare || !hardWare.toLowerCase().contains("mt")){
                hardWare = getSystemProperty("ro.board.platform", "unknown");
            }
        }
        catch (Exception e)
        {
 
        }
        return hardWare;

    }

    
    public static String getSystemProperty(String key, String def)
    {
        String ret = def;
        try
        {
            // When restricted, nothing is read and the caller's default is returned.
            if(SystemCheck.isRestricted())
            {
            }else
            {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method method = systemPropertiesClass.getDeclaredMethod("get", new Class[] {String.class, String.class});
                // get is static, so the Class object passed as the receiver is ignored.
                ret = (String)method.invoke(systemPropertiesClass, new Object[] {key, def});
            }
        }
        catch(Exception exception)
        {
           
        }
        return ret;
        
    }
}

/*
 * Converts parameters from the cloud into typed Android Bundle entries. getParamTypeCode maps a
 * cloud type and an array flag to the type code stored in each ParamEntry. fillBundle writes the
 * adapter IDs, then parses each entry's string value according to that code. Array values use "||"
 * as the element separator. Both "dual_sim_cloud_string_null" and an empty string mean an empty
 * array, or null in string cases.
 */
package quaranex.dualsim;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Set;

public class ParamBundleFiller
{

    public static int getParamTypeCode(int type, boolean isArray)
    {
        // Cloud types 1 to 6 cover int, string, boolean, float, double and byte, each with a
        // scalar and an array code. Any other type returns -1.
        switch (type)
        {
        case 1:
            if (isArray)
                return 2102274; //final int int_array_type
            else
                return 2102273; //final int int_type
        case 2:
            if (isArray)
                return 2102278;//final int string_array_type
            else
                return 2102277;//final int string_type
        case 3:
            if (isArray)
                return 2102276; //final int boolean_array_type
            else
                return 2102275; //final int boolean_type
        case 4:
            if (isArray)
                return 2102280; //final int float_array_type
            else
                return 2102279; //final int float_type
        case 5:
            if (isArray)
                return 2102288; //final int double_array_type 
            else
                return 2102281; //final int double_type
        case 6:
            if (isArray)
                return 2102290; //final int byte_array_type
            else
                return 2102289; //final int byte_type
        }
        return -1;
    }

    public static int fillBundle(DualSimData cloudEntity, Bundle outData)
    {
        // -4 is the single failure code. Failures later in the loop leave all keys written before
        // the failing entry in outData.
        if (outData == null || cloudEntity == null)
            return -4;
        // These four keys are always written first, and reportFromBundle and TelephonyActionRouter
        // read them back.
        outData.putInt("adapter_id", cloudEntity.adapterId);
        outData.putInt("model_case_id", cloudEntity.modelCaseId);
        outData.putInt("solution_id", cloudEntity.solutionId);
        outData.putInt("rule_id", cloudEntity.ruleId);
        if (cloudEntity.params != null)
        {
            Set<String> keys = cloudEntity.params.keySet();
            Iterator<String> iter = keys.iterator();
            String key;
            DualSimData.ParamEntry entry;
            while (iter.hasNext())
            {
                key = iter.next();
                entry = cloudEntity.params.get(key);
                // One null entry or value stops the whole fill, even if other entries are valid.
                if (entry == null || entry.paramValue == null)
                    return -4;
                try
                {
                    switch (entry.paramType)
                    {
                    //final int byte_type
                    case 2102289:
                        // Byte.parseByte accepts only -128 to 127, so "200" throws
                        // NumberFormatException and the method returns -4.
                        outData.putByte(key, Byte.parseByte(entry.paramValue));
                        break;
                      //final int byte_array_type     
                    case 2102290:
                        // The sentinel comparison here ignores case, but the per-element string
                        // check below is case-sensitive.
                        if (entry.paramValue.length() == 0 || "dual_sim_cloud_string_null".equalsIgnoreCase(entry.paramValue))
                        {
                            outData.putByteArray(key, new byte[0]);
                        }
                        else
                        {
                            // String.split drops trailing empty pieces, so "1||2||" gives two
                            // elements. "||1" keeps a leading empty piece, which fails numeric
                            // parsing.
                            String tmpstr[] = entry.paramValue.split("\\|\\|");
                            byte tmp[] = new byte[tmpstr.length];
                            for (int i = 0; i < tmpstr.length; i++)
                                tmp[i] = Byte.parseByte(tmpstr[i]);
                            outData.putByteArray(key, tmp);
                        }
                        break;
                    //final int boolean_type
                    case 2102275:
                        // Boolean.parseBoolean never throws: only "true" in any case yields true,
                        // and every other text yields false.
                        outData.putBoolean(key, Boolean.parseBoolean(entry.paramValue));
                        break;
                    //final int boolean_array_type    
                    case 2102276:
                        if (entry.paramValue.length() == 0 || "dual_sim_cloud_string_null".equalsIgnoreCase(entry.paramValue))
                        {
                            outData.putBooleanArray(key, new boolean[0]);
                        }
                        else
                        {
                            String tmpstr[] = entry.paramValue.split("\\|\\|");
                            boolean tmp[] = new boolean[tmpstr.length];
                            for (int i = 0; i < tmpstr.length; i++)
                            {
                                tmp[i] = Boolean.parseBoolean(tmpstr[i]);
                            }
                            outData.putBooleanArray(key, tmp);
                        }
                        break;
                    //final int int_array_type    
                    case 2102274:
                        if (entry.paramValue.length() == 0 || "dual_sim_cloud_string_null".equalsIgnoreCase(entry.paramValue))
                        {
                            outData.putIntArray(key, new int[0]);
                        }
                        else
                        {
                            // For example, "3||-1||7" becomes {3, -1, 7}, and "3||x" makes
                            // Integer.parseInt throw, so the method returns -4.
                            String tmpstr[] = entry.paramValue.split("\\|\\|");
                            int tmp[] = new int[tmpstr.length];
                            for (int i = 0; i < tmpstr.length; i++)
                                tmp[i] = Integer.parseInt(tmpstr[i]);
                            outData.putIntArray(key, tmp);
                        }
                        break;
                    //final int int_type    
                    case 2102273:
                        outData.putInt(key, Integer.parseInt(entry.paramValue));
                        break;
                    //final int double_array_type  
                    case 2102288:
                        if (entry.paramValue.length() == 0 || "dual_sim_cloud_string_null".equalsIgnoreCase(entry.paramValue))
                        {
                            outData.putDoubleArray(key, new double[0]);
                        }
                        else
                        {
                            String tmpstr[] = entry.paramValue.split("\\|\\|");
                            double tmp[] = new double[tmpstr.length];
                            for (int i = 0; i < tmpstr.length; i++)
                                tmp[i] = Double.parseDouble(tmpstr[i]);
                            outData.putDoubleArray(key, tmp);
                        }
                        break;
                    //final int double_type   
                    case 2102281:
                        outData.putDouble(key, Double.parseDouble(entry.paramValue));
                        break;
                    //final int float_type
                    case 2102279:
                        outData.putFloat(key, Float.parseFloat(entry.paramValue));
                        break;
                    //final int float_array_type
                    case 2102280:
                        if (entry.paramValue.length() == 0 || "dual_sim_cloud_string_null".equalsIgnoreCase(entry.paramValue))
                        {
                            outData.putFloatArray(key, new float[0]);
                        }
                        else
                        {
                            String tmpstr[] = entry.paramValue.split("\\|\\|");
                            float tmp[] = new float[tmpstr.length];
                            for (int i = 0; i < tmpstr.length; i++)
                                tmp[i] = Float.parseFloat(tmpstr[i]);
                            outData.putFloatArray(key, tmp);
                        }
                        break;
                    //final int string_array_type
                    case 2102278:
                        if (entry.paramValue.length() == 0 || "dual_sim_cloud_string_null".equalsIgnoreCase(entry.paramValue))
                        {
                            outData.putStringArray(key, new String[0]);
                        }
                        else
                        {
                            String tmpstr[] = entry.paramValue.split("\\|\\|");
                            for (int i = 0; i < tmpstr.length; i++)
                            {
                                // Elements equal to the sentinel become null entries in the array,
                                // while empty elements stay empty strings.
                                if ("dual_sim_cloud_string_null".equals(tmpstr[i]))
                                {
                                    tmpstr[i] = null;
                                }
                            }
                            outData.putStringArray(key, tmpstr);
                        }
                        break;
                    //final int string_type
                    case 2102277:
                        // A string value can be empty, unlike the arrays, so only the exact
                        // sentinel maps to null.
                        if ("dual_sim_cloud_string_null".equals(entry.paramValue))
                            outData.putString(key, null);
                        else
                            outData.putString(key, entry.paramValue);
                        break;
                    // Unrecognised codes, including -1 from getParamTypeCode, are skipped without
                    // error.
                    default:
                        break;
                    }
                }
                catch (NumberFormatException e)
                {
                    return -4;
                }
            }
        }
        return 0;
    }



}

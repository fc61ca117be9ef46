package pelmelix.common;

import android.content.Context;

import pelmelix.common.dual.tcc.TccCryptor;

/**
 * Prepares the native side before the licence check: loads the SDK library and registers the
 * cryptor's natives (a failed load is reported through the error callback), then writes the JNI
 * context naming SdkEnv.
 */
public final class JniLicenceHelper
{
  public static void initJniEnv(Context paramContext)
  {
    TMDUALSDKContext.registerNatives(paramContext, TMDUALSDKContext.JNI_ID_TCC_CRYPTOR, TccCryptor.class, TMDUALSDKContext.mErrorCallback);
    TMDUALSDKContext.initJniContext();
  }
}

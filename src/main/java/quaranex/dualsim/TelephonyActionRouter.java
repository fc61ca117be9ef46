/*
 * Chooses, by the model case ID in a bundle, one of five strategies for obtaining an ITelephony
 * interface. These are the default device helper, a service-manager binder lookup, and three
 * reflective calls whose class, method and arguments come from bundle values. handleContextSlot
 * refuses with -3 when the system check reports a restriction or the ID is unknown, and otherwise
 * delegates. Each action returns a CaseResult with code 0 and the interface on success, or -1 when
 * restricted or when anything throws, including a failed cast to ITelephony.
 */
package quaranex.dualsim;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.android.internal.telephony.ITelephony;

import jalmerex.nsd.SystemCheck;

public class TelephonyActionRouter extends ModelBase implements CaseContracts.ContextSlotCase
{

    /**
     * The inner actions are non-static, so they can only be created through a router instance, as
     * here.
     */
    public CaseContracts.ContextSlotCase createAction(int modelCaseId)
    {
        switch (modelCaseId)
        {
            case 3305:
                return new DefaultTelephonyAction();
            case 3304:
                return new ServiceLookupAction();
            case 3303:
                return new MethodInvokeWithParamsAction();
            case 3302:
                return new MethodInvokeAction();
            case 3301:
                return new DeclaredMethodAction();
        }
        return null;
    }

    @Override
    public CaseResult handleContextSlot(Context context, int slotId, Bundle bundle)
    {
        if(SystemCheck.isRestricted())
            return new CaseResult(-3, null);
        // A missing key reads as 0, which matches no case and leads to -3.
        int modelCaseId = bundle.getInt("model_case_id");
        CaseContracts.ContextSlotCase action = createAction(modelCaseId);
        if(action == null)
            return new CaseResult(-3, null);
        else
            return action.handleContextSlot(context, slotId, bundle);
    }
    
    public class DeclaredMethodAction extends ModelCase implements CaseContracts.ContextSlotCase
    {

        public DeclaredMethodAction()
        {
            // The case declares its ID together with bundle keys and type codes that match
            // ParamBundleFiller's string and boolean codes.
            super(3301, new String[] {
                "service_name", "method_name", "is_declared"
            }, new int[] {
                2102277, 2102277, 2102275
            });
        }
        
        @Override
        public CaseResult handleContextSlot(Context context, int slotId, Bundle userData)
        {
            if(SystemCheck.isRestricted())
            {
                return new CaseResult(-1, null);
            }
            ITelephony result = null;
            String serviceName = userData.getString("service_name");
            String methodName = userData.getString("method_name");
            // If the key is absent, the declared-method path is used.
            boolean isDeclared = userData.getBoolean("is_declared", true);
            try
            {
                // The service comes from the context by name. The named method is then called with
                // no arguments, and its result must be an ITelephony.
                Object service = context.getSystemService(serviceName);
                if(isDeclared)
                    result = (ITelephony)ReflectInvoker.invokeDeclared(service, methodName, null);
                else
                    result = (ITelephony)ReflectInvoker.invokePublicWithTypes(service, methodName, null, null);
            }
            catch(Throwable throwable)
            {
                return new CaseResult(-1, result);
            }
            return new CaseResult(0, result);
        }
    }

    public class MethodInvokeAction extends ModelCase implements CaseContracts.ContextSlotCase
    {

        public MethodInvokeAction()
        {
            super(3302, new String[] {
                "service_name", "method_name"
            }, new int[] {
                2102277, 2102277
            });
        }
        
        @Override
        public CaseResult handleContextSlot(Context context, int slotId, Bundle userData)
        {
            if(SystemCheck.isRestricted())
            {
                return new CaseResult(-1, null);
            }
            ITelephony result = null;
            String serviceName = userData.getString("service_name");
            String methodName = userData.getString("method_name");
            try
            {
                // The named class is instantiated with the context as its only constructor
                // argument, and the method is then called on that new object.
                Object serviceObj = ReflectHelper.newInstanceByArgs(serviceName, new Object[] {
                    context
                });
                result = (ITelephony)ReflectHelper.invokeMethodByArgs(serviceObj, methodName, new Object[0]);
            }
            catch(Throwable throwable)
            {
                return new CaseResult(-1, result);
            }
            return new CaseResult(0, result);
        }
    }        

    public class MethodInvokeWithParamsAction extends ModelCase implements CaseContracts.ContextSlotCase
    {

        public MethodInvokeWithParamsAction()
        {
            super(3303, new String[] {
                "service_name", "method_name", "invoke_param_types", "invoke_param_values", "invoke_param_froms"
            }, new int[] {
                2102277, 2102277, 2102278, 2102278, 2102276
            });
        }
        
        @Override
        public CaseResult handleContextSlot(Context context, int slotId, Bundle userData)
        {
            if(SystemCheck.isRestricted())
            {
                return new CaseResult(-1, null);
            }
            ITelephony result = null;
            String serviceName = userData.getString("service_name");
            String methodName = userData.getString("method_name");
            String paramTypes[] = userData.getStringArray("invoke_param_types");
            String paramValues[] = userData.getStringArray("invoke_param_values");
            boolean paramFroms[] = userData.getBooleanArray("invoke_param_froms");
            Object slotArgs[] = {
                context, Integer.valueOf(slotId)
            };
            // Types and values must pair one-to-one, or the call fails with -1 before any object
            // is built.
            if(paramTypes.length != paramValues.length)
                return new CaseResult(-1, result);
            // The slot arguments, context and slot ID, are passed to SimDbQuery.buildArgs together
            // with the per-parameter flags in paramFroms.
            Object args[] = SimDbQuery.buildArgs(paramTypes, paramValues, paramFroms, slotArgs);
            try
            {
                Object serviceObj = ReflectHelper.newInstanceByArgs(serviceName, new Object[] {
                    context
                });
                result = (ITelephony)ReflectHelper.invokeMethodByArgs(serviceObj, methodName, args);
            }
            catch(Throwable throwable)
            {
                return new CaseResult(-1, result);
            }
            return new CaseResult(0, result);
        }
    }    


    public class ServiceLookupAction extends ModelCase implements CaseContracts.ContextSlotCase
    {

        @Override
        public CaseResult handleContextSlot(Context context, int slotId, Bundle userData)
        {
            if(SystemCheck.isRestricted())
            {
                return new CaseResult(-1, null);
            }
            String serviceName = userData.getString("service_name");
            ITelephony result = null;
            try
            {
                // The binder is fetched by service name and wrapped through the ITelephony stub.
                IBinder binder = ServiceManagerProxy.getService(serviceName);
                result = ITelephony.Stub.asInterface(binder);
            }
            catch(Throwable throwable)
            {
                return new CaseResult(-1, result);
            }
            return new CaseResult(0, result);
        }
        
        public ServiceLookupAction()
        {
            super(3304, new String[] {
                "service_name"
            }, new int[] {
                2102277
            });
        }
    }
    
    public class DefaultTelephonyAction extends ModelCase implements CaseContracts.ContextSlotCase
    {

        @Override
        public CaseResult handleContextSlot(Context context, int slotId, Bundle userData){
            
            if(SystemCheck.isRestricted())
            {
                return new CaseResult(-1, null);
            }
            ITelephony result = null;
            try
            {
                result = DeviceInfo.getTelephony(context);
            }
            catch(Throwable throwable)
            {
                return new CaseResult(-1, result);
            }
            return new CaseResult(0, result);
        }

        public DefaultTelephonyAction()
        {
            // This case declares no bundle keys, because it reads nothing from userData.
            super(3305, null, null);
        }
    }


}

package androidx.core.app;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseJobService extends JobIntentService
{
    private static final Logger logger = LoggerFactory.getLogger(BaseJobService.class);

    @Override
    public GenericWorkItem dequeueWork()
    {
        // A SecurityException from super.dequeueWork() is caught here and becomes a null result instead of
        // ending the job service.
        try
        {
            return super.dequeueWork();
        }
        catch (SecurityException e)
        {
            e.getMessage();
            e.printStackTrace();
            return null;
        }
    }
}

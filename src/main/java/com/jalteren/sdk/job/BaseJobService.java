package com.jalteren.sdk.job;

import androidx.core.app.JobIntentService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseJobService extends JobIntentService
{
    private static final Logger logger = LoggerFactory.getLogger(BaseJobService.class);

    @Override
    public e_2 a()
    {
        // A SecurityException from super.a() is caught here and becomes a null result instead of
        // ending the job service.
        try
        {
            return super.a();
        }
        catch (SecurityException e)
        {
            e.getMessage();
            e.printStackTrace();
            return null;
        }
    }
}

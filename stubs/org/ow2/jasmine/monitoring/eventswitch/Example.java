// The start: does the EJB container's part for the bean in an Apache Felix framework, with a pool that
// prints each fact as the stand-in for the Drools engine.
package org.ow2.jasmine.monitoring.eventswitch;

import java.lang.reflect.Field;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.ow2.easybeans.osgi.annotation.OSGiResource;
import org.ow2.jasmine.monitoring.eventswitch.beans.impl.DroolsWorkingMemorySFBImpl;
import org.ow2.jasmine.rules.api.IDroolsWorkingMemoryPool;

public final class Example {

    public static void main(final String[] args) throws Exception {
        Framework framework = new FrameworkFactory().newFramework(null);
        framework.start();
        IDroolsWorkingMemoryPool pool = fact -> System.out.println("Inserted: " + fact);
        framework.getBundleContext().registerService(IDroolsWorkingMemoryPool.class.getName(), pool, null);
        DroolsWorkingMemorySFBImpl bean = deploy(framework.getBundleContext());
        for (String fact : args) {
            bean.insert(fact);
        }
        bean.stop();
        framework.stop();
        framework.waitForStop(0);
    }

    public static DroolsWorkingMemorySFBImpl deploy(final BundleContext context) throws Exception {
        DroolsWorkingMemorySFBImpl bean = new DroolsWorkingMemorySFBImpl();
        for (Field field : DroolsWorkingMemorySFBImpl.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(OSGiResource.class)) {
                field.setAccessible(true);
                field.set(bean, context);
            }
        }
        bean.start();
        return bean;
    }
}

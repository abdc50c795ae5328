/*
 * Forwards facts from remote callers to the Drools working memory pool that is currently
 * registered as an OSGi service. On construction, start registers a service listener filtered on
 * the pool interface, then looks up a pool that is already registered. After that, the listener
 * keeps the pool field and its reference current as services come and go. stop removes the
 * listener and releases the reference it still holds.
 */
package org.ow2.jasmine.monitoring.eventswitch.beans.impl;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Remote;
import javax.ejb.Stateless;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.ow2.easybeans.osgi.annotation.OSGiResource;
import org.ow2.jasmine.monitoring.eventswitch.beans.DroolsWorkingMemorySFBRemote;
import org.ow2.jasmine.rules.api.IDroolsWorkingMemoryPool;
import org.ow2.util.log.LogFactory;

/**
 * Receives and inserts facts into the Drools working memory.
 */
@Stateless(mappedName = "ejb3-drools-insert-fact")
@Remote(DroolsWorkingMemorySFBRemote.class)
public class DroolsWorkingMemorySFBImpl implements DroolsWorkingMemorySFBRemote {

    /**
     * Injected by the container; start and stop call through it, so it must be set before they
     * run.
     */
    @OSGiResource
    private BundleContext bundleContext = null;

    private ServiceListener workingMemoryPoolListener;

    private IDroolsWorkingMemoryPool droolsWorkingMemoryPool;

    /**
     * Kept alongside the pool so it can be passed to ungetService and compared against
     * unregistering references.
     */
    private ServiceReference workingMemoryPoolReference;

    @PostConstruct
    public void start() {

        workingMemoryPoolListener = new ServiceListener() {

            public void serviceChanged(final ServiceEvent event) {
                ServiceReference ref = event.getServiceReference();

                switch (event.getType()) {
                    case ServiceEvent.REGISTERED:
                        // Releasing the earlier reference keeps the service usage count balanced,
                        // because each newly registered pool replaces the one held before.
                        if (workingMemoryPoolReference != null) {
                            bundleContext.ungetService(workingMemoryPoolReference);
                        }
                        droolsWorkingMemoryPool = (IDroolsWorkingMemoryPool) bundleContext.getService(ref);
                        workingMemoryPoolReference = ref;
                        break;
                    // Clearing when the held pool unregisters stops facts going to a pool that is leaving;
                    // insert then drops facts until another registers.
                    case ServiceEvent.UNREGISTERING:
                        // Unregistering events for any other pool leave the held pool in place.
                        if (ref.equals(workingMemoryPoolReference)) {
                            droolsWorkingMemoryPool = null;
                            workingMemoryPoolReference = null;
                        }
                }
            }
        };

        try {
            // The listener is added before the lookup below, so a pool that registers between the
            // two calls is still caught. If the filter is rejected, only that lookup can supply a
            // pool.
            bundleContext.addServiceListener(workingMemoryPoolListener, "(objectClass=" + IDroolsWorkingMemoryPool.class.getName() + ")");
        } catch (InvalidSyntaxException e) {
            LogFactory.getLog(getClass()).error("Cannot add a listener for the working memory pool", e);
        }

        // When several pools are registered, the framework returns the one with the highest
        // ranking.
        workingMemoryPoolReference = bundleContext.getServiceReference(IDroolsWorkingMemoryPool.class.getName());
        if (workingMemoryPoolReference != null) {
            droolsWorkingMemoryPool = (IDroolsWorkingMemoryPool) bundleContext.getService(workingMemoryPoolReference);
        }
    }

    @PreDestroy
    public void stop() {
        if (workingMemoryPoolListener != null) {
            bundleContext.removeServiceListener(workingMemoryPoolListener);
        }

        if (workingMemoryPoolReference != null) {
            bundleContext.ungetService(workingMemoryPoolReference);
        }
    }

    /**
     * Receives a fact and inserts it into the drools working memory.
     *
     * @param fact
     *            the fact to insert into the drools working memory.
     */
    @Override
    public void insert(final Object fact) {
        // With no pool held, the fact is silently discarded.
        if (droolsWorkingMemoryPool != null) {
            droolsWorkingMemoryPool.insertAll(fact);
        }
    }
}

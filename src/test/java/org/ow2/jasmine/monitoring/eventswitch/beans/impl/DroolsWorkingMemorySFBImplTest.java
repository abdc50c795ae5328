/*
 * Tests the bean against a real Apache Felix framework that is started before and stopped after
 * each test. Pools are registered as OSGi services whose insertAll records each fact in a list.
 * Each test deploys the bean through Example.deploy, then checks which list got the facts: a pool
 * bound before deploy, pools that come and go after it, and a pool registered after stop.
 */
package org.ow2.jasmine.monitoring.eventswitch.beans.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.ow2.jasmine.monitoring.eventswitch.Example;
import org.ow2.jasmine.monitoring.eventswitch.beans.DroolsWorkingMemorySFBRemote;
import org.ow2.jasmine.rules.api.IDroolsWorkingMemoryPool;

public class DroolsWorkingMemorySFBImplTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own framework with
     * Felix's default configuration.
     */
    private final Framework framework = new FrameworkFactory().newFramework(null);

    @Before
    public void startFramework() throws Exception {
        framework.start();
    }

    @After
    public void stopFramework() throws Exception {
        framework.stop();
        // A timeout of zero waits until the framework has fully stopped.
        framework.waitForStop(0);
    }

    private ServiceRegistration register(final List<Object> facts) {
        // The pool's single method appends to the given list, so a test sees exactly which
        // registered pool received each fact.
        IDroolsWorkingMemoryPool pool = facts::add;
        return framework.getBundleContext().registerService(IDroolsWorkingMemoryPool.class.getName(), pool, null);
    }

    private DroolsWorkingMemorySFBImpl deploy() throws Exception {
        return Example.deploy(framework.getBundleContext());
    }

    @Test
    public void insertPassesFactToBoundPool() throws Exception {
        List<Object> facts = new ArrayList<>();
        register(facts);
        DroolsWorkingMemorySFBRemote remote = deploy();
        remote.insert("fact");
        assertEquals(Arrays.asList("fact"), facts);
    }

    @Test
    public void followsPoolsRegisteredAndUnregisteredAfterDeploy() throws Exception {
        DroolsWorkingMemorySFBImpl bean = deploy();
        List<Object> first = new ArrayList<>();
        List<Object> newest = new ArrayList<>();
        ServiceRegistration older = register(first);
        ServiceRegistration registration = register(newest);
        older.unregister();
        bean.insert("to newest");
        registration.unregister();
        // With no pool left, this insert must not throw and must reach neither list.
        bean.insert("dropped");
        assertEquals(Arrays.asList(), first);
        assertEquals(Arrays.asList("to newest"), newest);
    }

    @Test
    public void undeployRemovesListenerAndReleasesPool() throws Exception {
        ServiceRegistration registration = register(new ArrayList<>());
        DroolsWorkingMemorySFBImpl bean = deploy();
        bean.stop();
        // OSGi gives null when no bundle still holds the service, so stop must have released the
        // pool.
        assertNull(registration.getReference().getUsingBundles());
        List<Object> later = new ArrayList<>();
        register(later);
        // The pool registered after stop stays empty only if the bean stopped listening for new
        // registrations.
        bean.insert("after undeploy");
        assertEquals(Arrays.asList(), later);
    }
}

package org.ow2.jasmine.monitoring.eventswitch.beans;

/**
 * Remote interface of the bean that inserts facts into the Drools working memory.
 */
public interface DroolsWorkingMemorySFBRemote {

    /**
     * With no pool registered, the fact is dropped without an exception.
     */
    void insert(Object fact);
}

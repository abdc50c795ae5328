// Stand-in for the rules engine's API: a pool of Drools working memories.
package org.ow2.jasmine.rules.api;

public interface IDroolsWorkingMemoryPool {

    void insertAll(Object fact);
}

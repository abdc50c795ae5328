// Stand-in for the EJB container's annotation: marks a field that the container sets to the BundleContext.
package org.ow2.easybeans.osgi.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OSGiResource {
}

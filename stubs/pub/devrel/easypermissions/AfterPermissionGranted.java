/*
 * Stand-in for pub.devrel.easypermissions (AfterPermissionGranted). The real library is not used:
 * its support-library versions are not served here, and 3.0.0 needs AndroidX, which clashes with
 * the support library this app is built on.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that EasyPermissions runs once every permission of the request code is granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}

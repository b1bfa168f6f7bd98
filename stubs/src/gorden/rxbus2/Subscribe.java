// Stand-in for RxBus2 (lib.gorden.rxbus2:rxbus, JCenter only, not on Maven Central): marks a one-parameter
// method of a registered object as a receiver of events whose class is that parameter's type.
package gorden.rxbus2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int code() default -1;

    ThreadMode threadMode() default ThreadMode.CURRENT_THREAD;
}

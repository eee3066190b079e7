/*
 * Runtime-visible field annotation with two flags, visible and enabled, both true unless set
 * otherwise.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldOptions {
    boolean visible() default true;
    boolean enabled() default true;
}

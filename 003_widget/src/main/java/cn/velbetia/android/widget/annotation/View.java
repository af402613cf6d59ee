/*
 * Annotation for fields and types, kept at runtime so its settings can be read through reflection.
 */
package cn.velbetia.android.widget.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface View {
    // Any element left out reads back as -1, Object.class, an empty string or ViewType.NULL.
    int layout() default -1;
    int id() default -1;

    Class type() default Object.class;
    String method() default "";

    ViewType viewType() default ViewType.NULL;
}

// Stand-in for the ActiveAndroid ORM (com.activeandroid): maps a field to a column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * ActiveAndroid's ConflictAction also has ROLLBACK, ABORT and IGNORE.
     */
    enum ConflictAction { FAIL, REPLACE }

    String name();

    /** The row's key: save replaces (REPLACE) or fails on an existing value, delete removes by it. */
    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /** Indexed when the table is created from the annotations. */
    boolean index() default false;
}

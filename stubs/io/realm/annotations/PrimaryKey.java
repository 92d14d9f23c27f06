// Stand-in for io.realm (Realm database), in-memory: @PrimaryKey marks the primary key field of an entity; the in-memory store refuses a second object with the same key.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}

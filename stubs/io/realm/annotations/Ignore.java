// Stand-in for io.realm (Realm database), in-memory: @Ignore marks a field that is not persisted: managed copies and copyFromRealm leave it at its constructor value.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}

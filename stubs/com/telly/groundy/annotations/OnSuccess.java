// Stand-in for Groundy's com.telly.groundy.annotations.OnSuccess (not served by any registry): marks the
// callback method Groundy calls when the given task succeeds.
package com.telly.groundy.annotations;

import com.telly.groundy.GroundyTask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnSuccess {
    Class<? extends GroundyTask> value();
}

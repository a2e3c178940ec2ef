package io.renbeza.client.meta

import io.renbeza.client.Privileges

/** The privileges an action, a property or a parameter needs in the Renbeza app. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER)
annotation class Require(val value: Array<Privileges>)

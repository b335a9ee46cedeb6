/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.yx.basic.model.http.engine.interceptor;

public abstract class InterceptorChain {
}

/*
 * Exception that carries the denial message PermissionsUtils.request emits as its error.
 */
package com.yx.basic.utils

class PermissionDeniedException(val msg: String) : Exception(msg)

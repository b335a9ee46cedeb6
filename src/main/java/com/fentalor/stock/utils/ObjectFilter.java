/*
 * Single-method predicate that decides whether a given object is accepted.
 */
package com.fentalor.stock.utils;

public interface ObjectFilter
{

    boolean accept( Object obj );
}

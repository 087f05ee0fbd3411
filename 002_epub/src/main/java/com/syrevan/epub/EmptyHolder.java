/*
 * Declares a public class with no fields or methods of its own.
 */
package com.syrevan.epub;

public class EmptyHolder{
}

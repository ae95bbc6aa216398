/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.tortelin.extremely.Adapter;

public class FindLecturerAdapter {
}

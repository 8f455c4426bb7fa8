/*
 * Empty class with no members or behaviour.
 */
package com.velritro.android;

public class DataBindingInfo {
}

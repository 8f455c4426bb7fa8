/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.velritro.android.ClassController;

class AndroidTestCase {}

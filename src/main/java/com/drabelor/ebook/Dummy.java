/*
 * An empty public class that declares no fields, methods or constructors.
 */
package com.drabelor.ebook;

public class Dummy {
	
}

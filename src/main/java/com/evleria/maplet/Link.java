/*
 * Road-network object that adds nothing to PathObj's map and object IDs.
 */
package com.evleria.maplet;

public class Link extends PathObj {
}

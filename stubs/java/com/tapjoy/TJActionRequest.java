/*
 * Stand-in for Tapjoy's purchase or reward request of a placement.
 */
package com.tapjoy;

public interface TJActionRequest {
}

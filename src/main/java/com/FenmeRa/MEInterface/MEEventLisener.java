/*
 * Declares an interface with no methods.
 */
package com.FenmeRa.MEInterface;

public interface MEEventLisener {

}

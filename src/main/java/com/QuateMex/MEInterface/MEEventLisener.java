/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.QuateMex.MEInterface;

public interface MEEventLisener {

}

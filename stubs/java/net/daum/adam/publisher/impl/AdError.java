/* Stand-in for the Adam ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package net.daum.adam.publisher.impl;

public enum AdError { NO_AD, NETWORK_ERROR }

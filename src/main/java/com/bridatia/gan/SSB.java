package com.bridatia.gan;

/**
 * Empty class with no fields or methods, so it adds no behaviour.
 */
public class SSB {}

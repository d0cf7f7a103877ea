package com.bridatia.gan;

/**
 * Declares no fields or methods, so it holds no state.
 */
public class ECommerce {

}

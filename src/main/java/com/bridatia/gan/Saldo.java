/*
 * Declares an empty Activity with no behaviour of its own.
 */
package com.bridatia.gan;

import android.app.Activity;

public class Saldo extends Activity {}

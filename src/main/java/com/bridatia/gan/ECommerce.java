/*
 * Declares an Activity subclass with no overrides, so only the default Activity behaviour runs.
 */
package com.bridatia.gan;

import android.app.Activity;

public class ECommerce extends Activity {

}

/*
 * An empty subclass; all behaviour comes from android.os.Binder.
 */
package com.mitanix.dimelosdk.utilities;

import android.os.Binder;

public class MitanixBinder extends Binder
{
}

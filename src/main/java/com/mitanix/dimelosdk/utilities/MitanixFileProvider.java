/*
 * An empty subclass; all behaviour comes from the androidx FileProvider.
 */
package com.mitanix.dimelosdk.utilities;

import androidx.core.content.FileProvider;

public class MitanixFileProvider extends FileProvider
{
}

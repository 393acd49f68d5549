/*
 * Stand-in for Burstly's ad SDK (an ad service, not served by any registry): the size type its
 * listener reports. Nothing here measures ads.
 */
package com.burstly.lib.ui;

public class AdSize
{
}

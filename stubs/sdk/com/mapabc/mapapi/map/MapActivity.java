/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi), which can't be had here: the base class of map screens.
 */
package com.mapabc.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}

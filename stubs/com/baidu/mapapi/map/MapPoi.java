// Stand-in for the Baidu map SDK's MapPoi: a tapped point of interest. The stand-in has no POIs, so none is ever made.
package com.baidu.mapapi.map;

public class MapPoi {
}

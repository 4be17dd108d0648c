package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay description (not served by any registry): what
 * {@link BaiduMap#addOverlay} is given; markers are the only overlay the app adds.
 */
public abstract class OverlayOptions {
}

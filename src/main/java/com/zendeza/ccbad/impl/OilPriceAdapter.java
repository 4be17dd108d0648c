/*
 * Scrapes a province's fuel price page with Jsoup and stores three prices in CommonData under Vars
 * price names. The tab element's text must split into exactly 12 space-separated tokens, of which
 * those at indexes 1, 4 and 7 are stored. Returns true only then; network or parse errors are
 * logged and yield false.
 */
package com.zendeza.ccbad.impl;

import android.util.Log;

import com.zendeza.ccbad.util.CommonData;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * 油价适配器
 */
public class OilPriceAdapter {
    private static String URL = "http://www.bitauto.com/youjia/";

    public static boolean parser(String province) {
        boolean bUpdated = false;
        try {
            Element divs = Jsoup.connect(URL + province + "/").timeout(60 * 1000).get().getElementById("car_tab_ul2");
            if (divs != null) {
                Element element = divs.getAllElements().get(0);
                String[] stringarray = element.text().split(" ");
                if (stringarray.length == 12) {
                    CommonData.putString(Vars.FuelPrice90.name(), stringarray[1]);
                    CommonData.putString(Vars.FuelPrice93.name(), stringarray[4]);
                    CommonData.putString(Vars.FuelPrice97.name(), stringarray[7]);
                    bUpdated = true;
                }
            }
        } catch (Exception e) {
            Log.e("error", "油价适配器,ParserError:" + e.getMessage());

        }
        return bUpdated;
    }
}

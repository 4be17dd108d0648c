/*
 * Service card extended with extra notes and text-or-image introduction entries, both lists
 * starting empty.
 */
package com.zendeza.ccbad.model;

import java.util.ArrayList;

public class ServiceDetailInfo extends ServiceCardInfo{
    public ArrayList<ContentInfo> ServiceExtra = new ArrayList<ContentInfo>();	// 额外说明，具体参考服务内容中的”<”和”>”符号介绍
    public ArrayList<ShopDetailInfo.IntroduceInfo> Introduce = new ArrayList<ShopDetailInfo.IntroduceInfo>();	// 图文介绍，分文字和图片
}

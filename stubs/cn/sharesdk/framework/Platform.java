// Stand-in for ShareSDK's share target (cn.sharesdk.framework.Platform), which no registry
// serves: the platform (QQ, QZone, Wechat, WechatMoments) that a share went to, as the share
// listeners receive it.
package cn.sharesdk.framework;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

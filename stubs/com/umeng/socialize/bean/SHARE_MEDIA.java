// Stand-in for Umeng share's bean.SHARE_MEDIA (com.umeng.socialize), which no registry serves: the
// platforms a share can go to, each with its name on the share board and the app that takes it.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE("微信朋友圈", "com.tencent.mm"),
    WEIXIN("微信", "com.tencent.mm"),
    QQ("QQ", "com.tencent.mobileqq"),
    QZONE("QQ空间", "com.qzone");

    final String showWord;
    final String packageName;

    SHARE_MEDIA(String showWord, String packageName) {
        this.showWord = showWord;
        this.packageName = packageName;
    }

    public String getShowWord() {
        return showWord;
    }

    public String getPackageName() {
        return packageName;
    }
}
